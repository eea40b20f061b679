/*
 * Lets a user set a new password in one of two modes: completing a reset with a token taken from
 * an intent extra or a link's query parameter, or changing a known password when opened with the
 * change flag. onCreate reads the flags and token, then handleClickEvents wires text streams that
 * enable the button and a click stream that calls the presenter. The presenter answers through the
 * View callbacks below, which show inline errors or snackbars or close the screen. Text
 * subscriptions go into presenter.disposables, and onDestroy calls presenter.safeDispose. On
 * success, reset mode restarts sign-in in a cleared task, while change mode returns RESULT_OK to
 * its caller.
 */
package com.dalredex.patient.ui.auth.resetpassword

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.preventScreenShot
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.helper.AccountUtil
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_reset_password.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ResetPasswordActivity : BaseActivity(), ResetPasswordPresenter.View {

    /**
     * Read from the extra with a default of false and passed unchanged to presenter.resetPassword.
     */
    private var isResetWithPhone: Boolean = false

    private var mAnalytics: Analytics? = null

    @Inject
    lateinit var presenter: ResetPasswordPresenter

    /**
     * Selects change mode: it shows the old-password field, requires three filled fields, calls
     * changePassword, and stops back navigation from opening sign-in.
     */
    private var isChangePassword: Boolean = false

    /**
     * Stays null when neither the extra nor the link supplies a token; in reset mode a null token
     * blocks the request.
     */
    private var resetToken: String? = null

    /**
     * Starts true, so taps are sent to the presenter until handleInternetAccess first reports no
     * connection.
     */
    private var internetConnected: Boolean = true

    companion object {
        const val KEY_TOKEN = "token"
        const val KEY_IS_CHANGE_PASSWORD = "isChangePassword"
        private const val KEY_IS_RESET_WITH_PHONE = "IsResetWithPhone"
        /**
         * A null isResetWithPhone is stored as a null extra, so getBooleanExtra in onCreate reads
         * it back as false.
         */
        fun newIntent(
            context: Context,
            token: String?,
            isResetWithPhone: Boolean?,
            isChangePassword: Boolean = false
        ): Intent {
            return Intent(context, ResetPasswordActivity::class.java).apply {
                putExtra("KEY_BACK_ENABLE", true)
                putExtra(KEY_TOKEN, token)
                putExtra(KEY_IS_RESET_WITH_PHONE, isResetWithPhone)
                putExtra(KEY_IS_CHANGE_PASSWORD, isChangePassword)
            }
        }

        /**
         * Carries neither a token nor the change flag, so the screen opens in reset mode with
         * resetToken null unless the intent also has link data.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, ResetPasswordActivity::class.java).apply {
                putExtra("KEY_BACK_ENABLE", true)
            }
        }
    }

    override val context: Context get() = this

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        internetConnected = isInternetConnected
    }

    override fun getLayoutResId() = R.layout.activity_reset_password

    /**
     * Order matters: injection must precede presenter.injectView, and isChangePassword must be
     * read before handleClickEvents, which picks its streams from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preventScreenShot()

        (application as AppApplication).component.inject(this)

        tvTitle.gone()

        statusBarColor(Color.WHITE)

        hideKeyboard(currentFocus)

        presenter.injectView(this)

        mAnalytics = Analytics(this)

        isResetWithPhone = intent.getBooleanExtra(KEY_IS_RESET_WITH_PHONE, false)

        // The token comes either as an extra or as a query parameter of an opened link
        if (intent.hasExtra(KEY_TOKEN)) {
            // If the extra key exists, its value wins even when null, and the link query is not
            // consulted.
            resetToken = intent.getStringExtra(KEY_TOKEN)
        } else if (intent.data != null && intent.data!!.getQueryParameter(KEY_TOKEN) != null) {
            resetToken = intent.data!!.getQueryParameter(KEY_TOKEN)
        }

        // Without the extra the field keeps its false default, so the screen stays in reset mode.
        if (intent.hasExtra(KEY_IS_CHANGE_PASSWORD)) {
            isChangePassword = intent.getBooleanExtra(KEY_IS_CHANGE_PASSWORD, false)
        }

        handleClickEvents()

        if (isChangePassword) {
            setupChangePasswordScreen()
        }
    }

    private fun setupChangePasswordScreen() {
        inputResetOldPassword.visible()
        tvResetTitle.text = string_(R.string.text_change_password)
        btnChangePassword.text = string_(R.string.text_change_password)
        etResetNewPassword.hint = string_(R.string.hint_new_password)
        etReEnterNewPassword.hint = string_(R.string.hint_confirm_new_password)
    }

    /**
     * super finishes the screen; in reset mode sign-in is then opened in its place.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!isChangePassword) {
            intentToSignIn()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Up navigation in reset mode goes to sign-in; in change mode it defers to super. The
            // item counts as handled in both cases.
            android.R.id.home -> {
                if (!isChangePassword) {
                    intentToSignIn()
                } else {
                    super.onOptionsItemSelected(item)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun handleClickEvents() {
        // isBlank treats whitespace-only input as empty, which matches the trim applied before the
        // values are sent.
        val passwordTextObservable = RxTextView.textChanges(etResetNewPassword).map {
            !it.isBlank()
        }

        val rePasswordTextObservable = RxTextView.textChanges(etReEnterNewPassword).map {
            !it.isBlank()
        }

        if (!isChangePassword) {
            // combineLatest emits only after every source has emitted and then on each change. For
            // example, new "abc" with confirm "  " gives true && false, so the button is disabled.
            Observable.combineLatest(
                passwordTextObservable,
                rePasswordTextObservable,
                BiFunction<Boolean, Boolean, Boolean> { t1, t2 ->
                    t1 && t2
                }
            ).subscribe {
                enableContinueButton(it)
            }.addTo(presenter.disposables)
        } else {
            val oldPasswordTextObservable = RxTextView.textChanges(etResetOldPassword).map {
                !it.isBlank()
            }

            Observable.combineLatest(
                passwordTextObservable,
                rePasswordTextObservable,
                oldPasswordTextObservable,
                Function3<Boolean, Boolean, Boolean, Boolean> { t1, t2, t3 ->
                    t1 && t2 && t3
                }
            ).subscribe {
                enableContinueButton(it)
            }.addTo(presenter.disposables)
        }

        // throttleFirst drops taps for 1000 ms after an accepted one, so a quick double tap sends
        // a single request.
        RxView.clicks(btnChangePassword).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {

            hideKeyboard(currentFocus)

            // While offline, only the network snackbar is shown and the presenter is not called.
            if (internetConnected) {
                if (!isChangePassword) {
                    if (resetToken != null) {
                        presenter.resetPassword(
                            resetToken!!,
                            etResetNewPassword.text.trim().toString(),
                            etReEnterNewPassword.text.trim().toString(),
                            isResetWithPhone
                        )
                    } else {
                        // Reset mode cannot proceed without a token, so the server-error message
                        // is shown instead.
                        clResetPassword.setSnackBar(string_(R.string.error_internal_server))
                    }
                } else {
                    // Clears the previous inline errors so that only the verdict of this attempt
                    // is shown.
                    tvPasswordError.gone()
                    tvCnfPasswordError.gone()

                    // An absent or empty token becomes "", so change mode still calls the
                    // presenter without a token.
                    val token = if (!resetToken.isNullOrEmpty())
                        resetToken!!
                    else
                        ""

                    presenter.changePassword(
                        token,
                        etResetOldPassword.text.trim().toString(),
                        etResetNewPassword.text.trim().toString(),
                        etReEnterNewPassword.text.trim().toString()
                    )
                }
            } else {
                clResetPassword.setSnackBar(string_(R.string.error_network))
            }
        }
    }

    /**
     * Both the enabled state and the drawable change together, so the look always matches whether
     * the button is clickable.
     */
    private fun enableContinueButton(isEnable: Boolean) {
        if (isEnable) {
            btnChangePassword.isEnabled = true
            btnChangePassword.background = ContextCompat.getDrawable(this, R.drawable.button_radius)
        } else {
            btnChangePassword.isEnabled = false
            btnChangePassword.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_disabled)
        }
    }


    /**
     * Logs the OTP validity reported by the presenter under the phone-reset event.
     */
    override fun captureAnalyticsEventForPhone(propertyValue: String) {
        val bundle = Bundle()
        bundle.putString("is_otp_valid", propertyValue)
        mAnalytics?.captureEvent("reset_password_using_phone_number", bundle)
    }

    override fun captureAnalyticsEventForEmail(propertyValue: String) {
        val bundle = Bundle()
        bundle.putString("is_reset_token_valid", propertyValue)
        mAnalytics?.captureEvent("reset_password_using_email", bundle)
    }

    /**
     * Stores the new password through AccountUtil only when an email is known; with null or empty
     * email nothing is saved.
     */
    override fun updateFingerPrint(email: String?, newPassword: String) {
        if (!email.isNullOrEmpty()) {
            AccountUtil.setPassword(this, email, newPassword)
        }
    }

    override fun internetNotAvailable() {
        clResetPassword.setSnackBar(string_(R.string.error_network))
    }

    /**
     * An invalid token shows the same generic message as an internal error.
     */
    override fun invalidToken() {
        internalError()
    }

    override fun internalError() {
        clResetPassword.setSnackBar(string_(R.string.error_app_internal))
    }

    override fun displayMessage(message: String) {
        clResetPassword.setSnackBar(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    override fun mandatoryDetailsEmpty() {
        clResetPassword.setSnackBar(string_(R.string.error_mandatory_details_empty))
    }

    /**
     * Each inline error callback shows one label and hides the other, so at most one error is
     * visible at a time.
     */
    override fun passwordsNotMatch() {
        tvCnfPasswordError.visible()
        tvPasswordError.gone()
        tvCnfPasswordError.text = string_(R.string.error_passwords_not_match)
    }

    override fun matchedWithOldPassword() {
        tvPasswordError.visible()
        tvCnfPasswordError.gone()
        tvPasswordError.text = string_(R.string.error_old_password_matched)
    }

    override fun shortPassword() {
        tvPasswordError.visible()
        tvCnfPasswordError.gone()
        tvPasswordError.text = string_(R.string.error_password_short)
    }

    /**
     * Clearing the task together with NEW_TASK removes this screen and everything under it, so
     * back cannot return here after a reset.
     */
    override fun finishResetPasswordActivity(message: String) {
        charToast(message)
        val intent = SigninActivity.newIntent(this)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * The caller receives the success message under the KEY_IS_CHANGE_PASSWORD key.
     */
    override fun onPasswordChangedSuccessfully(message: String) {
        charToast(message)
        val resultIntent = Intent().putExtra(KEY_IS_CHANGE_PASSWORD, message)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // The safe call skips the update when the layout has no progress view.
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Finishing here removes the reset screen from the back stack after sign-in opens.
     */
    private fun intentToSignIn() {
        startActivity(SigninActivity.newIntent(this))
        finish()
    }
}
