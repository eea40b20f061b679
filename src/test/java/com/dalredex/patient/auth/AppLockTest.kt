/*
 * Drives the app under Robolectric through the device-credential lock and the system account
 * authenticator. The first test signs in, marks the keyguard secure, walks from the records hub
 * through settings to the lock screen and answers its confirm-credential request with RESULT_OK.
 * It then signs out and uses that same lock to sign back in from the sign-in screen. The second
 * test finds the authenticator service through the package manager, binds it, and checks that
 * editProperties answers with an intent that opens the sign-in screen.
 */
package com.dalredex.patient.auth

import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.CheckBox
import com.dalredex.patient.AppApplication
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.auth.patternsecurity.AllDayDrAuthenticationService
import com.dalredex.patient.ui.auth.patternsecurity.PatternSecurityActivity
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.helper.AccountUtil
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.records.RecordsActivity
import com.dalredex.patient.ui.settings.SettingsActivity
import com.dalredex.patient.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class AppLockTest {

    @Test
    fun theAppIsLockedWithTheDeviceCredentialFromSettings() {
        val home = Ui.signIn()
        // The shadow keyguard reports a secure device from here on, and the confirm-credential
        // intents asserted below are expected under that state.
        shadowOf(Ui.app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        // Tab 4 of the bottom bar opens RecordsActivity, as the next line expects.
        Ui.tab(home, 4)
        val hub = Ui.next<RecordsActivity>()
        Ui.tap(hub, R.id.tvSettings)
        val settings = Ui.next<SettingsActivity>()
        Ui.tap(settings, R.id.rlSystemSecurity)

        val lock = Ui.next<PatternSecurityActivity>()
        // The first tap only starts the confirm-credential request; the screen sets its own result
        // only on the second tap, after RESULT_OK has come back.
        Ui.tap(lock, R.id.btnUsePatternSecurity)
        // the device's own credential screen confirms
        val confirm = shadowOf(lock).nextStartedActivityForResult
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.intent.action)
        shadowOf(lock).receiveResult(confirm.intent, Activity.RESULT_OK, null)
        Ui.tap(lock, R.id.btnUsePatternSecurity)
        assertEquals(Activity.RESULT_OK, shadowOf(lock).resultCode)
        // Hands the lock screen's result to settings' onActivityResult, so the checkbox asserted
        // next reflects it.
        Ui.returnResult(lock, settings)

        assertTrue(settings.findViewById<CheckBox>(R.id.chkSecurity).isChecked)
        assertEquals("show_pattern", AccountUtil.needShowPatternOrSetup(settings, "jane.doe@example.com"))

        // logged out, the sign-in screen offers the lock, and the device credential signs in
        Ui.tap(hub, R.id.tvLogout)
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnLogoutYes))
        Ui.tap(Ui.next<WelcomeActivity>(), R.id.tvWcAccountLogin)
        val signin = Ui.next<SigninActivity>()
        Ui.tap(signin, R.id.tvUseTouchId)
        // The sign-in screen starts the device credential here because the account now holds the
        // lock; SigninTest shows the same button hidden without it.
        val unlock = shadowOf(signin).nextStartedActivityForResult
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, unlock.intent.action)
        shadowOf(signin).receiveResult(unlock.intent, Activity.RESULT_OK, null)
        Ui.next<HomeActivity>()
        // The session is filled with the account's email even though no password was typed.
        assertEquals("jane.doe@example.com", AppApplication.tokenHolder.useremail)
    }

    @Test
    fun theAccountAuthenticatorSendsTheSystemToSignIn() {
        // The query is limited to the app's own package, and single() fails if zero services or
        // more than one answer.
        val found = Ui.app.packageManager.queryIntentServices(
            Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(Ui.app.packageName), PackageManager.GET_META_DATA)
        assertEquals(AllDayDrAuthenticationService::class.java.name, found.single().serviceInfo.name)

        // Granted before binding, so the calls through the authenticator's binder are not refused
        // for a missing permission.
        shadowOf(Ui.app).grantPermissions("android.permission.ACCOUNT_MANAGER")
        val binder = Robolectric.buildService(AllDayDrAuthenticationService::class.java).create().get()
            .onBind(Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT))
        // The stub runs in the same process, so onResult has already filled this by the time
        // editProperties returns; if it has not, the !! below fails the test.
        var result: Bundle? = null
        IAccountAuthenticator.Stub.asInterface(binder).editProperties(object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle) { result = value }
            override fun onRequestContinued() {}
            override fun onError(errorCode: Int, errorMessage: String?) {}
        }, Ui.app.getString(R.string.app_name))
        val intent = result!!.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        assertEquals(SigninActivity::class.java.name, intent.component!!.className)
    }
}
