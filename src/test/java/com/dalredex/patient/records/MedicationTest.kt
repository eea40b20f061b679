/*
 * Opens the acute and repeat medication lists of a fixed patient account from the clinical records
 * menu and checks that each drug sits under the right tab. Records.clinicalRecords signs in and
 * passes the security check first. The first tab shows running courses, and tab 1 shows ended
 * ones.
 */
package com.dalredex.patient.records

import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.clinicalrecords.acutemedication.AcuteMedicationIssuedActivity
import com.dalredex.patient.ui.clinicalrecords.repeatmedication.RepeatMedicationActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Jane Doe's medication, as the data file says it was issued: one course running, one ended. */
@RunWith(AppTestRunner::class)
class MedicationTest {

    @Test
    fun acuteMedicationIssuedIsListedAsCurrentOrPast() {
        val menu = Records.clinicalRecords("jane.doe@example.com", "Patient123")
        Ui.tap(menu, R.id.tvAcuteMedications)
        val acute = Ui.next<AcuteMedicationIssuedActivity>()

        Ui.waitForText(acute, "Amoxicillin 500mg capsules")
        // The ended course must not show on the first tab before tab 1 is selected.
        assertFalse(Ui.texts(acute).contains("Ibuprofen 400mg tablets"))
        acute.findViewById<TabLayout>(R.id.tab_layout_acute_medication).getTabAt(1)!!.select()
        Ui.waitForText(acute, "Ibuprofen 400mg tablets")
    }

    @Test
    fun repeatMedicationIsReachedFromTheMenuAndListedAsActiveOrPast() {
        val menu = Records.clinicalRecords("jane.doe@example.com", "Patient123")
        Ui.tap(menu, R.id.tvRepeatMedications)
        val repeat = Ui.next<RepeatMedicationActivity>()

        Ui.waitForText(repeat, "Salbutamol 100micrograms inhaler")
        // Repeat rows also carry the dosage instruction and the quantity.
        assertTrue(Ui.texts(repeat).containsAll(listOf("Two puffs when required", "Qty: 1")))
        // The ended repeat item stays off the first tab until tab 1 is chosen.
        assertFalse(Ui.texts(repeat).contains("Lisinopril 10mg tablets"))
        repeat.findViewById<TabLayout>(R.id.tab_layout_repeat_medication).getTabAt(1)!!.select()
        Ui.waitForText(repeat, "Lisinopril 10mg tablets")
    }
}
