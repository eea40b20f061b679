package com.dalredex.patient.records

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.Spinner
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

    @Test
    fun aConditionChosenFromTheReadCodesIsListedInTheMedicalHistory() {
        val menu = Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD)
        Ui.tap(menu, R.id.tvMedicalHistory)
        val history = Ui.next<MedicalHistoryActivity>()
        Ui.waitForText(history, "No medical history")

        Ui.tap(history, R.id.btnEmptyAddContent)
        val add = Ui.next<AddMedicalConditionActivity>()
        Records.choose(add, R.id.etAddDiseaseName, "Asthma")
        add.findViewById<Spinner>(R.id.spDdStartMonth).setSelection(3)
        add.findViewById<Spinner>(R.id.spDdStartYear).setSelection(5)
        Ui.tap(add, R.id.chkActiveProblem)
        Ui.tap(add, R.id.ivMedicalConditionSave)
        Ui.returnResult(add, history)

        Ui.waitForText(history, "Asthma")
        assertTrue(Ui.texts(history).contains("Not verified"))
    }

    @Test
    fun aConditionNotChosenFromTheReadCodesIsNotSent() {
        val menu = Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD)
        Ui.tap(menu, R.id.tvMedicalHistory)
        val history = Ui.next<MedicalHistoryActivity>()
        Ui.waitForText(history, "No medical history")
        Ui.tap(history, R.id.btnEmptyAddContent)
        val add = Ui.next<AddMedicalConditionActivity>()

        Ui.type(add, R.id.etAddDiseaseName, "A condition of my own")
        Ui.tap(add, R.id.ivMedicalConditionSave)

        Ui.waitForText(add, "Please choose a condition from the list.")
        assertFalse(add.isFinishing)
    }

    @Test
    fun anAllergyChosenFromTheReadCodesIsListedAsCurrent() {
        val menu = Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD)
        Ui.tap(menu, R.id.tvAllergyHistory)
        val allergies = Ui.next<AllergyHistoryActivity>()
        Ui.waitForText(allergies, "No allergies")

        Ui.tap(allergies, R.id.btnEmptyAddContent)
        val add = Ui.next<AddAllergyActivity>()
        Records.choose(add, R.id.etAddAllergy, "Penicillin allergy")
        Ui.tap(add, R.id.chkCurrentlyActive)
        Ui.tap(add, R.id.ivAllergySave)
        Ui.returnResult(add, allergies)

        Ui.waitForText(allergies, "Penicillin allergy")
    }

    @Test
    fun anAllergyTypedWithoutAReadCodeIsListedUnderItsNameAsPast() {
        val menu = Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD)
        Ui.tap(menu, R.id.tvAllergyHistory)
        val allergies = Ui.next<AllergyHistoryActivity>()
        Ui.waitForText(allergies, "No allergies")
        Ui.tap(allergies, R.id.btnEmptyAddContent)
        val add = Ui.next<AddAllergyActivity>()

        Ui.type(add, R.id.etAddAllergy, "Cat dander")
        Ui.waitUntil("no read code for it") { add.findViewById<android.view.View>(R.id.chkCurrentlyActive).isShown }
        Ui.tap(add, R.id.ivAllergySave)
        Ui.returnResult(add, allergies)

        Ui.waitForText(allergies, "Past")
        allergies.findViewById<TabLayout>(R.id.tab_layout_allergy).getTabAt(1)!!.select()
        Ui.waitForText(allergies, "Cat dander")
    }

    @Test
    fun aTestChosenFromTheReadCodesIsListedWithItsDateAndResults() {
        val menu = Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD)
        Ui.tap(menu, R.id.tvTestInvestigation)
        val tests = Ui.next<TestInvestigationActivity>()
        Ui.waitForText(tests, "No tests or investigations")

        Ui.tap(tests, R.id.btnEmptyAddContent)
        val add = Ui.next<AddTestInvestigationActivity>()
        Records.choose(add, R.id.etNameTest, "Full blood count")
        Ui.tap(add, R.id.etDateTest)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2024, 0, 15)
        Ui.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        Ui.type(add, R.id.etDescriptionTest, "All values in the normal range")
        Ui.tap(add, R.id.ivInvestigationSave)
        Ui.returnResult(add, tests)

        Ui.waitForText(tests, "Full blood count")
        assertTrue(Ui.texts(tests).containsAll(listOf("15 Jan 2024", "All values in the normal range")))
    }

    @Test
    fun aFamilyConditionChosenFromTheReadCodesIsListed() {
        val menu = Records.clinicalRecords(Ui.newPatient(), Ui.PASSWORD)
        Ui.tap(menu, R.id.tvFamilyHistory)
        val family = Ui.next<FamilyHistoryActivity>()
        Ui.waitForText(family, "No family history")

        Ui.tap(family, R.id.btnEmptyAddContent)
        val add = Ui.next<AddFamilyHistoryActivity>()
        Records.choose(add, R.id.etAddFamilyHistory, "Type 2 diabetes mellitus")
        Ui.tap(add, R.id.ivFamilyHistorySave)
        Ui.returnResult(add, family)

        Ui.waitForText(family, "Type 2 diabetes mellitus")
    }
}
