/*
 * Shows and edits the signed-in user's date of birth, email, phone number with country code, and
 * gender, pre-filled from the injected UserHolder. onCreate injects dependencies, binds this view
 * to the presenter, wires listeners and then fills the fields. The save button hands the current
 * field values and the phone-verified flag to the presenter, which answers through the View
 * callbacks below. Listeners and callbacks write selectedDate, isPhoneVerified and
 * internetConnected, and the save click reads them. When the presenter asks for phone
 * verification, an OK result from that screen re-runs initView to reload the fields.
 */
package com.dalredex.patient.ui.records.mydetail

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.convertDOBFromAPI
import com.dalredex.patient.commons.extensions.convertDOBtoDate
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.resToast
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.signupDobFormat
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.hbb20.CountryCodePicker
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.activity_my_detail.*
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class MyDetailActivity : BaseActivity(), MyDetailPresenter.View {
    override fun internalServer() {
        resToast(this,R.string.error_internal_server)
    }

    override val context: Context
        get() = this

    override fun internetNotAvailable() {
        displayMessage(string_(this,R.string.error_network))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * The stored flag decides whether a save click reaches the presenter or only shows the network
     * snackbar.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        internetConnected = isInternetConnected
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, MyDetailActivity::class.java).putExtra("KEY_BACK_ENABLE", true)
    }

    @Inject
    lateinit var presenter: MyDetailPresenter
    /**
     * Stays null if the stored date of birth is missing or fails to parse and none is picked; the
     * null is still passed to updateMyDetail.
     */
    private var selectedDate: Date? = null
    @Inject
    lateinit var userHolder: UserHolder
    private var internetConnected = true
    /**
     * initView sets this from the stored flag, and the phone text watcher overwrites it on every
     * edit.
     */
    private var isPhoneVerified = true
    /**
     * Request code used when starting phone verification; onActivityResult matches on it.
     */
    private val REQ_VERIFY_CODE = 7


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as AppApplication).component.inject(this)
        presenter.injectView(this)

        // Listeners are registered before initView, so text written into the phone field while
        // pre-filling also passes through the watcher.
        handleViewClicks()
        initView()
    }

    private fun initView() {
        initGender()
        try {
            // The !! throws when no date of birth is stored; the catch absorbs that and any parse
            // failure, leaving selectedDate null.
            selectedDate = userHolder.getUserDob()!!.convertDOBFromAPI().convertDOBtoDate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The field is only filled when a non-empty date of birth is stored.
        if (userHolder.getUserDob().isNullOrEmpty().not())
            etMyDetailDOB.setText(userHolder.getUserDob()!!.convertDOBFromAPI())
        etMyDetailEmail.setText(userHolder.getUseremail())

        ccpMD.selectCountryFromNetworkAndSimInfo()
        ccpMD.registerCarrierNumberEditText(etMyDetailPhone)
        ccpMD.setFullNumber(userHolder.getUserPhone() ?: "")

        // Initial verified state comes from the stored flag; the phone watcher may change it
        // afterwards.
        if (userHolder.getUserPhoneVerified()) {
            txtIsVerified.visible()
            isPhoneVerified = true
        } else {
            txtIsVerified.gone()
            isPhoneVerified = false
        }

    }

    private fun initGender() {
        val rbMale: RadioButton = findViewById(R.id.rbMdMale)
        val rbFemale: RadioButton = findViewById(R.id.rbMdFemale)
        // capitalize only raises the first letter, so "female" and "Female" select Female, while
        // "FEMALE", null or any other value selects Male.
        when (userHolder.getUserGender()?.capitalize()) {
            "Female" -> {
                rbFemale.isChecked = true
            }
            else -> {
                rbMale.isChecked = true
            }
        }
        val customFont = Typeface.createFromAsset(assets, "fonts/gotham_book.otf")
        rbMale.typeface = customFont
        rbFemale.typeface = customFont
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_detail
    }

    private fun handleViewClicks() {
        etMyDetailDOB.setOnClickListener {
            hideKeyboard(this, currentFocus)
            datePicker()
        }

        etMyDetailPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val newPhoneNum = s.toString()
                // Builds the full number from the picker's code and the typed digits without
                // spaces, e.g. "+44" and "7700 900" give "+447700900". Only an exact match with
                // the stored phone, while the stored flag is true, keeps the Save label and the
                // verified state. Any other number switches the button to the verify text and
                // clears the flag.
                if (userHolder.getUserPhone() == (ccpMD.selectedCountryCodeWithPlus + newPhoneNum.replace(" ", "")) && userHolder.getUserPhoneVerified()) {
                    btnSave.text = string_(this@MyDetailActivity,R.string.save_text)
                    txtIsVerified.visible()
                    isPhoneVerified = true
                } else {
                    btnSave.text = string_(this@MyDetailActivity,R.string.text_btn_verify)
                    txtIsVerified.gone()
                    isPhoneVerified = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        RxView.clicks(btnSave)
                // Ignore clicks that follow the previous one within one second
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe { _ ->
                    hideKeyboard(this, currentFocus)
                    if (internetConnected) {
                        // The local number is trimmed and has its spaces removed, and the gender
                        // is the checked radio button's label in lower case.
                        presenter.updateMyDetail(selectedDate, etMyDetailEmail.text.toString(), ccpMD.selectedCountryCodeWithPlus.trim(), etMyDetailPhone.text.toString().trim().replace(" ", ""),
                                findViewById<RadioButton>(rgMdGender.checkedRadioButtonId).text.toString().toLowerCase(),
                                isPhoneVerified)
                    } else {
                        setSnackBar(lvMyDetail, string_(this,R.string.error_network))
                    }
                }
    }

    override fun displayMessage(message: String) {
        charToast(this,message)
    }

    fun datePicker() {
        try {
            val cal = Calendar.getInstance()
            // Text already in the field seeds the dialog's starting date; an empty field starts it
            // at today.
            if (etMyDetailDOB.text.toString().isEmpty().not()) {
                cal.time = etMyDetailDOB.text.toString().convertDOBtoDate()
            }
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val date = cal.get(Calendar.DATE)

            // A picked date goes through showSelectedDate, which updates both selectedDate and the
            // field.
            val datePickerDialog = DatePickerDialog(this, R.style.DialogTheme,DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                cal.set(year, month, dayOfMonth)
                showSelectedDate(cal.time)
            }, year, month, date)

            //set dob range
            val currentDob = Calendar.getInstance()
            // Only the year is shifted. If the current year is Y, the picker allows today's month
            // and day from Y-168 up to Y-18.
            currentDob.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 168)
            datePickerDialog.datePicker.minDate = currentDob.timeInMillis

            val currentDobMax = Calendar.getInstance()
            currentDobMax.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 18)
            datePickerDialog.datePicker.maxDate = currentDobMax.timeInMillis

            datePickerDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This is also the presenter's callback, so both the picker and the presenter keep the field
     * and selectedDate in step.
     */
    override fun showSelectedDate(date: Date) {
        selectedDate = date
        etMyDetailDOB.setText(date.signupDobFormat())
    }

    override fun mandatoryDetailsEmpty() {
        setSnackBar(lvMyDetail, string_(this,R.string.error_mandatory_details_empty))
    }

    override fun incorrectPhoneLength() {
        setSnackBar(lvMyDetail, string_(this,R.string.error_invalid_phone_number))
    }

    override fun invalidEmail() {
        setSnackBar(lvMyDetail, string_(this,R.string.error_invalid_email))
    }

    override fun internalError() {
        setSnackBar(lvMyDetail, string_(this,R.string.error_app_internal))
    }

    override fun intentToPhoneVerification(phone: String) {
        // The number is sent with the picker's country code in front. The !! throws if no token is
        // stored.
        startActivityForResult(VerifyPhoneActivity.newIntent(this, ccpMD.selectedCountryCodeWithPlus + phone, userHolder.getToken()!!, "CalledFromMyDetail"), REQ_VERIFY_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result reloads the fields from UserHolder; a cancelled verification leaves
        // the edited values in place.
        if (requestCode == REQ_VERIFY_CODE && resultCode == Activity.RESULT_OK) {
            initView()
        }
    }

    override fun intentToEditProfile() {
        // Reports success to the calling screen and closes this one.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
