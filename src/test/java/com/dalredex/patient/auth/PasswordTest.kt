/*
 * Covers three ways a patient's password changes: a link sent by e-mail, a code sent to the phone,
 * and the change screen in the records hub. forgotPassword and setNewPassword hold the screen
 * steps the tests share. Each test then proves the new password with signInWorks, which posts
 * straight to the server's sign-in endpoint rather than going through the UI. Each test waits on
 * Ui.outbox, so the message is read only after the server has actually sent it.
 */
package com.dalredex.patient.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import android.net.Uri
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.auth.forgotpassword.ForgotPasswordActivity
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordActivity
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.records.RecordsActivity
import com.dalredex.patient.ui.splash.SplashActivity
import com.dalredex.patient.ui.welcome.WelcomeActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class PasswordTest {

    /**
     * Goes from launch to the forgot-password screen and submits; login may be an email or a phone
     * number typed without its +44.
     */
    private fun forgotPassword(login: String): ForgotPasswordActivity {
        Ui.tap(Ui.launch(), R.id.tvWcAccountLogin)
        Ui.tap(Ui.next<SigninActivity>(), R.id.loginResetPassword)
        val forgot = Ui.next<ForgotPasswordActivity>()
        Ui.type(forgot, R.id.etResetPassEmail, login)
        Ui.tap(forgot, R.id.btnSendResetPassLink)
        return forgot
    }

    /**
     * The same text goes in both fields so the form's match check passes.
     */
    private fun setNewPassword(screen: ResetPasswordActivity, password: String) {
        Ui.type(screen, R.id.etResetNewPassword, password)
        Ui.type(screen, R.id.etReEnterNewPassword, password)
        Ui.tap(screen, R.id.btnChangePassword)
    }

    /**
     * The JSON is built by string interpolation, which works only because the emails and passwords
     * used here contain no quote or backslash.
     */
    private fun signInWorks(email: String, password: String) =
        assertEquals(200, Ui.call("POST", "/api/priory/users/sign_in",
            "{\"user\":{\"email\":\"$email\",\"password\":\"$password\"}}".toRequestBody("application/json".toMediaType()),
            null)["status"].asInt)

    @Test
    fun aPasswordForgottenIsResetThroughTheEmailedLink() {
        val email = Ui.newPatient()
        // signed in on this phone before, which keeps the password in the phone's account
        Ui.tab(Ui.signIn(email, Ui.PASSWORD), 4)
        Ui.tap(Ui.next<RecordsActivity>(), R.id.tvLogout)
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnLogoutYes))
        Ui.next<WelcomeActivity>()
        forgotPassword(email)
        // Waits for exactly one message, so a second e-mail arriving first would stall this until
        // it times out.
        Ui.waitUntil("the e-mail") { Ui.outbox(email).size() == 1 }

        // the link in the e-mail, resolved as Android does, opens the app at its splash, which hands it to the reset screen
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(Regex("http\\S+").find(Ui.outbox(email)[0].asJsonObject["text"].asString)!!.value))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // The BROWSABLE category makes the resolution match what a browser link would reach.
        val splash = link.resolveActivity(Ui.app.packageManager)
        assertEquals(SplashActivity::class.java.name, splash?.className)
        // The activity is built with the resolved component, because Robolectric does not start an
        // activity from a resolved intent by itself.
        Robolectric.buildActivity(SplashActivity::class.java, link.setComponent(splash)).setup()
        // Ui.next takes its type from setNewPassword's parameter, so this waits for
        // ResetPasswordActivity.
        setNewPassword(Ui.next(), "Mended4567")
        Ui.next<SigninActivity>()
        signInWorks(email, "Mended4567")
        // The phone's account, typed with app_name, now holds the new password, not the one saved
        // at the earlier sign-in.
        assertEquals("Mended4567", AccountManager.get(Ui.app).getPassword(Account(email, Ui.app.getString(R.string.app_name))))
    }

    @Test
    fun aPasswordForgottenIsResetWithACodeSentToThePhone() {
        val email = Ui.newPatient()
        val phone = Ui.phoneOf(email)
        // For example, a phone of "+447700900301" is typed as "7700900301".
        forgotPassword(phone.removePrefix("+44"))
        val verify = Ui.next<VerifyPhoneActivity>()
        // Waits until this number has two messages; the code is then read from the latest one.
        Ui.waitUntil("the code") { Ui.outbox(phone).size() == 2 }
        // Each digit goes into its own box in order; a code longer than six digits would run past
        // the list.
        Ui.latestCode(phone).forEachIndexed { i, digit ->
            Ui.type(verify, listOf(R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5, R.id.edtOtp6)[i], "$digit")
        }
        Ui.tap(verify, R.id.btnVerify)
        setNewPassword(Ui.next(), "ByPhone890")
        Ui.next<SigninActivity>()
        signInWorks(email, "ByPhone890")
    }

    @Test
    fun thePasswordIsChangedFromTheProfileHub() {
        val email = Ui.newPatient()
        val home = Ui.signIn(email, Ui.PASSWORD)
        Ui.tab(home, 4)
        val records = Ui.next<RecordsActivity>()
        Ui.tap(records, R.id.tvChangePassword)
        val change = Ui.next<ResetPasswordActivity>()
        Ui.type(change, R.id.etResetOldPassword, Ui.PASSWORD)
        setNewPassword(change, "Changed2468")
        // The change screen finishes itself once the change is done, and only then is the new
        // password checked.
        Ui.waitUntil("the change") { change.isFinishing }
        signInWorks(email, "Changed2468")
    }
}
