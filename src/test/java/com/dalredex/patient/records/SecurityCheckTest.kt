/*
 * Robolectric tests of the password check in front of a patient's clinical records. The right
 * password must close the check and open the records menu with its four entries. A wrong one must
 * keep the check open with an error and start no screen. An expired clinical token must close
 * medical history and return the patient to the check.
 */
package com.dalredex.patient.records

import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.clinicalrecords.ClinicalRecordsActivity
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.MedicalHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class SecurityCheckTest {

    @Test
    fun thePasswordOpensTheClinicalRecordsMenu() {
        val check = Records.securityCheck(Ui.signIn(Ui.newPatient(), Ui.PASSWORD))
        Ui.type(check, R.id.etSecurityPassword, Ui.PASSWORD)
        Ui.tap(check, R.id.ivSecuritySave)

        val menu = Ui.next<ClinicalRecordsActivity>()
        assertTrue(check.isFinishing)
        assertTrue(Ui.texts(menu).containsAll(listOf("Medical history", "Repeat medications", "GAD-7", "PHQ-9")))
    }

    @Test
    fun aWrongPasswordIsRefused() {
        val check = Records.securityCheck(Ui.signIn(Ui.newPatient(), Ui.PASSWORD))
        Ui.type(check, R.id.etSecurityPassword, "NotMyPassword1")
        Ui.tap(check, R.id.ivSecuritySave)

        Ui.waitForText(check, "The password is not correct")
        assertFalse(check.isFinishing)
        assertNull(shadowOf(Ui.app).nextStartedActivity)
    }

    @Test
    fun anExpiredClinicalTokenSendsThePatientBackToTheCheck() {
        val email = Ui.newPatient()
        val menu = Records.clinicalRecords(email, Ui.PASSWORD)
        // The token is expired only after the menu is open, so the menu is reached with a valid
        // one and only the medical history screen, opened next, meets the expiry.
        Records.expireClinicalToken(email)
        Ui.tap(menu, R.id.tvMedicalHistory)
        val history = Ui.next<MedicalHistoryActivity>()

        Ui.next<SecurityCheckActivity>()
        assertTrue(history.isFinishing)
        Ui.waitForText(history, "Your clinical records session has expired")
    }
}
