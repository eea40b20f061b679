/*
 * Adds one entry to each of a new patient's empty clinical lists (medical history, allergies,
 * tests and investigations, family history) and checks how it is listed. The main question is
 * whether the entry was picked from the read-code search or typed freely. Every test starts with
 * addToEmpty, which signs up a new patient so the list is known to be empty. Each test then fills
 * the add screen, saves it and returns its result to the list screen before reading the list's
 * texts.
 */
package com.dalredex.patient.records

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AddAllergyActivity
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AllergyHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.familyhistory.FamilyHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.AddFamilyHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.AddMedicalConditionActivity
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.MedicalHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.AddTestInvestigationActivity
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.TestInvestigationActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class MedicalRecordsTest {

    /** A new patient's empty list, opened from its clinical records entry, and its add screen. */
    private inline fun <reified L : Activity, reified A : Activity> addToEmpty(entry: Int, empty: String): Pair<L, A> {
        // A new patient each time keeps the empty text checkable and stops tests from seeing each
        // other's entries.
        Ui.tap(Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD), entry)
        // The type parameters are reified, so Ui.next can be given the list and add activity
        // classes at run time.
        val list = Ui.next<L>()
        Ui.waitForText(list, empty)
        Ui.tap(list, R.id.btnEmptyAddContent)
        return list to Ui.next<A>()
    }

    @Test
    fun aConditionChosenFromTheReadCodesIsListedInTheMedicalHistory() {
        val (history, add) = addToEmpty<MedicalHistoryActivity, AddMedicalConditionActivity>(R.id.tvMedicalHistory, "No medical history")
        // Records.choose types the first five letters, Asthm, waits for the row with the full name
        // and taps it. The field then holds the chosen read code's description.
        Records.choose(add, R.id.etAddDiseaseName, "Asthma")
        // Spinner positions 3 and 5 select the fourth entry of the month list and the sixth entry
        // of the year list.
        add.findViewById<Spinner>(R.id.spDdStartMonth).setSelection(3)
        add.findViewById<Spinner>(R.id.spDdStartYear).setSelection(5)
        Ui.tap(add, R.id.chkActiveProblem)
        Ui.tap(add, R.id.ivMedicalConditionSave)
        Ui.returnResult(add, history)

        Ui.waitForText(history, "Asthma")
        // An entry the patient adds is shown as not verified.
        assertTrue(Ui.texts(history).contains("Not verified"))
    }

    @Test
    fun aConditionNotChosenFromTheReadCodesIsNotSent() {
        val (_, add) = addToEmpty<MedicalHistoryActivity, AddMedicalConditionActivity>(R.id.tvMedicalHistory, "No medical history")

        // Typing the full name without tapping a search result leaves the condition unchosen.
        Ui.type(add, R.id.etAddDiseaseName, "A condition of my own")
        Ui.tap(add, R.id.ivMedicalConditionSave)

        Ui.waitForText(add, "Please choose a condition from the list.")
        // The add screen must stay open with the error, so nothing is returned to the list.
        assertFalse(add.isFinishing)
    }

    @Test
    fun anAllergyChosenFromTheReadCodesIsListedAsCurrent() {
        val (allergies, add) = addToEmpty<AllergyHistoryActivity, AddAllergyActivity>(R.id.tvAllergyHistory, "No allergies")
        Records.choose(add, R.id.etAddAllergy, "Penicillin allergy")
        Ui.tap(add, R.id.chkCurrentlyActive)
        Ui.tap(add, R.id.ivAllergySave)
        Ui.returnResult(add, allergies)

        Ui.waitForText(allergies, "Penicillin allergy")
    }

    @Test
    fun anAllergyTypedWithoutAReadCodeIsListedUnderItsNameAsPast() {
        val (allergies, add) = addToEmpty<AllergyHistoryActivity, AddAllergyActivity>(R.id.tvAllergyHistory, "No allergies")

        Ui.type(add, R.id.etAddAllergy, "Cat dander")
        // The save waits until the active checkbox is shown. Leaving it unticked is what files the
        // allergy under the past tab.
        Ui.waitUntil("no read code for it") { add.findViewById<android.view.View>(R.id.chkCurrentlyActive).isShown }
        Ui.tap(add, R.id.ivAllergySave)
        Ui.returnResult(add, allergies)

        Ui.waitForText(allergies, "Past")
        // Tab 1 holds past allergies, and the typed name is listed there just as it was entered.
        allergies.findViewById<TabLayout>(R.id.tab_layout_allergy).getTabAt(1)!!.select()
        Ui.waitForText(allergies, "Cat dander")
    }

    @Test
    fun aTestChosenFromTheReadCodesIsListedWithItsDateAndResults() {
        val (tests, add) = addToEmpty<TestInvestigationActivity, AddTestInvestigationActivity>(R.id.tvTestInvestigation, "No tests or investigations")
        Records.choose(add, R.id.etNameTest, "Full blood count")
        Ui.tap(add, R.id.etDateTest)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from zero, so 2024, 0, 15 is 15 January 2024, which the
        // list shows as 15 Jan 2024.
        picker.updateDate(2024, 0, 15)
        Ui.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        Ui.type(add, R.id.etDescriptionTest, "All values in the normal range")
        Ui.tap(add, R.id.ivInvestigationSave)
        Ui.returnResult(add, tests)

        Ui.waitForText(tests, "Full blood count")
        assertTrue(Ui.texts(tests).containsAll(listOf("15 Jan 2024", "All values in the normal range")))

        // a quick double tap: the second lands before the list is laid out again
        val row = Ui.row(tests.findViewById<RecyclerView>(R.id.rvInvestigationData), 0)
        row.performClick()
        row.performClick()
        // Two clicks must leave the row collapsed with its description hidden, so the second click
        // has to act on the state the first one left.
        assertFalse(Ui.row(tests.findViewById(R.id.rvInvestigationData), 0).findViewById<View>(R.id.tvInvestigationDescription).isShown)
    }

    @Test
    fun aFamilyConditionChosenFromTheReadCodesIsListed() {
        val (family, add) = addToEmpty<FamilyHistoryActivity, AddFamilyHistoryActivity>(R.id.tvFamilyHistory, "No family history")
        Records.choose(add, R.id.etAddFamilyHistory, "Type 2 diabetes mellitus")
        Ui.tap(add, R.id.ivFamilyHistorySave)
        Ui.returnResult(add, family)

        // The family entry is listed under the read code's description that Records.choose put
        // into the field.
        Ui.waitForText(family, "Type 2 diabetes mellitus")
    }
}
