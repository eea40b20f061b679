/*
 * Drives a new patient's edit-profile screens (the full details form, the bio, my details and
 * phone verification) and checks what they save against the patient record from
 * Profile.onServer(). Each test starts at Profile.editProfile(). details() opens the full form and
 * waits until it has loaded before anything is read or typed. save() lets the previous snack bar
 * run out so the next one can be waited for. A changed phone always passes through
 * VerifyPhoneActivity, where enterCode() reads the code sent to the new number from the outbox and
 * types it one box at a time.
 */
package com.dalredex.patient.profile

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity
import com.dalredex.patient.ui.gpservice.NHSGpServiceActivity
import com.dalredex.patient.ui.profile.ProfileDetailActivity
import com.dalredex.patient.ui.records.EditProfileActivity
import com.dalredex.patient.ui.records.mybio.EditMyBioActivity
import com.dalredex.patient.ui.records.mybio.MyBioActivity
import com.dalredex.patient.ui.records.mydetail.MyDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(AppTestRunner::class)
class EditProfileTest {

    /**
     * Opens the full details form and waits for its e-mail field to fill in, which is the sign
     * that the profile has loaded, so later reads and typing happen only after the load.
     */
    private fun details(edit: EditProfileActivity): ProfileDetailActivity {
        Ui.tap(edit, R.id.tvAllDetails)
        val details = Ui.next<ProfileDetailActivity>()
        Ui.waitUntil("the profile loaded") { details.findViewById<EditText>(R.id.etProfileEmail).text.isNotEmpty() }
        return details
    }

    /**
     * Saves the form and waits for its answer. The answer is a snack bar, which waits for the one shown
     * before it to leave: that one first runs its time on the app's clock.
     */
    private fun save(details: ProfileDetailActivity) {
        // Four seconds on the main looper's clock let the earlier snack bar time out, so the wait
        // below sees the new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        Ui.tap(details, R.id.tvProfileSave)
        Ui.waitForText(details, details.getString(R.string.text_profile_updated))
    }

    /**
     * Picks height, weight, blood pressure, drink and smoke values that the first test later finds
     * on the server under height_value1, weight_value1 and the like.
     */
    private fun fillBio(details: ProfileDetailActivity) {
        Profile.select(details, R.id.spSelectFeet, "5 ft")
        Profile.select(details, R.id.spSelectInch, "9 in")
        Profile.select(details, R.id.spSelectStone, "11 st")
        Profile.select(details, R.id.spSelectPound, "4 lbs")
        Profile.select(details, R.id.spBloodPressure, "High")
        Profile.select(details, R.id.spDoYouDrink, "Never")
        Profile.select(details, R.id.spDoYouSmoke, "Never")
    }

    private fun enterCode(verify: VerifyPhoneActivity, phone: String) {
        // Waits for at least one message to the new number, then takes the latest code sent to it.
        Ui.waitUntil("a code sent to $phone") { Ui.outbox(phone).size() > 0 }
        val code = Ui.latestCode(phone)
        // Types one character per box, code[0] into edtOtp1 through code[5] into edtOtp6, so the
        // code needs at least six characters.
        listOf(R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5, R.id.edtOtp6)
            .forEachIndexed { i, id -> Ui.type(verify, id, code[i].toString()) }
        Ui.tap(verify, R.id.btnVerify)
    }

    @Test
    fun allDetailsAreSavedAndShownAgain() {
        val edit = Profile.editProfile()
        val details = details(edit)
        fillBio(details)
        // An empty first name gets the save refused with the mandatory-details error, and the
        // server still holds the first name Pat.
        Ui.type(details, R.id.etProfileFirstName, "")
        Ui.tap(details, R.id.tvProfileSave)
        Ui.waitForText(details, details.getString(R.string.error_mandatory_details_empty))
        assertEquals("Pat", Profile.onServer()["first_name"].asString)

        Ui.type(details, R.id.etProfileFirstName, "Patricia")
        Ui.tap(details, R.id.etProfileDOB)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // The month argument is zero-based, so 2 stands for the third month, as the date
            // assertions below expect.
            updateDate(1988, 2, 3)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        Ui.tap(details, R.id.etProfileGender)
        ShadowDialog.getLatestDialog().run {
            // The radio button is checked directly, then the dialog's select button is tapped.
            findViewById<RadioButton>(R.id.rbMaleGender).isChecked = true
            Ui.tap(findViewById(R.id.btnSelect))
        }
        // A GP chosen from the details form goes through the surgery search and its confirm
        // dialog, then back to the form as a result.
        Ui.tap(details, R.id.tvNhsGpEdit)
        val search = Ui.next<NHSGpServiceActivity>()
        Ui.type(search, R.id.etSearchGPService, "M3")
        Ui.waitForText(search, "Deansgate Surgery")
        Profile.tapText(search, "Deansgate Surgery")
        Profile.tapInDialog(R.id.tvGpConfirm)
        Ui.returnResult(search, details)
        save(details)

        val saved = Profile.onServer()
        assertEquals("Patricia", saved["first_name"].asString)
        assertEquals("1988-03-03T00:00:00.000Z", saved["date_of_birth"].asString)
        assertEquals("male", saved["gender"].asString)
        assertEquals("Deansgate Surgery", saved["gp_service"].asJsonObject["practice_name"].asString)

        // Leaves the form and waits out the tap throttle, then opens a fresh form to check that
        // the saved values come back.
        details.onBackPressed()
        Profile.aSecondLater()
        val again = details(edit)
        assertEquals("Patricia", again.findViewById<EditText>(R.id.etProfileFirstName).text.toString())
        assertEquals("03 Mar, 1988", again.findViewById<EditText>(R.id.etProfileDOB).text.toString())
        assertEquals("Male", again.findViewById<EditText>(R.id.etProfileGender).text.toString())
        // Height and weight were each saved with the imperial category and split into two values.
        assertEquals(listOf("imperial", "5 ft", "9 in", "imperial", "11 st", "4 lbs", "High", "Never", "Never"),
            listOf("height_category", "height_value1", "height_value2", "weight_category", "weight_value1", "weight_value2",
                "blood_pressure", "alcohol", "smoke").map { saved[it].asString })
        // the form comes up whole, so it saves again as it is
        save(again)
    }

