/*
 * Screen where the user enters an email or phone number to request a password reset. Taps on the
 * send button are throttled and passed to ForgotPasswordPresenter, which validates the input and
 * calls the server. The presenter then calls back into this activity through its View interface to
 * show the loader, a snackbar or the success path. The activity must be injected and registered
 * with presenter.injectView before any click can reach the presenter. The click subscription lives
 * in the presenter's disposables, so safeDispose in onDestroy stops it.
 */
package com.dalredex.patient.ui.auth.forgotpassword

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.isPhoneNumber
import com.dalredex.patient.commons.extensions.isValidLengthOfPhoneAndCode
import com.dalredex.patient.commons.extensions.preventScreenShot
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.validatePhoneNumber
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ForgotPasswordActivity : com.dalredex.patient.ui.base.BaseActivity(),
    ForgotPasswordPresenter.View {

    override val context: Context get() = this

    companion object {
        /**
         * Builds the launch intent and always sets KEY_BACK_ENABLE to true.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, ForgotPasswordActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }

    /*
    * ----- Variable Declaration & Initialization -----
    * */
    override fun getLayoutResId() = R.layout.activity_forgot_password

    private var mAnalytics: Analytics? = null

    @Inject
    lateinit var presenter: ForgotPasswordPresenter
    /**
     * Starts as true, so clicks are sent before any connectivity update arrives;
     * handleInternetAccess overwrites it.
     */
    private var internetConnected: Boolean = true

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.internetConnected = isInternetConnected
    }

    /*
     * ----- Functions & Callbacks listener methods -----
     * */

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        preventScreenShot(this)
        (application as AppApplication).component.inject(this)
        findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        window.statusBarColor = Color.WHITE

        // Must come after injection, because the presenter field is only set there.
        // handleClickEvents runs after this because it adds its subscription to
        // presenter.disposables.
        presenter.injectView(this)

        mAnalytics = Analytics(this)
        handleClickEvents()
    }

    override fun onDestroy() {

        super.onDestroy()
        presenter.safeDispose()
    }

    /**
     * Reports whether the reset was requested by phone or by email; the presenter decides which
     * from whether the input is all digits.
     */
    override fun captureAnalyticsEvent(isPhoneNumber: Boolean) {
        val params = Bundle()
        params.putString("requested_with", if (isPhoneNumber) "phone_number" else "email")
        mAnalytics?.captureEvent("forgot_password_requested_with", params)
    }

    override fun mandatoryDetailsEmpty() {
        setSnackBar(
            findViewById<RelativeLayout>(R.id.rlBookSession),
            string_(context,R.string.error_mandatory_details_empty)
        )
    }

    override fun invalidEmailOrPhone() {
        setSnackBar(findViewById<RelativeLayout>(R.id.rlBookSession), string_(context,R.string.error_invalid_email_or_phone))
    }

    override fun invalidPhoneLength() {
        setSnackBar(
            findViewById<RelativeLayout>(R.id.rlBookSession),
            string_(context,R.string.error_invalid_phone_length_signin)
        )
    }

    override fun displayMessage(message: String) {
        setSnackBar(findViewById<RelativeLayout>(R.id.rlBookSession), message)
    }

    override fun internalError() {
        setSnackBar(findViewById<RelativeLayout>(R.id.rlBookSession), string_(context,R.string.error_app_internal))
    }

    override fun internetNotAvailable() {
        setSnackBar(
            findViewById<RelativeLayout>(R.id.rlBookSession),
            string_(context,R.string.error_network)
        )
    }

    /**
     * Called only after a 200 response. Re-reads the input field: if it matches Patterns.PHONE,
     * the trimmed text is passed to VerifyPhoneActivity with the CalledFromForgetPassword marker
     * and this screen stays open. Otherwise, as for an email, the screen finishes after the toast.
     */
    override fun finishForgotPasswordActivity(message: String) {
        charToast(context,message)
        val email = findViewById<EditText>(R.id.etResetPassEmail).text.trim().toString()

        if (Patterns.PHONE.matcher(email).matches()) {
            startActivity(VerifyPhoneActivity.newIntent(context, email, "CalledFromForgetPassword"))
        } else {
            finish()
        }
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // Uses a safe call, so a layout without the progress view makes this a no-op.
        findViewById<LinearLayout>(R.id.progress)?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /*
     * ----- XML layout Click events -----
     * */
    private fun handleClickEvents() {
        // throttleFirst passes the first tap and drops any further taps within the next second, so
        // a double tap sends one request.
        RxView.clicks(findViewById<Button>(R.id.btnSendResetPassLink))
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                hideKeyboard(context, this.currentFocus)
                if (internetConnected) {
                    val etResetPassEmail = findViewById<EditText>(R.id.etResetPassEmail)
                    // Input that looks like a phone number must pass the length check before it is
                    // normalized by validatePhoneNumber and sent. Anything else goes to the
                    // presenter as trimmed text, where the email and phone patterns are checked.
                    if(etResetPassEmail.text.toString().isPhoneNumber()) {

                        val number= etResetPassEmail.text.trim().toString()
                        if(number.isValidLengthOfPhoneAndCode()){
                            presenter.sendResetPasswordLink(number.validatePhoneNumber())
                        }else{
                            displayMessage(
                                string_(context,R.string.error_invalid_phone_number)
                            )
                        }

                    }else{
                        presenter.sendResetPasswordLink(etResetPassEmail.text.trim().toString())
                    }
                } else {
                    // No request is made while offline; the same network error that
                    // internetNotAvailable uses is shown instead.
                    setSnackBar(
                        findViewById<RelativeLayout>(R.id.rlBookSession),
                        string_(context,R.string.error_network)
                    )
                }

            }.addTo(presenter.disposables)
    }
}
