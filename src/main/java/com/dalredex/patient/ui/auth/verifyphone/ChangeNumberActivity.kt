/*
 * Lets the user enter a replacement phone number, sends an OTP to it through the injected
 * presenter, and returns the number and the presenter's message to the caller as an activity
 * result. The caller builds the launch intent with newIntent, carrying the current number.
 * initView reads that number and disables the button, and a text-change subscription turns the
 * button back on only for a changed valid number. A tap stores the full candidate number in
 * phoneNumber and calls sendOTP. The presenter then calls back into the View methods, and
 * finishChangeNumberScreen packages phoneNumber into the result. Injection and injectView must run
 * before the subscription, because the subscription is added to the presenter's disposables, which
 * onDestroy disposes.
 */
package com.dalredex.patient.ui.auth.verifyphone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.isValidLengthOfPhoneNumber
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.auth.model.User
import com.dalredex.patient.ui.base.BaseActivity
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_change_number.*

import javax.inject.Inject

class ChangeNumberActivity : BaseActivity(), VerifyPhonePresenter.View {

    @Inject
    lateinit var presenter: VerifyPhonePresenter

    /**
     * Holds the starting number until the first valid tap, then the country code plus the entered
     * number that the OTP was requested for.
     */
    var phoneNumber: String = ""
    /**
     * Defaults to true and is updated only through handleInternetAccess; it gates the send button.
     */
    var isInternetConnected = true

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_number
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val applicationPre = application as AppApplication
        applicationPre.component.inject(this)
        presenter.injectView(this)
        initView()
        handleClickListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    private fun initView() {
        // A missing extra becomes an empty string, so any valid entry counts as a change.
        phoneNumber = intent.getStringExtra(CHANGE_PHONE_NUMBER) ?: ""
        enableContinueButton(false)
        ccpPhone.selectCountryFromNetworkAndSimInfo()
    }

    private fun handleClickListener() {
        // Continue is only enabled for a valid number that differs from the current one
        RxTextView.textChanges(etPhoneNumber)
            .subscribe {
                // Example: current "+15551234567", picker "+1", typed "0555 123 4567" gives
                // entered "5551234567", which rebuilds the current number, so the button stays
                // disabled.
                enableContinueButton(isValidLengthOfPhoneNumber(enteredPhoneNumber()) && phoneNumber != "${ccpPhone.selectedCountryCodeWithPlus.trim()}${enteredPhoneNumber()}")
            }.addTo(presenter.disposables)

        btnGetOtp.setOnClickListener {
            if (isInternetConnected) {
                hideKeyboard(this, currentFocus)
                // Validity is checked again on tap instead of relying only on the button's enabled
                // state.
                if (isValidLengthOfPhoneNumber(enteredPhoneNumber()).not()) {
                    displayMessage(string_(this, R.string.error_invalid_phone_number))
                } else {
                    // Set before sendOTP so that finishChangeNumberScreen returns the number the
                    // OTP went to.
                    phoneNumber = "${ccpPhone.selectedCountryCodeWithPlus.trim()}${enteredPhoneNumber()}"
                    // The local part and the country code are passed separately.
                    presenter.sendOTP(enteredPhoneNumber(), true, ccpPhone.selectedCountryCodeWithPlus.trim())
                }
            } else {
                internetNotAvailable()
            }
        }
    }

    // Strips spaces and a leading zero from the typed number
    private fun enteredPhoneNumber(): String {
        var number = etPhoneNumber.text.trim().toString().replace(" ", "")
        // Only one leading zero is removed, so "0012" becomes "012".
        if (number.startsWith("0")) {
            number = number.substring(1, number.length)
        }
        return number
    }

    /**
     * Both the enabled state and the background drawable change, so the look matches the state.
     */
    private fun enableContinueButton(isEnable: Boolean) {
        if (isEnable) {
            btnGetOtp.isEnabled = true
            btnGetOtp.background = ContextCompat.getDrawable(this, R.drawable.button_radius)
        } else {
            btnGetOtp.isEnabled = false
            btnGetOtp.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_disabled)
        }
    }

    override fun displayMessage(message: String) {
        clRootView.setSnackBar(message)
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun internalServer() {
        displayMessage(string_(this, R.string.error_internal_server))
    }

    override fun internetNotAvailable() {
        displayMessage(string_(this, R.string.error_network))
    }

    override val context: Context
        get() = this@ChangeNumberActivity

    // VerifyPhonePresenter.View Functions
    override fun initFreshChatUser(user: User) {
    }

    /**
     * These presenter callbacks have empty bodies on this screen.
     */
    override fun startCounterForResendOtp() {

    }

    override fun stopResendOtpTimer() {
    }

    override fun otpIsEmpty() {
    }

    override fun invalidOtpError() {
    }

    override fun intentToFingerPrintSetup(email: String, message: String) {
        //ignore
    }

    override fun updatePasswordScreen(token: String, message: String) {
        //ignore
    }

    /**
     * The result reuses the input key for the new number, so the caller reads it under the same
     * key it sent.
     */
    override fun finishChangeNumberScreen(message: String) {
        val intent = Intent()
        intent.putExtra(CHANGE_PHONE_NUMBER, phoneNumber)
        intent.putExtra(SEND_OTP_MESSAGE, message)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val CHANGE_PHONE_NUMBER = "KeyPhoneNumber"
        const val SEND_OTP_MESSAGE = "KeySendOtpMessage"

        /**
         * Also adds a literal "KEY_BACK_ENABLE" flag set to true next to the current number.
         */
        fun newIntent(context: Context, phoneNumber: String): Intent =
            Intent(context, ChangeNumberActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(CHANGE_PHONE_NUMBER, phoneNumber)
    }
}
