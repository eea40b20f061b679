/*
 * Runs the sign-in screen. It wires the buttons, checks a typed phone number locally and passes
 * the credentials to the injected SigninPresenter, which answers through the SigninPresenter.View
 * callbacks below. A second path signs in with stored credentials. The lock-screen result arrives
 * in onActivityResult, and the saved email and password go to loginUser with the third argument
 * true. On success, intentToHomeActivity follows a BranchIoParams payload from the launch intent
 * or opens home; other callbacks open verification or reset screens or show snack bars. onCreate
 * injects and binds the presenter before wiring the clicks, so no tap reaches an unbound
 * presenter.
 */
package com.dalredex.patient.ui.auth.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.preventScreenShot
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.isPhoneNumber
import com.dalredex.patient.commons.extensions.isValidLengthOfPhoneNumber
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.validatePhoneNumber
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.auth.forgotpassword.ForgotPasswordActivity
import com.dalredex.patient.ui.auth.model.User
import com.dalredex.patient.ui.auth.patternsecurity.PatternSecurityHelper
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsActivity
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordActivity
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.helper.AccountUtil
import com.dalredex.patient.ui.helper.FreshChatHelper
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.notification.model.NotificationPayloadModel
import com.dalredex.patient.ui.splash.SplashPresenter
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.activity_login.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Signin Screen
 */
class SigninActivity : BaseActivity(), SigninPresenter.View {
    companion object {
        const val IS_FROM_SIGN_IN = "IsFromSignIn"

        /**
         * Sets only KEY_BACK_ENABLE to true. The LogoutEmail, LogoutReason and BranchIoParams
         * extras read later are therefore absent on intents built here.
         */
        fun newIntent(context: Context): Intent {
            val returnIntent = Intent(context, SigninActivity::class.java)
            returnIntent.putExtra("KEY_BACK_ENABLE", true)
            return returnIntent
        }

    }

    @Inject
    lateinit var presenter: SigninPresenter
    @Inject
    lateinit var splashPresenter: SplashPresenter

    @Inject
    lateinit var userHolder: UserHolder
    private var patternHelper: PatternSecurityHelper? = null
    private var mAnalytics: Analytics? = null
    /**
     * Starts as true and is overwritten by handleInternetAccess. It is read only when the login
     * button is tapped, to choose between calling the presenter and showing the network snack bar.
     */
    private var internetConnected = true

    /**
     * Only stores the flag: a change in connectivity shows nothing until the next login tap.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        internetConnected = isInternetConnected
    }

    override fun getLayoutResId() = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preventScreenShot(this)
        (application as AppApplication).component.inject(this)
        // Must follow injection on the line above, since presenter is lateinit and reading it
        // earlier throws UninitializedPropertyAccessException.
        presenter.injectView(this)
        mAnalytics = Analytics(this)
        tvTitle.visibility = View.GONE
        window.statusBarColor = Color.WHITE
        toolbar.backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.white, null)
        handleClickEvents()
        etLoginPassword.transformationMethod = PasswordTransformationMethod()
        val typeface = Typeface.createFromAsset(context?.assets, "fonts/poppins_regular.ttf")
        inputSignPassword.typeface = typeface
        etLoginPassword.transformationMethod = PasswordTransformationMethod()
        // Created before touchIdVisibility, which dereferences patternHelper with !!.
        patternHelper = PatternSecurityHelper(this)
        touchIdVisibility()
        if (intent.hasExtra("LogoutEmail")) {
            val email = intent.getStringExtra("LogoutEmail")
            clearPatternSecurity(email)
        }
        // The password-expired snack bar appears only when LogoutReason is present and true. A
        // false value or a missing extra shows nothing.
        if (intent.hasExtra("LogoutReason")) {
            if (intent.getBooleanExtra("LogoutReason", false)) {
                setSnackBar(rlSignIn, string_(this, R.string.text_password_expired))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 101 is handled. Any other request code, or a result other than RESULT_OK
        // such as a cancelled lock screen, falls through silently.
        when (requestCode) {
            101 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Login goes ahead only if both the stored email and its saved password are
                    // non-empty. Otherwise the lock result is dropped with no message.
                    val emailWhichHasPattern = AccountUtil.getEmailWhichHasPattern(this)
                    if (!TextUtils.isEmpty(emailWhichHasPattern)) {
                        val password = AccountUtil.getPassword(this, emailWhichHasPattern)
                        if (!TextUtils.isEmpty(password)) {

                            val bundle = Bundle()
                            bundle.putString("is_using_security", "yes")
                            mAnalytics?.captureEvent("login_with_system_security", bundle)
                            // Passes true as the third argument, where the login button always
                            // passes false.
                            presenter.loginUser(emailWhichHasPattern, password, true)

                        }
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    /**
     * Resets the lock state for this email to "init" and shows the invalid-password message. It
     * then re-evaluates whether the device-lock link is shown.
     */
    override fun wrongCredentialsFromSecurity(userEmail: String) {
        PatternSecurityHelper.setPatternSecurity(this, userEmail, state = "init")
        displayMessage(string_(this, R.string.error_invalid_password_from_pattern))
        touchIdVisibility()
    }

