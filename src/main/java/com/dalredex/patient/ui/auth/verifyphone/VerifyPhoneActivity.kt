/*
 * Android screen that collects a six-character one-time code across six single-character fields
 * and submits it for checking. Where it goes afterwards depends on the screen that launched it.
 * The calledFrom extra, set by the newIntent builders, decides three things: whether onCreate asks
 * for a code at once or only starts the resend countdown, which presenter call the verify button
 * makes, and where intentToFingerPrintSetup sends the user after success. Reactive text streams
 * move focus between the fields and enable the verify button only while all six hold one
 * character. A 31-second CountDownTimer gates the resend link through isTimerRunning, and the
 * presenter reports results, messages and loading state back through the View methods.
 */
package com.dalredex.patient.ui.auth.verifyphone

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.hideKeyboardActivity
import com.dalredex.patient.commons.extensions.preventScreenShot
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.setSnackBarSucess
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.validatePhoneNumber
import com.dalredex.patient.ui.auth.model.User
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.helper.FreshChatHelper
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.membershipcode.addmembershipcode.AddMemberCodeActivity
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardActivity
import com.dalredex.patient.ui.splash.SplashPresenter
import com.jakewharton.rxbinding3.widget.textChangeEvents
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.functions.Function6
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_verify_phone.*
import java.io.Serializable
import javax.inject.Inject

class VerifyPhoneActivity : BaseActivity(), VerifyPhonePresenter.View {

    /**
     * Records the latest connectivity state the presenter reports to this view.
     */
    override fun handleInternetAccess(internetConnected: Boolean) {
        this.internetConnected = internetConnected
    }

