/*
 * Drives the sign-up form. It collects personal, contact, date-of-birth, gender, security-question
 * and address fields, and prefills some of them from Facebook, Google, a stored date of birth or a
 * JSON subscription extra. When the sign-up button is tapped, it hands everything to
 * PersonalDetailsPresenter.registerUser. The presenter answers through the View callbacks:
 * snackbars for validation failures, a bottom sheet of addresses for a postcode lookup, a sign-in
 * prompt when details already exist, and phone verification on success. Partial-form analytics go
 * out from onStop and on reported failures, until a sign-up succeeds.
 */
package com.dalredex.patient.ui.auth.personaldetails

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.convertDOBFromHolder
import com.dalredex.patient.commons.extensions.convertDOBtoDate
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.resToast
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.signupDobFormat
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.addressmanager.SelectAddressAdapter
import com.dalredex.patient.ui.addressmanager.model.IdealPostCodeAddressModel
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.auth.model.User
import com.dalredex.patient.ui.auth.personaldetails.model.FBSignUpResponseModel
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.helper.CustomTypefaceSpanHelper
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.notification.model.CorporateUserDetail
import com.dalredex.patient.ui.questionnaire.WebViewDialog
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.rollbar.android.Rollbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.activity_personal_detail.*
import kotlinx.android.synthetic.main.dialog_cancel_appointment.view.cancelAppointHeader
import kotlinx.android.synthetic.main.dialog_cancel_appointment.view.cancelAppointInfo
import kotlinx.android.synthetic.main.dialog_cancel_appointment.view.cancelAppointNo
import kotlinx.android.synthetic.main.dialog_cancel_appointment.view.cancelAppointYes
import kotlinx.android.synthetic.main.dialog_info.view.btnOk
import kotlinx.android.synthetic.main.dialog_info.view.tvConfirmMessage
import kotlinx.android.synthetic.main.dialog_select_address.view.btnCloseBottomSheet
import kotlinx.android.synthetic.main.dialog_select_gender.view.btnCancel
import kotlinx.android.synthetic.main.dialog_select_gender.view.btnSelect
import kotlinx.android.synthetic.main.dialog_select_gender.view.rgSelectGender
import kotlinx.android.synthetic.main.dialog_select_security_que.view.rgSelectQue

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class PersonalDetailsActivity : BaseActivity(), PersonalDetailsPresenter.View,
    SelectAddressAdapter.SelectedAddressInterface {

    companion object {
        /**
         * Request code sent with the Google sign-in intent. onActivityResult matches it again to
         * route the result to handleSignInResult.
         */
        const val GOOGLE_RC_SIGN_IN = 2001
        const val IS_DOC_UPLOADED = "IsUploaded"
        const val IS_FROM_MY_RECORDS = "FromRecords"
        const val IS_FROM_BRANCH = "FromBranch"
        const val IS_FROM_SUBSCRIPTION = "FromSubscription"
        /**
         * EMAIL and PUBLIC_PROFILE are the read permissions that setupFBLogin requests on the
         * Facebook button.
         */
        const val PUBLIC_PROFILE = "public_profile"
        const val EMAIL = "email"
        /**
         * KEY_BACK_ENABLE is always true. CalledFrom is read back in onCreate and decides whether
         * leaving asks for confirmation. It is also passed on to the sign-in and
         * phone-verification screens.
         */
        fun newIntent(context: Context, calledFrom: String): Intent =
            Intent(context, PersonalDetailsActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra("CalledFrom", calledFrom)
    }

    /**
     * Set by the inject call in onCreate, before injectView and handleClickEvents use it.
     */
    @Inject
    lateinit var presenter: PersonalDetailsPresenter
    @Inject
    lateinit var userHolder: UserHolder
    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * A new sheet is created for each lookup result in setIdealPostCodeResponse. saveAddress
     * dismisses it, so saveAddress depends on a sheet having been shown first.
     */
    private lateinit var mBottomSheetDialog: BottomSheetDialog
    var mAnalytics: Analytics? = null
    /**
     * Created in setupFBLogin. onActivityResult feeds every result to it so the Facebook button's
     * callback can fire.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Holds the radio button from the last confirmed dialog. Only its id is reused, to pre-check
     * the same option when the dialog is inflated again; selectedQue works the same way for the
     * question dialog.
     */
    private var selectedGender: RadioButton? = null
    private var selectedQue: RadioButton? = null
    /**
     * Parsed birth date sent to registerUser next to the displayed text. The date picker or the
     * stored userDob sets it, and it stays null until then.
     */
    private var selectedDate: Date? = null
    /**
     * Postcode last written in from a chosen address. The postcode stream compares the box against
     * it to skip exactly one lookup, then clears it.
     */
    private var postCodestr: String? = null
    /**
     * isClickedOnSignUp and isCalledSignUpApi are reported by signUpAnalytics and reset after each
     * report, so each event covers only attempts since the last one. Once isSuccessOfSignUpApi is
     * true, no further reports are sent.
     */
    private var isClickedOnSignUp = false
    private var isCalledSignUpApi = false
    private var isSuccessOfSignUpApi = false
    /**
     * Passed unchanged to registerUser. Tapping llCareFirst sets it to this same value, and
     * tapping llPriory leaves it alone.
     */
    private var corporateSelected = 65
    /**
     * Stays null unless handleSubscriptionFlow reads uniqLink from the BranchIoParams extra.
     */
    private var corpEmpToken: String? = null
    /**
     * Assumed connected until handleInternetAccess says otherwise. Sign-up and the terms dialog
     * check it before doing anything.
     */
    private var internetConnected = true
    private var calledFrom: String? = ""

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        internetConnected = isInternetConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        mAnalytics = Analytics(this)
        // This can be null when the activity is started without newIntent; cancelAppointment then
        // just finishes.
        calledFrom = intent.getStringExtra("CalledFrom")

        tvTitle.visibility = View.GONE

        window.statusBarColor = Color.WHITE
        etSignUpPassword.transformationMethod = PasswordTransformationMethod()
        // Both sign-in clients are built before handleClickEvents wires up the buttons that start
        // them.
        setupFBLogin()
        setupGoogleLogin()
        handleClickEvents()
        termsConditionTextSetup()
        // Only when the extra is present: the JSON fills and locks name and email and hides the
        // social login row.
        if (intent.hasExtra("BranchIoParams")) {
            handleSubscriptionFlow(intent.getStringExtra("BranchIoParams"))
        }

        etSignUpPassword.transformationMethod = PasswordTransformationMethod()
        val customFont =
            Typeface.createFromAsset(context.assets, "fonts/poppins_regular.ttf")
        inputSignUpPassword.typeface = customFont

    }

    /**
     * Each stop sends a partial-form report, whether the app goes to the background or another
     * screen opens. The report is skipped once sign-up has succeeded or when no checked field
     * holds input.
     */
    override fun onStop() {
        signUpAnalytics(null)
        super.onStop()
    }

    /**
     * The toolbar Up button takes the same exit path as Back.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == android.R.id.home) {
                cancelAppointment()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so Back never closes the screen directly; cancelAppointment decides.
     */
    override fun onBackPressed() {
        cancelAppointment()
    }


    /**
     * When CalledFrom is "FromAppointment", leaving needs confirmation. Yes starts HomeActivity in
     * a cleared task, dropping the whole back stack; No only closes the dialog. Any other caller
     * hides the keyboard and finishes at once.
     */
    private fun cancelAppointment() {
        if (calledFrom == "FromAppointment") {
            val cancelAppointmentDialogOperator: View =
                View.inflate(this, R.layout.dialog_cancel_appointment, null)
            val cancelAppointmentDialog: AlertDialog =
                AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
            cancelAppointmentDialog.setView(cancelAppointmentDialogOperator)
            cancelAppointmentDialogOperator.cancelAppointNo.setOnClickListener {
                cancelAppointmentDialog.dismiss()
            }
            cancelAppointmentDialogOperator.cancelAppointYes.setOnClickListener {
                cancelAppointmentDialog.dismiss()
                val intent = HomeActivity.newIntent(this)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
            cancelAppointmentDialog.show()
        } else {
            hideKeyboard(this, currentFocus)
            finish()
        }
    }

    /**
     * Presenter hook that passes a failure message straight into an analytics report as
     * fail_reason.
     */
    override fun captureFailedReason(message: String) {
        signUpAnalytics(message)
    }

    /**
     * Marks that the presenter got as far as the sign-up request, which is reported as
     * is_sign_up_api_called.
     */
    override fun signUpApiCalled() {
        isCalledSignUpApi = true
    }

    /**
     * Sends one sign_up_fill_up event with a yes/no flag per field. It only fires when sign-up has
     * not succeeded and at least one of these holds input: email, password, names, phone, date or
     * the terms box. Example: if only a first name was typed when the screen stops,
     * is_entered_firstname is yes, every other flag is no, and there are no user_email,
     * user_mobile_no or fail_reason keys.
     */
    private fun signUpAnalytics(failedReason: String?) {
        if (!isSuccessOfSignUpApi && (etSignUpEmail.text.toString().isNotEmpty() ||
                    etSignUpPassword.text.toString().isNotEmpty() ||
                    etSignUpFirstName.text.toString().isNotEmpty() ||
                    etSignUpLastName.text.toString().isNotEmpty() ||
                    etSignUpPhone.text.trim().isNotEmpty() ||
                    selectedDate != null ||
                    chkTermsCondition.isChecked)
        ) {
            mAnalytics?.run {
                val props: Bundle = Bundle().apply {
                    putString(
                        "is_entered_firstname",
                        if (etSignUpFirstName.text.toString().isNotEmpty()) "yes" else "no"
                    )
                    putString(
                        "is_entered_lastname",
                        if (etSignUpLastName.text.toString().isNotEmpty()) "yes" else "no"
                    )
                    putString(
                        "is_entered_email",
                        if (etSignUpEmail.text.toString().isNotEmpty()) "yes" else "no"
                    )
                    putString(
                        "is_entered_password",
                        if (etSignUpPassword.text.toString().isNotEmpty()) "yes" else "no"
                    )
                    putString(
                        "is_entered_phone_no",
                        if (etSignUpPhone.text.trim().isNotEmpty()) "yes" else "no"
                    )
                    putString("is_selected_dob", if (selectedDate != null) "yes" else "no")
                    putString(
                        "is_entered_security_ans",
                        if (etSignUpSecurityAns.text.toString().isNotEmpty()) "yes" else "no"
                    )
                    putString(
                        "is_selected_terms_condition",
                        if (chkTermsCondition.isChecked) "yes" else "no"
                    )
                    putString(
                        "is_tapped_on_sign_up_btn",
                        if (isClickedOnSignUp) "yes" else "no"
                    )
                    putString("is_sign_up_api_called", if (isCalledSignUpApi) "yes" else "no")
                    // The picker's country code is joined directly to the trimmed digits, with no
                    // separator.
                    if (etSignUpPhone.text.trim().toString().isNotEmpty()) {
                        putString(
                            "user_mobile_no",
                            ccp.selectedCountryCodeWithPlus.trim() + etSignUpPhone.text.trim()
                                .toString()
                        )
                    }
                    if (etSignUpEmail.text.toString().isNotEmpty()) {
                        putString("user_email", etSignUpEmail.text.toString())
                    }
                    failedReason?.let {
                        putString("fail_reason", failedReason)
                    }
                }
                captureEvent("sign_up_fill_up", props)
            }
            // Reset after each report so the next one only counts new taps and API calls.
            isClickedOnSignUp = false
            isCalledSignUpApi = false
        }
    }

    /**
     * Styles the terms checkbox text by fixed character offsets. Characters 0 to 9 get the regular
     * face. From 13 to the end, the text gets the medium face, an underline, dark grey colour and
     * a tap that opens the terms. The string resource must be at least 13 characters long, because
     * setSpan throws for out-of-range positions.
     */
    private fun termsConditionTextSetup() {
        val customFont =
            Typeface.createFromAsset(assets, "fonts/poppins_medium.ttf")
        val customFontBold: TypefaceSpan =
            CustomTypefaceSpanHelper("TitleTextStyle", customFont)
        val customFontRegular = Typeface.createFromAsset(context.assets, "fonts/poppins_regular.ttf")
        val customFontRegularBold: TypefaceSpan =
            CustomTypefaceSpanHelper("customTextStyle", customFontRegular)

        inputSignUpPassword.typeface = customFontRegular
        val termsConditionClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                callTermsCondition()
            }
        }
        val termsCondition = chkTermsCondition.text
        val spannableString = SpannableString(termsCondition)
        // Without LinkMovementMethod, the ClickableSpan would never receive taps.
        chkTermsCondition.movementMethod = LinkMovementMethod.getInstance()

        spannableString.setSpan(customFontRegularBold, 0, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(customFontBold, 13, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(termsConditionClick, 13, spannableString.length, 0);
        spannableString.setSpan(UnderlineSpan(), 13, spannableString.length, 0)
        val symbolColor = color_(this, R.color.dark_grey)
        spannableString.setSpan(ForegroundColorSpan(symbolColor), 13, spannableString.length, 0)
        chkTermsCondition.text = spannableString

    }

    /**
     * Builds the info dialog message with two clickable ranges at fixed offsets, both underlined
     * in the theme colour. Characters 178 to 193 start a dial intent with a fixed number, and 201
     * to the end open a fixed web page. The resource text must be longer than 201 characters, or
     * setSpan throws.
     */
    private fun prioryAlertText(tvPriory: TextView) {
        val customFontRegular = Typeface.createFromAsset(context.assets, "fonts/poppins_regular.ttf")
        inputSignUpPassword.typeface = customFontRegular

        val priorySignupText = string_(this, R.string.priory_signup_dialog_text)
        val spannableString = SpannableString(priorySignupText)
        tvPriory.movementMethod = LinkMovementMethod.getInstance()
        val colorPurple = color_(this, R.color.themecolor)

        // pos 1 dials the phone number, pos 2 opens the enquiry page
        class myClickableSpan(var pos: Int) : ClickableSpan() {

            // Any pos other than 1 or 2 does nothing.
            override fun onClick(widget: View) {

                if (pos == 1) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    val callIntent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "08000000000", null))
                    startActivity(callIntent)
                } else if (pos == 2) {
                    val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://enquiry.example/make-an-enquiry"))
                    startActivity(urlIntent)
                }
            }
        }

        spannableString.setSpan(myClickableSpan(1), 178, 193, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), 178, 193, 0)
        spannableString.setSpan(ForegroundColorSpan(colorPurple), 178, 193, 0)

        spannableString.setSpan(myClickableSpan(2), 201, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), 201, spannableString.length, 0)
        spannableString.setSpan(ForegroundColorSpan(colorPurple), 201, spannableString.length, 0)


        tvPriory.text = spannableString
    }

    /**
     * Works only with a connection. It logs read_terms_and_condition, then shows the terms
     * document in a WebViewDialog tagged TermsConditionDialog. An existing dialog with that tag is
     * removed in the same transaction, so repeated taps leave a single copy. addToBackStack lets
     * Back pop it.
     */
    fun callTermsCondition() {
        if (internetConnected) { // Check Internet Connection
            analyticsForTermsCondition()
            val ft = fragmentManager.beginTransaction()
            val prev = fragmentManager.findFragmentByTag("TermsConditionDialog")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            val dialogFragment =
                WebViewDialog.newIntentForUrl("https://docs.example/static_files/policies/terms_and_conditions.pdf")
            dialogFragment.show(ft, "TermsConditionDialog")
        } else {
            internetNotAvailable()
        }
    }

    private fun analyticsForTermsCondition() {
        mAnalytics?.run {
            val props: Bundle = Bundle().apply {
                putString("is_readed", "yes")
            }
            captureEvent("read_terms_and_condition", props)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the presenter's subscriptions, including the postcode stream that
        // handleClickEvents adds.
        presenter.safeDispose()
    }

    override fun getLayoutResId(): Int = R.layout.activity_personal_detail

    override val context: Context get() = this

    /**
     * The date picker's listener calls this. It stores the parsed date for registerUser and shows
     * it formatted by signupDobFormat.
     */
    override fun showSelectedDate(date: Date) {
        selectedDate = date
        etPersonalDOB.setText(signupDobFormat(date))
    }

    override fun signUpSuccess(user: User) {
        // Success is marked before finish. The onStop that finish triggers therefore sends no
        // partial-form report.
        isSuccessOfSignUpApi = true
        val bundle = Bundle()
        mAnalytics?.captureEvent("upload_id_proof_while_signup", bundle)
        startActivity(
            VerifyPhoneActivity.newIntent(
                this@PersonalDetailsActivity,
                user,
                "CalledFromSignUp",
                true
            )
                .putExtra("CalledFrom", calledFrom)
        )
        finish()
    }

    /**
     * Each validation callback from here on shows one message in a snackbar on the root layout.
     */
    override fun mandatoryDetailsEmpty() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_mandatory_details_empty))
    }

    override fun displayEmpty(message: Int) {
        setSnackBar(rlPersonalDetails, string_(this, message))
    }

    override fun mandatoryGpsSurgery() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_select_gps_surgery))
    }

    override fun mandatoryTermsCondition() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_mandatory_terms_checked))
    }

    override fun mandatoryNhsInfo() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_mandatory_nhs))
    }

    override fun mandatoryGeoLocation() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_mandatory_location))
    }

    override fun displayError(message: String) {
        setSnackBar(rlPersonalDetails, message)
    }

    override fun internalError() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_app_internal))
    }

    override fun incorrectPhoneLength() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_invalid_phone_number))
    }

    override fun invalidEmail() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_invalid_email))
    }

    override fun shortPassword() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_password_short))
    }

    override fun internetNotAvailable() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_network))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.run { visibility = if (isShow) View.VISIBLE else View.GONE }
    }

    /**
     * Besides the message, it clears town, both address lines and postCodestr, so a failed lookup
     * leaves no stale address behind.
     */
    override fun showEmptyDataView(isShow: Boolean, message: String) {
        setSnackBar(rlPersonalDetails, message)
        clearData()
    }

    override fun mandatoryAddressLine1() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_mandatory_address_line_one))
    }

    override fun mandatoryTown() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_mandatory_address_city))
    }

    override fun mandatoryPinCode() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_mandatory_address_pincode))
    }

    override fun showAddressSelection(isShow: Boolean) {

    }

    /**
     * Wires up every input on the form. The postcode stream waits 500 ms after the last change. On
     * the main thread it clears the address fields when the box is empty and drops blank text.
     * Then it either skips one lookup or asks the presenter for addresses.
     */
    private fun handleClickEvents() {
        val postCodesubs =
            RxTextView.textChanges(etSearchPostCode)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEach {
                    // Runs for every debounced emission, including the first one RxTextView sends
                    // on subscribe, so an empty box keeps the address fields blank.
                    if (etSearchPostCode.text.toString().isEmpty()) {
                        clearData()
                    }
                }
                .observeOn(Schedulers.computation())
                .filter { str -> str.trim().isNotEmpty() }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Skip the lookup once when the text was filled in from a selected address
                    postCodestr?.let { str ->
                        if (str == etSearchPostCode.text.toString()) {
                            // Example: choosing an address with postcode AB1 2CD sets postCodestr
                            // and writes AB1 2CD into the box. That emission matches, so
                            // postCodestr is cleared and no lookup runs, which keeps the bottom
                            // sheet from reopening. Any later edit no longer matches.
                            postCodestr = null
                            return@map
                        }
                    }
                    if (etSearchPostCode.text.toString().isNotBlank()) {
                        // Cleared before each lookup so an old value cannot suppress a later one.
                        postCodestr = null
                        presenter.getAddressFromPostCode(etSearchPostCode.text.toString())
                    }
                }
                .subscribe()
        // Tied to the presenter so safeDispose in onDestroy stops it.
        presenter.disposables += postCodesubs
        // A stored date of birth fills both the parsed date and the visible text. The pattern
        // quotes Z as a literal, so the timestamp is read in the device's default time zone.
        if (!userHolder.userDob.isNullOrBlank()) {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            selectedDate = format.parse(userHolder.userDob!!)
            etPersonalDOB.setText(convertDOBFromHolder(userHolder.userDob!!))
        }
        // Presets the country code picker from network and SIM information.
        ccp.selectCountryFromNetworkAndSimInfo()
        tvSignIn.setOnClickListener {
            startActivity(SigninActivity.newIntent(this))
            finish()
        }
        etSignUpGender.setOnClickListener {
            showGenderPicker()
        }
        etSignUpSecurityQue.setOnClickListener {
            showQuestionPicker()
        }
        // Tapping llPriory only shows the info dialog. It changes neither the radio buttons nor
        // corporateSelected.
        llPriory.setOnClickListener {
            showAlert()
        }
        llCareFirst.setOnClickListener {
            radioPriory.isChecked = false
            radioCareFirst.isChecked = true
            corporateSelected = 65
        }
        // throttleFirst ignores taps within one second of the first, so a double tap cannot send
        // two registrations. Every text field is trimmed first, so a value of only spaces arrives
        // empty.
        RxView.clicks(btnSignUp)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                hideKeyboard(this, currentFocus)
                if (internetConnected) {// Check Internet Connection
                    // Set before the call, so a report sent while the request is pending still
                    // records the tap.
                    isClickedOnSignUp = true
                    presenter.registerUser(
                        etAddressLineOne.text.toString().trim(),
                        etAddressLineTwo.text.toString().trim(),
                        etTownCity.text.toString().trim(),
                        etSearchPostCode.text.toString().trim(),
                        etSignUpEmail.text.toString().trim(),
                        etSignUpPassword.text.toString().trim(),
                        etSignUpCnfPassword.text.toString().trim(),
                        etSignUpFirstName.text.toString().trim(),
                        etSignUpLastName.text.toString().trim(),
                        ccp.selectedCountryCodeWithPlus.trim(),
                        etSignUpPhone.text.toString().trim(),
                        etPersonalDOB.text.toString().trim(),
                        selectedDate,
                        etSignUpGender.text.toString().trim(),
                        etSignUpSecurityQue.text.toString().trim(),
                        etSignUpSecurityAns.text.toString().trim(),
                        chkTermsCondition.isChecked,
                        corporateSelected,
                        corpEmpToken
                    )
                } else {
                    setSnackBar(rlPersonalDetails, string_(this, R.string.error_network))
                }
            }
        // Both focus and click open the picker, because the first tap on an unfocused field only
        // moves focus and fires no click.
        etPersonalDOB.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                hideKeyboard(this, currentFocus)
                datePicker()
            }
        }
        etPersonalDOB.setOnClickListener {
            hideKeyboard(this, currentFocus)
            datePicker()
        }

        RxView.clicks(llFBConnect)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                // Forwards the tap to fb_login_button, so the callback registered in setupFBLogin
                // handles the result.
                fb_login_button.performClick()
            }
        RxView.clicks(llGoogleConnect)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                // Uses the client built in setupGoogleLogin. The result comes back through
                // onActivityResult under GOOGLE_RC_SIGN_IN.
                startActivityForResult(mGoogleSignInClient.signInIntent, GOOGLE_RC_SIGN_IN)
            }
    }

    /**
     * The dialog cannot be cancelled, so only the OK button closes it. prioryAlertText styles its
     * message.
     */
    private fun showAlert() {
        val alertDialog: View = View.inflate(this, R.layout.dialog_info, null)
        val alertDialogBox: AlertDialog =
            AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        alertDialogBox.setView(alertDialog)
        alertDialog.btnOk.setOnClickListener {
            alertDialogBox.dismiss()
        }
        alertDialog.tvConfirmMessage.run {
            prioryAlertText(this)
        }
        alertDialogBox.setCanceledOnTouchOutside(false)
        alertDialogBox.setCancelable(false)
        alertDialogBox.show()
    }

    /**
     * postCodestr becomes an empty string rather than null. An empty value never equals a
     * non-blank postcode, so the next lookup still runs.
     */
    private fun clearData() {
        etTownCity.setText("")
        postCodestr = ""
        etAddressLineOne.setText("")
        etAddressLineTwo.setText("")
    }

    /**
     * A choice is saved only when a radio button is checked. With none checked,
     * checkedRadioButtonId is -1, findViewById returns null and the dialog stays open. The
     * previous choice is restored by id, which works because every dialog inflates the same
     * layout.
     */
    private fun showGenderPicker() {
        val selectGenderDialogOperator: View =
            View.inflate(this, R.layout.dialog_select_gender, null)
        val selectGenderDialog: AlertDialog =
            AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        selectGenderDialog.setView(selectGenderDialogOperator)
        val radioSelectGp = selectGenderDialogOperator.rgSelectGender
        selectedGender?.let { rb -> radioSelectGp.check(rb.id) }
        selectGenderDialogOperator.btnCancel.setOnClickListener {
            selectGenderDialog.dismiss()
        }
        selectGenderDialogOperator.btnSelect.setOnClickListener {
            val radioButton =
                radioSelectGp.findViewById<RadioButton>(radioSelectGp.checkedRadioButtonId)
            radioButton?.let { rb ->
                selectedGender = rb
                etSignUpGender.setText(rb.text.toString())
                selectGenderDialog.dismiss()
            }
        }
        selectGenderDialog.show()
    }

    /**
     * Same flow as showGenderPicker for the security question. btnCancel and btnSelect are looked
     * up by id, so the question layout must define those ids too.
     */
    private fun showQuestionPicker() {
        val selectQuesDialogOperator: View =
            View.inflate(this, R.layout.dialog_select_security_que, null)
        val selectQuesDialog: AlertDialog =
            AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        selectQuesDialog.setView(selectQuesDialogOperator)
        val radioSelectQue = selectQuesDialogOperator.rgSelectQue
        selectedQue?.let { rb -> radioSelectQue.check(rb.id) }
        selectQuesDialogOperator.btnCancel.setOnClickListener {
            selectQuesDialog.dismiss()
        }
        selectQuesDialogOperator.btnSelect.setOnClickListener {
            val radioButton =
                radioSelectQue.findViewById<RadioButton>(radioSelectQue.checkedRadioButtonId)
            radioButton?.let { rb ->
                selectedQue = rb
                etSignUpSecurityQue.setText(rb.text.toString())
                selectQuesDialog.dismiss()
            }
        }
        selectQuesDialog.show()
    }

    /**
     * Opens at the date already in the field, or today if it is empty. Selectable dates run from
     * 168 years before today to the same day 18 years before today, so any chosen birth date is at
     * least 18 years back. Any exception while building the dialog is printed and no picker
     * appears.
     */
    private fun datePicker() {
        try {
            val c = Calendar.getInstance()
            if (etPersonalDOB.text.toString().isNotEmpty()) {
                c.time = convertDOBtoDate(etPersonalDOB.text.toString())
            }
            val year: Int = c.get(Calendar.YEAR)
            val month: Int = c.get(Calendar.MONTH)
            val day: Int = c.get(Calendar.DAY_OF_MONTH)

            val dpd = DatePickerDialog(
                this,
                R.style.DialogTheme,
                DatePickerDialog.OnDateSetListener { _, y, m, d ->
                    c.set(y, m, d)
                    showSelectedDate(c.time)
                }, year, month, day
            )
            var calMin = Calendar.getInstance()
            calMin.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 168)
            dpd.datePicker.minDate = calMin.timeInMillis

            var cal = Calendar.getInstance()
            cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 18)
            dpd.datePicker.maxDate = cal.timeInMillis
            dpd.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Facebook results arrive through callbackManager, which onActivityResult feeds. On success
     * the LoginResult goes to presenter.fbSignUp. A cancel is ignored. An error is reported to
     * Rollbar and shown as a toast.
     */
    private fun setupFBLogin() {
        callbackManager = CallbackManager.Factory.create()
        fb_login_button.setReadPermissions(listOf(EMAIL, PUBLIC_PROFILE))
        fb_login_button.registerCallback(callbackManager!!, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                presenter.fbSignUp(loginResult)
            }

            override fun onCancel() {}

            override fun onError(error: FacebookException?) {
                Rollbar.reportException(error, "Critical", error?.localizedMessage);
                resToast(this@PersonalDetailsActivity, R.string.fb_login_error)
            }
        })
    }

    /**
     * Builds a client that requests profile and email. A NoSuchMethodError is caught and printed,
     * and mGoogleSignInClient then stays unset.
     */
    private fun setupGoogleLogin() {
        try {
            val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .build()
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        } catch (s: NoSuchMethodError) {
            s.printStackTrace()
        }
    }

    override fun onFBSignUpSuccess(verificationSuccessResponse: FBSignUpResponseModel) {
        // Logs out of Facebook at once, so only the returned details are used and the next connect
        // starts a fresh login. Only a non-blank email, first name or last name overwrites its
        // field; anything else the user typed stays.
        LoginManager.getInstance().logOut()
        if (!verificationSuccessResponse.email.isNullOrBlank())
            etSignUpEmail.setText(verificationSuccessResponse.email)
        if (!verificationSuccessResponse.fname.isNullOrBlank())
            etSignUpFirstName.setText(verificationSuccessResponse.fname)
        if (!verificationSuccessResponse.lname.isNullOrBlank())
            etSignUpLastName.setText(verificationSuccessResponse.lname)
    }

    /**
     * Reuses the cancel-appointment layout with its texts replaced. OK opens sign-in with
     * CalledFrom and leaves this screen open; Cancel just closes the dialog.
     */
    override fun provideLoginPopup() {
        val cancelLoginDialogOperator: View =
            View.inflate(this, R.layout.dialog_cancel_appointment, null)
        val loginDialog: AlertDialog =
            AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        loginDialog.setView(cancelLoginDialogOperator)
        cancelLoginDialogOperator.cancelAppointHeader.setText(
            string_(
                this,
                R.string.details_already_exist
            )
        )
        cancelLoginDialogOperator.cancelAppointInfo.setText(
            string_(
                this,
                R.string.details_already_exist_info
            )
        )
        cancelLoginDialogOperator.cancelAppointNo.setText(string_(this, R.string.cancel_text))
        cancelLoginDialogOperator.cancelAppointYes.setText(string_(this, R.string.ok_text))
        cancelLoginDialogOperator.cancelAppointNo.setOnClickListener {
            loginDialog.dismiss()
        }
        cancelLoginDialogOperator.cancelAppointYes.setOnClickListener {
            startActivity(SigninActivity.newIntent(this).putExtra("CalledFrom", calledFrom))
            loginDialog.dismiss()
        }
        loginDialog.show()
    }

    override fun passwordsNotMatch() {
        setSnackBar(rlPersonalDetails, string_(this, R.string.error_passwords_not_match))
    }

    /**
     * A null list shows nothing. Otherwise a new bottom sheet lists the addresses, and picking one
     * calls saveAddress through SelectAddressAdapter.SelectedAddressInterface.
     */
    override fun setIdealPostCodeResponse(addressList: List<IdealPostCodeAddressModel>?) {
        addressList?.let {
            mBottomSheetDialog = BottomSheetDialog(this)
            val sheetView = layoutInflater.inflate(R.layout.dialog_select_address, null)
            mBottomSheetDialog.setContentView(sheetView)
            val rvAddress: RecyclerView? = sheetView.findViewById(R.id.rvAddress)
            val adapter = SelectAddressAdapter(this, addressList)
            rvAddress?.layoutManager = LinearLayoutManager(this)
            rvAddress?.adapter = adapter
            sheetView?.btnCloseBottomSheet?.setOnClickListener {
                mBottomSheetDialog.dismiss()
            }
            mBottomSheetDialog.show()
        }
    }

    override fun saveAddress(address: IdealPostCodeAddressModel) {
        mBottomSheetDialog.dismiss()
        etTownCity.setText(address.postTown)
        // postCodestr must be set before setText, so the postcode stream sees this change as a
        // selection and skips the lookup.
        postCodestr = address.postCode
        etSearchPostCode.setText(address.postCode)
        etAddressLineOne.setText(address.addressLine1)
        etAddressLineTwo.setText(address.addressLine2)
    }

    /**
     * Every result goes to the Facebook callbackManager, because its login also returns here. Only
     * GOOGLE_RC_SIGN_IN results are read as Google sign-in.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (callbackManager != null) {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == GOOGLE_RC_SIGN_IN) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; the exception is
     * printed, reported to Rollbar and shown as a toast. On success, email, given name and family
     * name each replace their field only when present.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>?) {
        try {
            completedTask?.let {
                val acct = completedTask.getResult(ApiException::class.java)
                if (acct?.email != null) etSignUpEmail.setText(acct.email)
                if (acct?.givenName != null) etSignUpFirstName.setText(acct.givenName)
                if (acct?.familyName != null) etSignUpLastName.setText(acct.familyName)
            }
        } catch (e: ApiException) {
            e.printStackTrace()
            Rollbar.reportException(e, "Critical", e.localizedMessage);
            resToast(this@PersonalDetailsActivity, R.string.google_login_error)
        }
    }

    /**
     * Parses the BranchIoParams JSON into CorporateUserDetail and prefills first name, last name
     * and email. It keeps uniqLink as corpEmpToken for registerUser and hides the social login
     * row. Disabling the three fields and removing their keyListener means the keyboard cannot
     * change their text.
     */
    private fun handleSubscriptionFlow(subsString: String?) {
        val subscriptionDetailsModel: CorporateUserDetail =
            Gson().fromJson(subsString, CorporateUserDetail::class.java)

        etSignUpFirstName.setText(subscriptionDetailsModel.corporateUserDetailParams.firstName)
        etSignUpLastName.setText(subscriptionDetailsModel.corporateUserDetailParams.lastName)
        etSignUpEmail.setText(subscriptionDetailsModel.corporateUserDetailParams.email)
        corpEmpToken = subscriptionDetailsModel.corporateUserDetailParams.uniqLink

        gone(lvSocialLogin)

        etSignUpFirstName.isFocusableInTouchMode = false
        etSignUpFirstName.isClickable = false
        etSignUpFirstName.isEnabled = false
        etSignUpFirstName.keyListener = null

        etSignUpLastName.isFocusableInTouchMode = false
        etSignUpLastName.isClickable = false
        etSignUpLastName.isEnabled = false
        etSignUpLastName.keyListener = null

        etSignUpEmail.isFocusableInTouchMode = false
        etSignUpEmail.isClickable = false
        etSignUpEmail.isEnabled = false
        etSignUpEmail.keyListener = null

    }

    /**
     * Must be assigned before anything is emitted on termsSubject, because the subscriber below
     * calls it without checking.
     */
    lateinit var termsCallback: TermsCallback

    interface TermsCallback {
        fun onTermsClick()
    }

    val termsSubject: PublishSubject<Int> = PublishSubject.create<Int>()

    /**
     * Runs during construction, before onCreate. Emissions within one second of the last delivered
     * one are dropped, and the rest call termsCallback.onTermsClick on the main thread.
     */
    init {
        termsSubject.throttleFirst(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {},
                onNext = {
                    termsCallback.onTermsClick()
                }
            )
    }

}