    override fun removeCredentialsFromAccount(userEmail: String) {
        AccountUtil.removeUserCredentialsFromAccounts(this, userEmail)
    }

    override fun setUserPropertyInAnalytics(user: User) {

        // The id is first set to null and then to the string form of userId, for example 42
        // becomes "42".
        mAnalytics?.setAppUserId(null)
        mAnalytics?.setAppUserId(user.userId.toString())
        mAnalytics?.setUserType(user.role)
        mAnalytics?.setUserGender(user.gender)
        mAnalytics?.setUserVerificationStatus(user.status)
    }

    override val context: Context? get() = this

    override fun captureAnalytics(isPhoneNumber: Boolean) {
        val bundle = Bundle()
        // The presenter decides which value is logged: true records "phone_number", false records
        // "email".
        bundle.putString("login_using", if (isPhoneNumber) "phone_number" else "email")
        mAnalytics?.captureEvent("login_with", bundle)
    }

    /**
     * getUpdatedUserProfile runs before navigation in both branches. The home branch adds NEW_TASK
     * and CLEAR_TASK, which empties the task, so back does not return to sign-in.
     */
    override fun intentToHomeActivity(email: String) {

        splashPresenter.getUpdatedUserProfile()
        if (intent.hasExtra("BranchIoParams")) {
            val params = intent.getStringExtra("BranchIoParams")
            navigateToScreenForBranchIo(params, email)
        } else {
            val intent = HomeActivity.newIntent(this)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }

    /**
     * No finish or clear flags are set here, so this screen stays beneath the reset screen.
     */
    override fun intentToExpirePassword(token: String, message: String) {
        charToast(this, message)
        startActivity(ResetPasswordActivity.newIntent(this, token, null, true))
    }

    /**
     * Only parentTag "appointments" can produce a target, and only with a non-empty stored token
     * and a patientId equal to the stored userid. Example: childTag "upcoming" with a matching id
     * opens sessions with isAppointmentOnBack. A mismatched id, another tag or "book" with no
     * token leaves intent null.
     */
    private fun navigateToScreenForBranchIo(params: String, email: String) {
        val model: NotificationPayloadModel = Gson()
                .fromJson(params, NotificationPayloadModel::class.java)
        var intent: Intent? = null
        when (model.parentTag) {
            "appointments" -> {
                if (!TextUtils.isEmpty(userHolder.token)) {
                    val id = userHolder.userid
                    if (model.params.patientId != null && id == model.params.patientId) {
                        when (model.childTag) {
                            "book" -> {
                                intent = HomeActivity.newIntent(this)
                            }
                            "upcoming" -> {
                                intent = MySessionsActivity.newIntent(this)
                                        .putExtra("isAppointmentOnBack", true)
                            }
                        }
                    }
                }
            }
        }
        if (intent != null) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        } else {
            // With no target, the screen is not finished. Instead the pattern UI is offered for
            // this email with the "after_login" argument.
            patternHelper?.showPatternUi(this, email, false, "after_login")
        }
    }


