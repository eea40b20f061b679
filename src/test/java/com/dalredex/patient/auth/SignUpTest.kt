/*
 * Walks the registration form from the welcome screen into phone verification. fillSignUp fills
 * every field, taking the address from a postcode look-up that first refuses an unknown code and
 * then offers a bottom sheet of addresses. pick answers the gender and security-question dialogs,
 * and enterCode types six digits into the code boxes and verifies. The tests cover a full sign-up
 * checked on the server, mismatched passwords followed by an existing account, a wrong code
 * followed by a resend, and changing the number. Each run that reaches AddMemberCodeActivity
 * finishes it.
 */
package com.dalredex.patient.auth

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.RadioButton
import com.dalredex.patient.AppApplication
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsActivity
import com.dalredex.patient.ui.auth.verifyphone.ChangeNumberActivity
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity
import com.dalredex.patient.ui.membershipcode.addmembershipcode.AddMemberCodeActivity
import com.dalredex.patient.ui.welcome.WelcomeActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(AppTestRunner::class)
class SignUpTest {

    /** Opens the sign-up form from the welcome screen and fills it; the address comes from the postcode look-up. */
    private fun fillSignUp(email: String, phone: String, confirmPassword: String = Ui.PASSWORD): PersonalDetailsActivity {
        // The cast fails if the launch lands anywhere but the welcome screen.
        val welcome = Ui.launch() as WelcomeActivity
        Ui.tap(welcome, R.id.tvRegister)
        val form = Ui.next<PersonalDetailsActivity>()
        Ui.type(form, R.id.etSearchPostCode, "ZZ9 9ZZ")
        // The first look-up's error is waited for before the second code is typed, so the two
        // answers are not mixed.
        Ui.waitForText(form, "Postcode not found")
        Ui.type(form, R.id.etSearchPostCode, "M1 1AE")
        Ui.waitUntil("the postcode's addresses") { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        // Row 1 is the second address of the sheet; the first test expects it to fill "2
        // Piccadilly Gardens", Manchester.
        Ui.tap(Ui.row(ShadowDialog.getLatestDialog().findViewById(R.id.rvAddress), 1))
        Ui.type(form, R.id.etSignUpFirstName, "Nora")
        Ui.type(form, R.id.etSignUpLastName, "Quinn")
        Ui.type(form, R.id.etSignUpEmail, email)
        Ui.type(form, R.id.etSignUpPassword, Ui.PASSWORD)
        Ui.type(form, R.id.etSignUpCnfPassword, confirmPassword)
        Ui.type(form, R.id.etSignUpPhone, phone)
        Ui.tap(form, R.id.etPersonalDOB)
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so this is 14 March 1990.
        datePicker.updateDate(1990, 2, 14)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Ui.tap(form, R.id.etSignUpGender)
        pick(R.id.rbFemaleGender)
        Ui.tap(form, R.id.etSignUpSecurityQue)
        pick(R.id.rbSecurityQue1)
        Ui.type(form, R.id.etSignUpSecurityAns, "Rex")
        // Set directly rather than tapped, so only the checked-change path runs, not a click.
        form.findViewById<CheckBox>(R.id.chkTermsCondition).isChecked = true
        return form
    }

    private fun pick(option: Int) {
        // The latest dialog is the one the tap just before opened.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(option).isChecked = true
        Ui.tap(dialog.findViewById(R.id.btnSelect))
    }

    private fun enterCode(screen: VerifyPhoneActivity, code: String) {
        listOf(R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5, R.id.edtOtp6)
            .forEachIndexed { i, box -> Ui.type(screen, box, code[i].toString()) }
        Ui.tap(screen, R.id.btnVerify)
    }

    @Test
    fun signUpWithAPostcodeAddressThenVerifyThePhone() {
        val form = fillSignUp("nora.quinn@example.com", "7700900301")
        assertEquals("Manchester", form.findViewById<android.widget.EditText>(R.id.etTownCity).text.toString())
        assertEquals("2 Piccadilly Gardens", form.findViewById<android.widget.EditText>(R.id.etAddressLineOne).text.toString())
        Ui.tap(form, R.id.btnSignUp)

        val verify = Ui.next<VerifyPhoneActivity>()
        // The number typed without a country code is looked up with +44 in front.
        enterCode(verify, Ui.latestCode("+447700900301"))

        val next = Ui.next<AddMemberCodeActivity>()
        val user = AppApplication.tokenHolder
        assertEquals("nora.quinn@example.com", user.useremail)
        assertTrue(user.userPhoneVerified)
        // The raw JSON text is searched, so this depends on no space after the colon.
        assertTrue(Ui.call("GET", "/api/priory/patients/${user.userid}", null, user.token)
            .toString().contains("\"phone_verified\":true"))
        next.finish()
    }

    @Test
    fun theFormRefusesMismatchedPasswordsAndOffersSignInForAnExistingAccount() {
        val form = fillSignUp("jane.doe@example.com", "7700900302", confirmPassword = "Passw0rd2")
        Ui.tap(form, R.id.btnSignUp)
        Ui.waitForText(form, form.getString(R.string.error_passwords_not_match))

        form.findViewById<android.widget.EditText>(R.id.etSignUpCnfPassword).setText(Ui.PASSWORD)
        // Both the looper's clock and the wall clock move on before the second tap, the same real
        // 1100 ms wait SigninTest makes before a repeated tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(1100)
        Ui.tap(form, R.id.btnSignUp)
        Ui.waitUntil("the sign-in offer") {
            // Waits for a showing dialog that holds the cancelAppointYes button, the offer to sign
            // in.
            ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<android.view.View>(R.id.cancelAppointYes) != null } == true
        }
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancelAppointYes))
        Ui.next<com.dalredex.patient.ui.auth.signin.SigninActivity>()
    }

    @Test
    fun aWrongCodeIsRefusedAndResendSendsANewOne() {
        Ui.tap(fillSignUp("olga.ray@example.com", "7700900303"), R.id.btnSignUp)
        val verify = Ui.next<VerifyPhoneActivity>()
        val sent = Ui.latestCode("+447700900303")
        // Picks a code that cannot equal the one sent.
        enterCode(verify, if (sent == "000000") "111111" else "000000")
        Ui.waitForText(verify, "The code is not correct")

        // resend waits for the countdown
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(32))
        Ui.tap(verify, R.id.tvResendCode)
        // Two messages: the first code and the resent one.
        Ui.waitUntil("a second code") { Ui.outbox("+447700900303").size() == 2 }
        enterCode(verify, Ui.latestCode("+447700900303"))
        Ui.next<AddMemberCodeActivity>().finish()
    }

    @Test
    fun theNumberCanBeChangedBeforeTheCodeIsEntered() {
        Ui.tap(fillSignUp("piet.ward@example.com", "7700900304"), R.id.btnSignUp)
        val verify = Ui.next<VerifyPhoneActivity>()
        Ui.tap(verify, R.id.tvPhoneNumber)

        val change = Ui.next<ChangeNumberActivity>()
        Ui.type(change, R.id.etPhoneNumber, "7700900305")
        Ui.tap(change, R.id.btnGetOtp)
        // Delivers the change screen's result to the verify screen, which then shows the new
        // number.
        Ui.returnResult(change, verify)
        assertTrue(verify.findViewById<android.widget.TextView>(R.id.tvPhoneNumber).text.endsWith("0305"))

        enterCode(verify, Ui.latestCode("+447700900305"))
        Ui.next<AddMemberCodeActivity>().finish()
        // The session keeps the changed number in full, with its +44.
        assertEquals("+447700900305", AppApplication.tokenHolder.userPhone)
    }
}
