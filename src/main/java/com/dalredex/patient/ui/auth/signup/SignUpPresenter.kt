/*
 * Drives a sign-up screen through the View interface: it validates the registration form, builds a
 * multipart request and submits it with RxJava, looks up addresses for a postcode, and shows a
 * birth-date picker. The screen hands itself over through injectView, which must come first
 * because every method reads the lateinit view. registerUser runs registerValidations first and
 * builds and sends the form only when it passes. Results are observed on the Android main thread
 * and pushed to the view. Each subscription goes into one CompositeDisposable that safeDispose
 * releases.
 */
package com.dalredex.patient.ui.auth.signup

import android.app.DatePickerDialog
import android.content.Context

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.extensions.convertDateToDefault
import com.dalredex.patient.commons.extensions.validatePhoneNumber
import com.dalredex.patient.commons.extensions.isValidLengthOfPhoneNumber
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.commons.helper.StringConstants
import com.dalredex.patient.injections.namedqualifier.PostCodeInterceptor
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint
import com.dalredex.patient.shareddata.provider.IdealPostCodeApiError
import com.dalredex.patient.ui.addressmanager.model.IdealPostCodeAddressModel
import com.dalredex.patient.ui.auth.model.User
import com.dalredex.patient.ui.auth.model.UserResponse
import com.dalredex.patient.ui.auth.signup.model.IdProofFileModel
import com.dalredex.patient.ui.helper.AccountUtil
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import java.io.File
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

import javax.inject.Inject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.HttpException
import retrofit2.Retrofit

import timber.log.Timber

/**
 * The three dependencies are constructor-injected: api sends the registration, idealPostApi
 * performs the postcode lookup, and idealRetrofit is used only to turn lookup error bodies into
 * IdealPostCodeApiError values.
 */