    companion object {
        private const val KEY_USER_TOKEN = "UserToken"
        const val KEY_USER = "KEY_USER"
        private const val KEY_PHONE_NUMBER = "PhoneNumber"
        private const val KEY_CALLED_FROM = "KEY_CALLED_FROM"
        const val CALLED_FROM_SIGN_IN = "CalledFromSignIn"
        const val CALLED_FROM_SIGN_UP = "CalledFromSignUp"
        const val CALLED_FROM_FORGET_PASSWORD = "CalledFromForgetPassword"
        const val CALLED_FROM_MY_PROFILE = "CalledFromMyProfile"
        const val CALLED_FROM_MY_DETAIL = "CalledFromMyDetail"
        /**
         * Request code for the change-number screen; onActivityResult acts only on results
         * carrying this code, RESULT_OK and non-null data.
         */
        const val KEY_CHANGE_PHONE_NUMBER = 2020

        /**
         * The only builder that carries a User and the only one whose back flag the caller can
         * set. The verify button's sign-up and sign-in branches need this User, because they read
         * its auth token and email.
         */
        fun newIntent(context: Context, user: User, calledFrom: String, backEnable: Boolean = true) =
            Intent(context, VerifyPhoneActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", backEnable)
                .putExtra(KEY_USER, user as Serializable)
                .putExtra(KEY_CALLED_FROM, calledFrom)

        fun newIntent(context: Context, phoneNumber: String, calledFrom: String) =
            Intent(context, VerifyPhoneActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(KEY_PHONE_NUMBER, phoneNumber)
                .putExtra(KEY_CALLED_FROM, calledFrom)

        /**
         * Adds the token that the my-detail flow later passes to verifyOTPForChangeDetail; without
         * it userToken stays an empty string.
         */
        fun newIntent(context: Context, phoneNumber: String, tokan: String, calledFrom: String) =
            Intent(context, VerifyPhoneActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(KEY_PHONE_NUMBER, phoneNumber)
                .putExtra(KEY_USER_TOKEN, tokan)
                .putExtra(KEY_CALLED_FROM, calledFrom)

        /**
         * Carries no calledFrom, so onCreate takes its else branch and only starts the timer, and
         * a verify tap matches no branch and sends nothing.
         */
        fun newIntent(context: Context) = Intent(context, VerifyPhoneActivity::class.java).apply {
            putExtra("KEY_BACK_ENABLE", true)
        }
    }


    @Inject lateinit var presenter: VerifyPhonePresenter
    @Inject lateinit var splashPresenter: SplashPresenter
    /**
     * Filled only from the KEY_USER extra; it stays null for the phone-number builders.
     */
    private var user: User? = null
    @Inject
    lateinit var userHolder: UserHolder
    override fun getLayoutResId(): Int = R.layout.activity_verify_phone
    override val context: Context get() = this
    private var mCountDownTimer: CountDownTimer? = null
    private var internetConnected: Boolean = true
    /**
     * Stays empty when the phone extra is blank, so the masked text and later requests then use an
     * empty number.
     */
    private var phoneNumber: String = ""
    private var calledFrom: String? = null
    /**
     * Set from the IsUploaded extra when present.
     */
    private var isDocUploaded: Boolean = false
    /**
     * Read from the KEY_USER_TOKEN extra; used only by the my-detail verify path.
     */
    private var userToken: String = ""
    /**
     * True from the first tick until stopTimerAndChangeText; while true, taps on the resend link
     * are ignored.
     */
    var isTimerRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preventScreenShot(this)
        tvTitle.gone()
        window.statusBarColor = Color.WHITE
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        hideKeyboardActivity(this)
        if (intent.hasExtra(KEY_USER)) user = intent.extras?.get(KEY_USER) as User
        if (intent.hasExtra("IsUploaded")) {
            isDocUploaded = intent.extras?.get("IsUploaded") as Boolean

        }
        calledFrom = intent.getStringExtra(KEY_CALLED_FROM)

        // A present phone extra wins even when blank; only when the extra is absent does the
        // number come from the user's phone.
        if (intent.hasExtra(KEY_PHONE_NUMBER)) {
            val phone = intent.getStringExtra(KEY_PHONE_NUMBER)
            if(!phone.isNullOrBlank()){
                phoneNumber = phone
            }
        }
        else
        {
            phoneNumber = user?.phone?.toString() ?: ""
        }


        // Mask every character except the last four
        val beReplace = "\\w(?=\\w{4})".toRegex()
        // Only a run of word characters counts, so spaces or a plus sign restart it. For example,
        // 5551234567 becomes ******4567, while +1 555 1234 is left unchanged because no character
        // there has four word characters after it.
        val maskedPhoneNumber = phoneNumber.replace(beReplace, "*")

        tvPhoneNumber.text = resources.getString(R.string.text_verify_desc) + " " + maskedPhoneNumber

        if (intent.hasExtra(KEY_USER_TOKEN)) {
            userToken = intent.getStringExtra(KEY_USER_TOKEN)
        }


        // 31000 ms with 1000 ms ticks. Integer division turns a tick at 30999 ms into 30 seconds
        // shown, so the display counts down from about 30.
        mCountDownTimer = object : CountDownTimer(31000, 1000) {
            override fun onFinish() {
                tvResendCode.setTextColor(resources.getColor(R.color.dark_red))
                stopTimerAndChangeText()
            }

            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000

                // On the last whole second the timer has no later tick, so a delayed post shows
                // 0:00 one second on.
                if(seconds==1L){
                    Handler().postDelayed({
                        if (context != null) {
                            tvTimer.text =  String.format(string_(R.string.text_resend_otp_code_with_timer), 0, 0)

                        }
                    }, 1000)
                }
                isTimerRunning = true
                tvResendCode.setTextColor(resources.getColor(R.color.red))
                tvTimer.text = String.format(string_(R.string.text_resend_otp_code_with_timer), 0, seconds)
            }
        }
        // Sign-up, forget-password and unknown origins only start the countdown. Sign-in,
        // my-profile and my-detail ask the presenter for a code first and leave the countdown to
        // the startCounterForResendOtp callback. Every branch wires the fields and the verify
        // button.
        when(calledFrom) {
            CALLED_FROM_SIGN_UP ->{
                mCountDownTimer?.start()
                handleViewClicks()
                enableVerifyButton()
            }
            CALLED_FROM_SIGN_IN ->{
                presenter.sendOTP(phoneNumber, false)
                handleViewClicks()
                enableVerifyButton()
            }
            CALLED_FROM_FORGET_PASSWORD ->{
                mCountDownTimer?.start()
                handleViewClicks()
                enableVerifyButton()

            }
            CALLED_FROM_MY_PROFILE ->{
                presenter.sendOTP(phoneNumber, false)
                handleViewClicks()
                enableVerifyButton()
            }
            CALLED_FROM_MY_DETAIL ->{
                presenter.sendOTP(phoneNumber, false)
                handleViewClicks()
                enableVerifyButton()
            }
            else ->{
                mCountDownTimer?.start()
                handleViewClicks()
                enableVerifyButton()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Clearing from the sixth field back to the first fires the deletion handlers, and each
        // one moves focus backwards. The final requestFocus then leaves the cursor on the first
        // field no matter where those moves ended.
        if (requestCode == KEY_CHANGE_PHONE_NUMBER && data != null && resultCode == RESULT_OK) {
            if (data.hasExtra("KeyPhoneNumber")) {
                phoneNumber = data.getStringExtra("KeyPhoneNumber")
                tvPhoneNumber.text = resources.getString(R.string.text_verify_desc) + " " + phoneNumber.replace("\\w(?=\\w{4})".toRegex(), "*")
                edtOtp6.setText("")
                edtOtp5.setText("")
                edtOtp4.setText("")
                edtOtp3.setText("")
                edtOtp2.setText("")
                edtOtp1.setText("")
                edtOtp1.requestFocus()
            }
            if (data.hasExtra("KeySendOtpMessage")) {
                displayMessage(data.getStringExtra("KeySendOtpMessage"))

            }
            // Restarts the countdown after any accepted change-number result, even when no new
            // number came back.
            startCounterForResendOtp()
        }
    }

    override  fun startCounterForResendOtp() {
        mCountDownTimer?.start()
    }

    /**
     * Shows the resend prompt underlined across its whole length and the timer at zero. Clearing
     * isTimerRunning here is what lets the resend link respond again.
     */
    private fun stopTimerAndChangeText() {
        val htmlString = string_(R.string.text_resend_otp_code)
        val spannableString = SpannableString(htmlString)
        spannableString.setSpan(object : UnderlineSpan() {}, 0, htmlString.length, 0)
        tvResendCode.text = spannableString
        tvResendCode.setTextColor(resources.getColor(R.color.dark_red))
        tvTimer.text = String.format(string_(R.string.text_resend_otp_code_with_timer), 0, 0)
        isTimerRunning = false
    }

    /**
     * Cancel comes first so that no tick already queued sets isTimerRunning back to true after the
     * reset.
     */
    override fun stopResendOtpTimer() {
        mCountDownTimer?.cancel()
        stopTimerAndChangeText()
    }

    /**
     * Cancelling the timer stops ticks from writing to this screen's views once it is destroyed.
     * Every text subscription was added to presenter.disposables, which is handed to
     * presenter.safeDispose here.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer?.cancel()
        presenter.safeDispose()
    }


    override fun internetNotAvailable() = rlBookSession.setSnackBar(string_(R.string.error_network))

    override fun showLoadingIndicator(show: Boolean) {
        progress?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        rlBookSession.setSnackBar(message)
    }

    override fun displaySuccessMessage(message: String) {
        rlBookSession.setSnackBarSucess(message)
    }

    override fun otpIsEmpty() {
    }

    override fun invalidOtpError() {
    }

    /**
     * Empty override, so the system back press does nothing on this screen.
     */
    override fun onBackPressed() {
    }

    /**
     * Refreshes the user profile, shows the message, then routes by origin. Sign-up goes to
     * membership-code entry and sign-in goes to home, both clearing the task so back cannot return
     * to these auth screens. My-profile and my-detail return RESULT_OK and close.
     */
    override fun intentToFingerPrintSetup(email:String, message: String) {
        splashPresenter.getUpdatedUserProfile()
        // Read from a separate CalledFrom extra and used only by the FromBranch check. That check
        // compares this local, while the other branches compare the field.
        val calledFrom = intent.getStringExtra("CalledFrom")
        charToast(message)
        if (this.calledFrom == CALLED_FROM_SIGN_UP) {
            startActivity(AddMemberCodeActivity.newIntent(this, CALLED_FROM_SIGN_UP, email).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
        } else if (this.calledFrom == CALLED_FROM_SIGN_IN) {
            startActivity(HomeActivity.newIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
        } else if (this.calledFrom == CALLED_FROM_MY_PROFILE) {
            setResult(RESULT_OK, Intent())
            finish()
        } else if (calledFrom == "FromBranch") {
            startActivity(AddPaymentCardActivity.newIntent(this, false, "FromBranch",email))
        }
        else if (this.calledFrom== CALLED_FROM_MY_DETAIL) {
            setResult(RESULT_OK)
            finish()
        }
    }
    override fun updatePasswordScreen(token: String, message: String) {
        charToast(message)
        startActivity(ResetPasswordActivity.newIntent(this, token, true))
        finish()
    }

    override fun finishChangeNumberScreen(message: String) {
    }

    /**
     * Wires focus movement, the verify button, the number link and the resend link. The button and
     * link listeners replace earlier ones, but each call adds six more text subscriptions to
     * presenter.disposables.
     */
    @SuppressLint("CheckResult")
    fun handleViewClicks() {
        // The first field has no earlier field to go back to, so it only advances, once it holds
        // exactly one character.
        edtOtp1.textChanges()
            .filter {
                it.length == 1
            }
            .subscribeBy(
                onNext = {
                    edtOtp2.requestFocus()
                }
            ).addTo(presenter.disposables)

        // skip(1) drops the value RxBinding emits on subscription. After that, count below before
        // means text was removed, so focus steps back a field; any other change steps forward.
        edtOtp2.textChangeEvents()
            .skip(1)
            .subscribeBy(
                onNext = {
                    if (it.count < it.before) edtOtp1.requestFocus() else edtOtp3.requestFocus()
                }
            ).addTo(presenter.disposables)

        edtOtp3.textChangeEvents()
            .skip(1)
            .subscribeBy(
                onNext = {
                    if (it.count < it.before) edtOtp2.requestFocus() else edtOtp4.requestFocus()
                }
            ).addTo(presenter.disposables)

        edtOtp4.textChangeEvents()
            .skip(1)
            .subscribeBy(
                onNext = {
                    if (it.count < it.before) edtOtp3.requestFocus() else edtOtp5.requestFocus()
                }
            ).addTo(presenter.disposables)

        edtOtp5.textChangeEvents()
            .skip(1)
            .subscribeBy(
                onNext = {
                    if (it.count < it.before) edtOtp4.requestFocus() else edtOtp6.requestFocus()
                }
            ).addTo(presenter.disposables)

        edtOtp6.textChangeEvents()
            .skip(1)
            .subscribeBy(
                onNext = {
                    if (it.count < it.before) edtOtp5.requestFocus()
                    else {
                        // After a non-deletion change in the last field, the keyboard is hidden
                        // and the button is enabled directly, apart from the combined check in
                        // enableVerifyButton.
                        this.hideKeyboard(this.currentFocus)
                        enableContinueButton(true)
                    }
                }
            ).addTo(presenter.disposables)


        btnVerify.setOnClickListener {

            // All six fields are joined in order into one code string. Origins not listed here,
            // including an absent calledFrom, send nothing.
            when(calledFrom) {
                CALLED_FROM_SIGN_UP ->{
                    user?.let {user ->
                        val authToken = user.authToken
                        presenter.verifyOTP(authToken, phoneNumber, "${edtOtp1.text}${edtOtp2.text}${edtOtp3.text}${edtOtp4.text}${edtOtp5.text}${edtOtp6.text}",
                            user.email
                        )
                    }
                }
                CALLED_FROM_SIGN_IN ->{
                    user?.let {user ->
                        val authToken = user.authToken
                        presenter.verifyOTP(authToken, phoneNumber, "${edtOtp1.text}${edtOtp2.text}${edtOtp3.text}${edtOtp4.text}${edtOtp5.text}${edtOtp6.text}",
                            user.email
                        )

                    }
                }
                CALLED_FROM_FORGET_PASSWORD ->{
                    phoneNumber.let { phone ->
                        presenter.verifyOtpForResetPassword(phone,
                            "${edtOtp1.text}${edtOtp2.text}${edtOtp3.text}${edtOtp4.text}${edtOtp5.text}${edtOtp6.text}"
                        )
                    }
                }
                CALLED_FROM_MY_PROFILE ->{
                    // Nothing is sent unless both the stored token and the stored email are
                    // non-null.
                    userHolder.token?.let { token ->
                        userHolder.useremail?.let { email ->
                            presenter.verifyOTP(token, phoneNumber, "${edtOtp1.text}${edtOtp2.text}${edtOtp3.text}${edtOtp4.text}${edtOtp5.text}${edtOtp6.text}",
                                email
                            )
                        }
                    }
                }
                CALLED_FROM_MY_DETAIL ->{
                    // Uses userToken from the extra, not the stored user token, and sends no
                    // email.
                    presenter.verifyOTPForChangeDetail(userToken, phoneNumber, "${edtOtp1.text}${edtOtp2.text}${edtOtp3.text}${edtOtp4.text}${edtOtp5.text}${edtOtp6.text}"
                    )
                }
            }


        }

        // Tapping the number offers to change it; the new number comes back for KEY_CHANGE_PHONE_NUMBER.
        tvPhoneNumber.setOnClickListener {
            startActivityForResult(ChangeNumberActivity.newIntent(this, phoneNumber), KEY_CHANGE_PHONE_NUMBER)
        }

        // A running countdown blocks resending. Otherwise the countdown restarts before the
        // request goes out, so a second quick tap is ignored once the first tick has arrived.
        tvResendCode.setOnClickListener {
            if (!isTimerRunning) {
                mCountDownTimer?.start()
                when (calledFrom) {
                    CALLED_FROM_FORGET_PASSWORD -> {
                        // The forget-password flow resends through the reset-password request,
                        // with the number passed through validatePhoneNumber first; every other
                        // origin asks for a fresh code.
                        presenter.sendResetPasswordLink(validatePhoneNumber(phoneNumber))
                    }
                    else -> {
                        presenter.sendOTP(phoneNumber, false)
                    }
                }
            }
        }
    }

    /**
     * RxBinding2 streams emit each field's current text on subscription. That lets combineLatest
     * produce a value at once, so with empty fields the button starts disabled.
     */
    @SuppressLint("CheckResult")
    private fun enableVerifyButton() {
        val edtOtp1ValidationObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(edtOtp1)
            .map {
                it.count() == 1
            }
        val edtOtp2ValidationObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(edtOtp2)
            .map {
                it.count() == 1
            }

        val edtOtp3ValidationObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(edtOtp3)
            .map {
                it.count() == 1
            }

        val edtOtp4ValidationObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(edtOtp4)
            .map {
                it.count() == 1
            }

        val edtOtp5ValidationObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(edtOtp5)
            .map {
                it.count() == 1
            }

        val edtOtp6ValidationObservable = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(edtOtp6)
            .map {
                it.count() == 1
            }
        // Emits true only while every field holds exactly one character. For example, five filled
        // fields and one empty one give false, and the button stays disabled.
        Observable.combineLatest(edtOtp1ValidationObservable, edtOtp2ValidationObservable, edtOtp3ValidationObservable,
                edtOtp4ValidationObservable, edtOtp5ValidationObservable, edtOtp6ValidationObservable,
                Function6 { anotherNameValid, otp, specialities, zipCode, number, ageInYear ->
                    return@Function6 anotherNameValid && otp && specialities && zipCode && number && ageInYear
                })
                .subscribe {
                    enableContinueButton(it)
                }.let {
                    presenter.disposables.add(it)
                }
    }


    /**
     * The drawable changes together with isEnabled so the button looks active or inactive to match
     * its state.
     */
    private fun enableContinueButton(shouldEnable: Boolean) {
        if (shouldEnable) {
            btnVerify.isEnabled = true
            btnVerify.background = ContextCompat.getDrawable(this, R.drawable.button_radius)
        } else {
            btnVerify.isEnabled = false
            btnVerify.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_disabled)
        }
    }

     /**
      * Passes the verified user to FreshChatHelper using the application context, which outlives
      * this screen.
      */
     override fun initFreshChatUser(user: User) {
        FreshChatHelper.initFreshChatUser(applicationContext, user)
    }

    /**
     * Server errors are shown the same way as other messages, in the snackbar on rlBookSession.
     */
    override fun internalServer() {
        displayMessage(string_(R.string.error_internal_server))
    }
}
