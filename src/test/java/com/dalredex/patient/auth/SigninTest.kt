/*
 * Checks sign-in from the welcome screen. A good login fills tokenHolder, and an empty field or a
 * wrong password is refused with a message and no token. An expired password goes through the
 * change screen before signing in. A token the server has dropped sends the next start back to the
 * welcome screen with a logout reason.
 */
package com.dalredex.patient.auth

import android.app.KeyguardManager
import android.view.View
import com.dalredex.patient.AppApplication
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordActivity
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class SigninTest {

    private fun signinScreen(): SigninActivity {
        Ui.tap(Ui.launch(), R.id.tvWcAccountLogin)
        return Ui.next()
    }

    @Test
    fun signInWithEmailAndPasswordOpensHome() {
        Ui.signIn()
        assertEquals("jane.doe@example.com", AppApplication.tokenHolder.useremail)
        assertTrue(AppApplication.tokenHolder.token!!.isNotEmpty())
    }

    @Test
    fun anEmptyFieldOrAWrongPasswordIsRefused() {
        // The keyguard is secure, so the only reason left for the lock button to be hidden is that
        // no account holds the lock.
        shadowOf(Ui.app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        val signin = signinScreen()
        // no account on the phone holds the lock, so it is not offered
        assertFalse(signin.findViewById<View>(R.id.tvUseTouchId).isShown)
        Ui.type(signin, R.id.etLoginEmail, "jane.doe@example.com")
        Ui.tap(signin, R.id.btnLogin)
        Ui.waitForText(signin, signin.getString(R.string.error_mandatory_details_empty))

        // A real pause before the second tap on the same button, as elsewhere in these tests.
        Thread.sleep(1100)
        Ui.type(signin, R.id.etLoginPassword, "Wrong1234")
        Ui.tap(signin, R.id.btnLogin)
        Ui.waitForText(signin, "The email, phone number or password is not correct")
        assertTrue(AppApplication.tokenHolder.token.isNullOrEmpty())
    }

    @Test
    fun anExpiredPasswordIsChangedBeforeSigningIn() {
        val signin = signinScreen()
        Ui.type(signin, R.id.etLoginEmail, "john.smith@example.com")
        Ui.type(signin, R.id.etLoginPassword, "Expired123")
        Ui.tap(signin, R.id.btnLogin)

        val change = Ui.next<ResetPasswordActivity>()
        Ui.type(change, R.id.etResetOldPassword, "Expired123")
        Ui.type(change, R.id.etResetNewPassword, "Renewed123")
        Ui.type(change, R.id.etReEnterNewPassword, "Renewed123")
        Ui.tap(change, R.id.btnChangePassword)
        // The change screen finishes itself when the change succeeds, leaving the sign-in screen
        // below it.
        Ui.waitUntil("the password changed") { change.isFinishing }

        Thread.sleep(1100)
        // The same sign-in screen is reused, with only the password replaced.
        signin.findViewById<android.widget.EditText>(R.id.etLoginPassword).setText("Renewed123")
        Ui.tap(signin, R.id.btnLogin)
        Ui.next<HomeActivity>()
        assertEquals("john.smith@example.com", AppApplication.tokenHolder.useremail)
    }

    @Test
    fun aTokenTheServerNoLongerKnowsSignsThePatientOut() {
        Ui.signIn()
        // the session ends elsewhere (signed out on the server)
        Ui.call("DELETE", "/api/priory/users/sign_out", null, AppApplication.tokenHolder.token)

        // the refusal may come while the start still follows the screens, or after
        val welcome = Ui.launch() as? WelcomeActivity ?: Ui.next()
        // The welcome screen is expected to receive the LogoutReason extra set to true.
        assertTrue(welcome.intent.getBooleanExtra("LogoutReason", false))
        assertTrue(AppApplication.tokenHolder.token.isNullOrEmpty())
    }
}