class SignUpPresenter @Inject constructor(private val api: AppEndPoint,
                                          private val idealPostApi: IdealPostCodeEndPoint,
                                          @PostCodeInterceptor private val idealRetrofit: Retrofit) {

    /**
     * Calling any method before injectView throws, because this lateinit property is still unset.
     */
    private lateinit var view: View
    /**
     * Collects every subscription started here so that safeDispose can release them together.
     */
    val disposables = CompositeDisposable()
    /**
     * A password needs at least one uppercase letter, one lowercase letter, one digit and 8 or
     * more characters. For example, "Abcdefg1" matches, while "abcdefg1" fails because it has no
     * uppercase letter.
     */
    private val passwordRegex = Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9]).{8,}$")

    /**
     * This is field-injected rather than passed to the constructor. Only its oneSignalPlayerId is
     * read, when the form is built.
     */
    @Inject
    lateinit var userHolder: UserHolder

    fun injectView(view: View) {
        this.view = view
    }


    /**
     * This method is used for verifying of user and registering
     */
    fun registerUser(userEmail: String, userPassword: String, userFirstName: String, userLastName: String,
                     countryCode: String, userPhone: String,
                     gender: String, dob: Date?, securityQue: String,
                     securityAns: String, idProofList: ArrayList<IdProofFileModel>,
                     profileFile: File?, addressLine1: String, addressLine2: String,
                     addressLine3: String, town: String, pinCode: String, isTermsAccepted: Boolean) {
        //Verifying validations all fields
        if (registerValidations(userEmail = userEmail, userPassword = userPassword, userFirstName = userFirstName,
                userLastName = userLastName, userPhone = userPhone, dob = dob, securityQue = securityQue,
                securityAns = securityAns, addressLine1 = addressLine1, town = town, pinCode = pinCode,
                isTermsAccepted = isTermsAccepted)) {
            // Every path after this point turns the indicator off again: the error callback (when
            // a context is present), the status 200 branch and the failure branch.
            view.showLoadingIndicator(true)

            //Entering form data into request body
            val multipartBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
            multipartBody.addFormDataPart(ApiKeys.user_email, userEmail)
            multipartBody.addFormDataPart(ApiKeys.user_password, userPassword)
            multipartBody.addFormDataPart(ApiKeys.user_first_name, userFirstName)
            multipartBody.addFormDataPart(ApiKeys.user_last_name, userLastName)
            // The stored number is the country code followed by the validatePhoneNumber() result.
            // The length check in registerValidations ran on the raw userPhone.
            multipartBody.addFormDataPart(ApiKeys.user_phone, countryCode + userPhone.validatePhoneNumber())
            multipartBody.addFormDataPart(ApiKeys.user_gender, gender)
            // registerValidations returns true only when dob is non-null, so this assertion holds
            // here.
            multipartBody.addFormDataPart(ApiKeys.user_date_of_birth, dob!!.convertDateToDefault())
            multipartBody.addFormDataPart(ApiKeys.user_security_question, securityQue)
            multipartBody.addFormDataPart(ApiKeys.user_security_answer, securityAns)
            multipartBody.addFormDataPart(ApiKeys.user_device_type, "android")
            // A missing player id is sent as an empty field rather than being left out.
            multipartBody.addFormDataPart(ApiKeys.user_player_id, userHolder.oneSignalPlayerId ?: "")
            multipartBody.addFormDataPart(ApiKeys.user_line1, addressLine1)
            multipartBody.addFormDataPart(ApiKeys.user_line2, addressLine2)
            multipartBody.addFormDataPart(ApiKeys.user_line3, addressLine3)
            multipartBody.addFormDataPart(ApiKeys.user_town, town)
            multipartBody.addFormDataPart(ApiKeys.user_pincode, pinCode)
            if (profileFile != null) {
                // The profile image is always labelled image/png, whatever the file really is.
                multipartBody.addFormDataPart(ApiKeys.user_image, profileFile.name, RequestBody.create("image/png".toMediaTypeOrNull(), profileFile))
            }
            // This flag is passed to signUpSuccess so the view knows whether any ID document went
            // with the request.
            var isIdProofExist = false
            idProofList.forEachIndexed { index, any ->
                if (any.file != null) {
                    isIdProofExist = true
                    // Each part is keyed by its position in the list, so entries without a file
                    // leave gaps. With three entries and a null second file, only
                    // document[0][file] and document[2][file] are sent. The entry's fileStatus
                    // goes out as the part's filename.
                    multipartBody.addFormDataPart("document[$index][file]", any.fileStatus, RequestBody.create(
                            if (any.isPDF) "application/pdf".toMediaTypeOrNull() else "image/png".toMediaTypeOrNull(), any.file!!))
                }
            }
            // The view is told the call is starting once the form is complete, before the request
            // is subscribed.
            view.signUpApiCalled()

            //Making api call using rxjava with onError and onNext call back
            val registerDisposable = api.registerUser(multipartBody.build())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError =
                            {
                                it.printStackTrace()
                                if (view.getContext() != null) {
                                    // The view is touched only while getContext() is non-null. An
                                    // UnknownHostException is reported as no internet, and every
                                    // other error as an internal error.
                                    view.showLoadingIndicator(false)
                                    if (it is UnknownHostException) view.internetNotAvailable()
                                    else view.internalError()
                                }
                            },
                            onNext =
                            {
                                when (it.status) {
                                    // This branches on the status field of the parsed response
                                    // body, not on the HTTP code. HTTP failures arrive in onError.
                                    200 -> {
                                        view.showLoadingIndicator(false)

                                        //Success response
                                        val userResponse = Gson().fromJson(it.data, UserResponse::class.java)
                                        // The account is stored with the plain email and password
                                        // only after the server reports status 200.
                                        AccountUtil.addAccount(AppApplication.instance, userEmail, userPassword)
                                        view.signUpSuccess(userResponse.user, isIdProofExist)
                                    }
                                    //Failed response
                                    else -> {
                                        view.showLoadingIndicator(false)
                                        // Any non-200 status shows the server message and also
                                        // passes that same message to captureFailedReason.
                                        view.displayError(it.message)
                                        view.captureFailedReason(it.message)
                                    }
                                }
                            }
                    )
            // Adding the subscription lets safeDispose cancel a request that is still running.
            disposables.add(registerDisposable)
        }
    }

    /**
     * Calling Ideal post code endpoint using user entered postal code for getting all address
     * related to postal code
     */
    fun getAddressFromPostCode(postCode: String) {
        // The connectivity check runs before the lookup. With no connection the view is told and
        // no request is made.
        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {
            val disposable = idealPostApi.getAddressBasedOnCode(postCode, "YOUR_IDEAL_POSTCODES_API_KEY")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError =
                            {
                                if (it is HttpException) {
                                    // Only HttpException errors are parsed. The body is read
                                    // through idealRetrofit, and a response with no body leaves
                                    // error null, so nothing is shown.
                                    val error = it.response()?.let { it1 -> IdealPostCodeApiError.getError(idealRetrofit, it1) }
                                    if (error != null) {
                                        // Only status 4040 reaches the view, which hides address
                                        // selection if a context is still present. Every other
                                        // parsed status is just logged.
                                        if (error.statusCode != 4040) {
                                            Timber.d("Error message is ${it.message}")
                                        } else {
                                            if (view.getContext() != null) {
                                                view.showAddressSelection(false)
                                            }
                                        }
                                    }
                                }
                                it.printStackTrace()
                            },
                            onNext =
                            {
                                when (it.statusCode) {
                                    //Success response
                                    2000 -> {
                                        // Unlike the error path, this branch does not check for a
                                        // context before updating the view.
                                        view.showAddressSelection(true)
                                        view.setIdealPostCodeResponse(it.resultList)
                                    }
                                    //Failed response
                                    else -> {
                                        // Any other body status is only logged, so the address
                                        // selection state is left unchanged.
                                        Timber.d("Error message is ${it.message}")
                                    }
                                }
                            }
                    )
            disposables.add(disposable)
        }
    }

    /**
     * Validators for all required fields
     */
    fun registerValidations(userEmail: String, userPassword: String, userFirstName: String,
                            userLastName: String, userPhone: String,
                            dob: Date?, securityQue: String,
                            securityAns: String, addressLine1: String,
                            town: String, pinCode: String, isTermsAccepted: Boolean): Boolean {
        // An empty email and any other empty core field (or a null dob) both lead to
        // mandatoryDetailsEmpty.
        if (userEmail.isNotEmpty()) {
            if (userPassword.isNotEmpty() && userFirstName.isNotEmpty() && userLastName.isNotEmpty() && userPhone.isNotEmpty()
                    && dob != null && securityQue.isNotEmpty() && securityAns.isNotEmpty()) {
                // Checks run in a fixed order, and only the first failure is reported. With every
                // field filled but the password "password1", the view gets shortPassword even if
                // the email is also malformed. addressLine2 and addressLine3 are never checked.
                if (addressLine1.isEmpty()) {
                    view.mandatoryAddressLine1()
                } else if (town.isEmpty()) {
                    view.mandatoryTown()
                } else if (pinCode.isEmpty()) {
                    view.mandatoryPinCode()
                } else if (!passwordRegex.matcher(userPassword).matches()) {
                    view.shortPassword()
                } else if (!userPhone.isValidLengthOfPhoneNumber()) {
                    view.incorrectPhoneLength()
                } else if (!StringConstants.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                    view.invalidEmail()
                } else if (!isTermsAccepted) {
                    view.mandatoryTermsCondition()
                } else {
                    return true
                }
            } else {
                view.mandatoryDetailsEmpty()
            }
        } else {
            view.mandatoryDetailsEmpty()
        }
        // The method reaches this line only after one view error callback has fired, so a false
        // result always comes with a message.
        return false
    }

    fun datePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        // The same Calendar c supplies today's date as the starting point and then receives the
        // chosen date, which is handed to the view as a Date.
        val dpd = DatePickerDialog(view.context(), R.style.DialogTheme, DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
            c.set(selectedYear, selectedMonth, selectedDay)
            view.showSelectedDate(c.time)
        }, year, month, day)
        // Selectable birth dates range from 168 to 18 years ago
        val calMin = Calendar.getInstance()
        // calMin and calMax keep today's month, day and time and change only the year. If the
        // current year is Y, the latest selectable date is today's date in year Y minus 18.
        calMin.set(Calendar.YEAR, c.get(Calendar.YEAR) - 168)
        dpd.datePicker.minDate = calMin.timeInMillis
        val calMax = Calendar.getInstance()
        calMax.set(Calendar.YEAR, c.get(Calendar.YEAR) - 18)
        dpd.datePicker.maxDate = calMax.timeInMillis
        dpd.show()
    }

    fun safeDispose() {
        // After dispose the composite also disposes any subscription added later, so this
        // presenter should not start new calls afterwards.
        disposables.clear()
        disposables.dispose()
    }

    /**
     * getContext() may return null and is used to test whether the screen is still attached.
     * context() is non-null and is used only to build the date picker dialog.
     */
    interface View {
        fun showLoadingIndicator(isShow: Boolean)
        fun internetNotAvailable()
        fun displayError(message: String)
        fun mandatoryDetailsEmpty()
        fun captureFailedReason(message: String)
        fun getContext(): Context?
        fun incorrectPhoneLength()
        fun invalidEmail()
        fun mandatoryPinCode()
        fun mandatoryTown()
        fun mandatoryAddressLine1()
        fun mandatoryTermsCondition()
        fun context(): Context
        fun showSelectedDate(date: Date)
        fun shortPassword()
        fun signUpSuccess(user: User, idProofExist: Boolean)
        fun signUpApiCalled()
        fun setIdealPostCodeResponse(addressList: List<IdealPostCodeAddressModel>)
        fun showAddressSelection(isShow: Boolean)
        fun internalError()
    }
}