    @Test
    fun aPhoneChangedOnTheDetailsIsVerifiedByCode() {
        val details = details(Profile.editProfile())
        Ui.tap(details, R.id.tvEditNumber)
        // The last eight digits of nanoTime make the number differ between runs: "+4479" plus
        // eight digits is 13 characters.
        val newPhone = "+4479" + System.nanoTime().toString().takeLast(8)
        ShadowDialog.getLatestDialog().run {
            // takeLast(10) drops "+44" and leaves the ten digits starting with 79. The assertions
            // below expect the full +44 number to be shown and stored.
            findViewById<EditText>(R.id.etEditPhone).setText(newPhone.takeLast(10))
            Ui.tap(findViewById(R.id.tvDone))
        }
        val verify = Ui.next<VerifyPhoneActivity>()
        enterCode(verify, newPhone)
        Ui.returnResult(verify, details)
        // The form shows the new phone only after the verification result has come back.
        Ui.waitUntil("the new phone shown") {
            details.findViewById<EditText>(R.id.etProfilePhone).text.toString() == newPhone
        }
        assertEquals(newPhone, Profile.onServer()["phone"].asString)
        // The server marks the new phone as verified.
        assertTrue(Profile.onServer()["phone_verified"].asBoolean)
    }

    @Test
    fun theBioIsSavedAndShownAgain() {
        val edit = Profile.editProfile()
        Ui.tap(edit, R.id.tvMyBio)
        val bio = Ui.next<MyBioActivity>()
        // The bio starts blank, shown as "-".
        Ui.waitForText(bio, "-")
        Ui.tap(bio, R.id.ivEditMyBio)
        val editBio = Ui.next<EditMyBioActivity>()
        // the profile it loads would put back the choices made before it arrives
        Ui.waitUntil("the bio loaded") { !editBio.findViewById<View>(R.id.progress).isShown }
        Profile.select(editBio, R.id.spSelectFeet, "5 ft")
        Profile.select(editBio, R.id.spSelectInch, "10 in")
        Profile.select(editBio, R.id.spSelectStone, "12 st")
        Profile.select(editBio, R.id.spSelectPound, "2 lbs")
        Profile.select(editBio, R.id.spBloodPressure, "Normal")
        Profile.select(editBio, R.id.spAlcohol, "Monthly or less")
        Profile.select(editBio, R.id.spSmoke, "Former smoker")
        // Saving hands the result back to the bio screen, which then shows the values joined, as
        // in "5 ft 10 in".
        Ui.tap(editBio, R.id.ivSaveMyBio)
        Ui.returnResult(editBio, bio)
        Ui.waitUntil("the bio shown") { bio.findViewById<TextView>(R.id.tvHeight).text.toString() == "5 ft 10 in" }
        assertEquals("12 st 2 lbs", bio.findViewById<TextView>(R.id.tvWeight).text.toString())
        assertEquals("Former smoker", bio.findViewById<TextView>(R.id.tvSmoker).text.toString())
        assertEquals("Monthly or less", bio.findViewById<TextView>(R.id.tvAlcohol).text.toString())
        assertEquals("Normal", bio.findViewById<TextView>(R.id.tvBloodPressure).text.toString())

        bio.onBackPressed()
        Ui.returnResult(bio, edit)
        // With the bio filled, the edit screen reports two steps remaining.
        Ui.waitForText(edit, edit.getString(R.string.steps_remaining, 2))
    }

    @Test
    fun aChangedPhoneIsVerifiedByCodeBeforeMyDetailsAreSaved() {
        val edit = Profile.editProfile()
        Ui.tap(edit, R.id.tvMyDetails)
        val detail = Ui.next<MyDetailActivity>()
        val newPhone = "+4479" + System.nanoTime().toString().takeLast(8)
        // Saving with a changed phone opens phone verification first.
        Ui.type(detail, R.id.etMyDetailPhone, newPhone.takeLast(10))
        Ui.tap(detail, R.id.btnSave)
        val verify = Ui.next<VerifyPhoneActivity>()
        enterCode(verify, newPhone)
        Ui.returnResult(verify, detail)
        // After verification the button reads save_text again, so the second tap below saves the
        // details.
        assertEquals(detail.getString(R.string.save_text), detail.findViewById<TextView>(R.id.btnSave).text.toString())

        // Waits out the tap throttle before the second save.
        Profile.aSecondLater()
        // Prefixing the current e-mail gives a changed address that the assertions recognise by
        // its start.
        Ui.type(detail, R.id.etMyDetailEmail, "renamed" + AppApplication.tokenHolder.useremail)
        Ui.tap(detail, R.id.btnSave)
        // The screen finishes once the details are saved.
        Ui.waitUntil("my details saved") { detail.isFinishing }
        val saved = Profile.onServer()
        assertEquals(newPhone, saved["phone"].asString)
        assertTrue(saved["phone_verified"].asBoolean)
        assertTrue(saved["email"].asString.startsWith("renamed"))
        // the profile's own form shows the e-mail saved
        Ui.returnResult(detail, edit)
        assertEquals(saved["email"].asString, details(edit).findViewById<EditText>(R.id.etProfileEmail).text.toString())
    }
}