    override fun internetNotAvailable() {
        setSnackBar(rlSignIn, string_(this, R.string.error_network))
    }

    override fun context(): Context = this

    override fun internalServer() {
        setSnackBar(rlSignIn, string_(this, R.string.error_internal_server))
    }

    override fun displayMessage(message: String) {
        setSnackBar(rlSignIn, message)
    }

    override fun mandatoryDetailsEmpty() {
        setSnackBar(rlSignIn, string_(this, R.string.error_mandatory_details_empty))
    }

    override fun shortPassword() {
        setSnackBar(rlSignIn, string_(this, R.string.error_password_short))
    }

    override fun invalidEmailOrPhone() {
        setSnackBar(rlSignIn, string_(this, R.string.error_invalid_email_or_phone))
    }

    override fun invalidPhoneLength() {
        setSnackBar(rlSignIn, string_(this, R.string.error_invalid_phone_length_signin))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // The safe call leaves nothing changed if progress is null.
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun intentToPhoneVerification(user: User) {
        val intent = VerifyPhoneActivity.newIntent(this, user, "CalledFromSignIn")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun initFreshChatUser(user: User) {
        FreshChatHelper.initFreshChatUser(applicationContext, user)
    }

    override fun showPasswordExpiryDue(daysLeftForCurrentPassword: Int) {
        val passwordExpiryDue = getString(R.string.error_password_expiry_due)
        // The day count fills the template's placeholder, for example 3 gives the message for
        // three days left.
        charToast(this, String.format(passwordExpiryDue, daysLeftForCurrentPassword))
    }

    /**
     * To handle click events for forgot password, login and signup buttons
     */
    private fun handleClickEvents() {
        //Forgot Password Control
        RxView.clicks(loginResetPassword).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            // throttleFirst drops taps that come within 1000 ms of an accepted one, so a double
            // tap starts a single screen. The same applies to every button below.
            startActivity(ForgotPasswordActivity.newIntent(this))
        }
        RxView.clicks(btnSignup).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            // Signup opens personal details with an empty string argument.
            startActivity(PersonalDetailsActivity.newIntent(this, ""))
        }
        // Sign in with the device lock: the result comes back as request 101
        RxView.clicks(tvUseTouchId).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            patternHelper?.callPatternActivity()
        }
        //Login Button Control
        RxView.clicks(btnLogin).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            // The keyboard is hidden before any check, so it closes even when the tap ends in an
            // error snack bar.
            hideKeyboard(this, currentFocus)
            if (internetConnected) {
                // The phone test runs on the untrimmed text, while the length check and the value
                // sent use the trimmed text, passed through validatePhoneNumber. Email input is
                // sent trimmed but otherwise as typed, and the password is always trimmed.
                if (etLoginEmail.text.toString().isPhoneNumber()) {
                    if (etLoginEmail.text.trim().toString().isValidLengthOfPhoneNumber()) {
                        presenter.loginUser(
                            etLoginEmail.text.trim().toString().validatePhoneNumber(),
                            etLoginPassword.text.trim().toString(),
                            false
                        )
                    } else {
                        // A phone number that fails the length check stops here and never reaches
                        // the presenter. Email input gets no local check at all.
                        displayMessage(string_(this, R.string.error_invalid_phone_number))
                    }
                } else {
                    presenter.loginUser(
                        etLoginEmail.text.trim().toString(),
                        etLoginPassword.text.trim().toString(),
                        false
                    )
                }
            } else {
                setSnackBar(rlSignIn, string_(this, R.string.error_network))
            }
        }
    }

    /**
     * Called from onCreate and again after a failed stored-credential login, so the link can
     * change while the screen is open.
     */
    private fun touchIdVisibility() {
        // The device lock is offered when the device has one and an account on it holds the lock.
        tvUseTouchId.visibility = if (patternHelper!!.hasPatternSecuritySupport() &&
            AccountUtil.getEmailWhichHasPattern(this).isNotEmpty()) View.VISIBLE else View.GONE
    }
}
