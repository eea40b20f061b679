/*
 * Turns the personal-details form into a sign-up request and reports each result back through the
 * View interface, which the screen implements. registerUser runs registerValidations first, and
 * only when every check passes does it build the multipart form and subscribe to the sign-up call.
 * The status in the reply then picks one of three outcomes: success, the offer to sign in, or a
 * plain error. The postcode lookup and the sign-up share one disposables container, so safeDispose
 * ends both, and their callbacks run on the main thread. The Facebook profile read runs as its own
 * async Graph request, outside that container.
 */
package com.dalredex.patient.ui.auth.personaldetails

import android.content.Context
import android.os.Bundle

import com.dalredex.patient.AppApplication
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.convertDateToDefault
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.extensions.isValidLengthOfPhoneNumber
import com.dalredex.patient.commons.extensions.validatePhoneNumber
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.commons.helper.StringConstants
import com.dalredex.patient.injections.namedqualifier.PostCodeInterceptor
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint
import com.dalredex.patient.shareddata.provider.IdealPostCodeApiError
import com.dalredex.patient.ui.addressmanager.model.IdealPostCodeAddressModel
import com.dalredex.patient.ui.auth.model.User
import com.dalredex.patient.ui.auth.model.UserResponse
import com.dalredex.patient.ui.auth.personaldetails.model.FBSignUpResponseModel
import com.dalredex.patient.ui.helper.AccountUtil
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import java.net.UnknownHostException
import java.util.Date
import java.util.regex.Pattern

import javax.inject.Inject

import okhttp3.MultipartBody

import retrofit2.HttpException
import retrofit2.Retrofit

import timber.log.Timber

/**
 * Sign-up for PersonalDetailsActivity: validates the form, posts the sign-up multipart (the same
 * fields SignUpPresenter sends, plus the terms flag, the chosen corporate organisation and, from a
 * corporate sign-up link, the employee token), looks up addresses by postcode and reads the
 * Facebook profile for prefilling.
 * injectView must be called before any other method.
 */
class PersonalDetailsPresenter @Inject constructor(
    private val api: AppEndPoint,
    private val idealPostApi: IdealPostCodeEndPoint,
    @PostCodeInterceptor private val idealRetrofit: Retrofit
) {

    /**
     * Set by injectView. registerUser and getAddressFromPostCode read it at once, so calling
     * either before injectView throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View
    /**
     * Holds the sign-up and postcode subscriptions. clear in safeDispose cancels any that are
     * still running and leaves the container usable, so the same presenter can start new requests
     * afterwards.
     */
    val disposables = CompositeDisposable()

    /** At least 8 characters with an upper-case letter, a lower-case letter and a digit. */
    private val passwordRegex = Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9]).{8,}$")

    /**
     * Field-injected: Dagger sets it after the constructor runs. registerUser reads the stored
     * push player id from it.
     */
    @Inject
    lateinit var userHolder: UserHolder

    fun injectView(view: View) {
        this.view = view
    }

    /**
     * Validates the inputs, posts them as one form, and sends the reply's status to the view.
     * Example: status 200 stores the account and calls signUpSuccess; 805 opens the sign-in popup;
     * any other value, such as 500, shows the server's message.
     */
    fun registerUser(
        addressLine1: String, addressLine2: String, town: String, postCode: String,
        userEmail: String, userPassword: String, confirmPassword: String,
        userFirstName: String, userLastName: String, countryCode: String, userPhone: String,
        dobText: String, dob: Date?, gender: String, securityQue: String, securityAns: String,
        isTermsAccepted: Boolean, corporateId: Int, corporateEmployeeToken: String?
    ) {
        // registerValidations has already told the view which field failed, so a false result just
        // returns here: nothing is sent and the loading indicator is never shown.
        if (!registerValidations(
                addressLine1, town, postCode, userEmail, userPassword, confirmPassword,
                userFirstName, userLastName, userPhone, dobText, dob, gender, securityQue,
                securityAns, isTermsAccepted
            )
        ) return
        view.showLoadingIndicator(true)

        // FORM makes the body multipart/form-data. Each addFormDataPart below becomes one named
        // text part.
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        multipartBody.addFormDataPart(ApiKeys.user_email, userEmail)
        multipartBody.addFormDataPart(ApiKeys.user_password, userPassword)
        multipartBody.addFormDataPart(ApiKeys.user_first_name, userFirstName)
        multipartBody.addFormDataPart(ApiKeys.user_last_name, userLastName)
        // The country code is prefixed to the number that validatePhoneNumber returns, so the
        // server gets both in a single field.
        multipartBody.addFormDataPart(ApiKeys.user_phone, countryCode + userPhone.validatePhoneNumber())
        multipartBody.addFormDataPart(ApiKeys.user_gender, gender)
        // dob cannot be null here, because registerValidations returns false when it is, so this
        // !! cannot throw on this path.
        multipartBody.addFormDataPart(ApiKeys.user_date_of_birth, dob!!.convertDateToDefault())
        multipartBody.addFormDataPart(ApiKeys.user_security_question, securityQue)
        multipartBody.addFormDataPart(ApiKeys.user_security_answer, securityAns)
        multipartBody.addFormDataPart(ApiKeys.user_device_type, "android")
        // When there is no player id, the field is still sent, as an empty part.
        multipartBody.addFormDataPart(ApiKeys.user_player_id, userHolder.oneSignalPlayerId ?: "")
        multipartBody.addFormDataPart(ApiKeys.device_detail_corporate, corporateId.toString())
        multipartBody.addFormDataPart(ApiKeys.user_line1, addressLine1)
        multipartBody.addFormDataPart(ApiKeys.user_line2, addressLine2)
        multipartBody.addFormDataPart(ApiKeys.user_town, town)
        multipartBody.addFormDataPart(ApiKeys.user_pincode, postCode)
        // Sent as the text "true" or "false"; past the validation it can only be "true".
        multipartBody.addFormDataPart(ApiKeys.user_tc_accepted, isTermsAccepted.toString())
        // Added only when a token was passed in, so a null token leaves the field out of the form
        // entirely.
        corporateEmployeeToken?.let { multipartBody.addFormDataPart(ApiKeys.corporate_employee_token, it) }
        // Called before the request goes out, so the view hears of it even when the request later
        // fails.
        view.signUpApiCalled()

        // observeOn moves both callbacks to the main thread so they can touch the view. An
        // UnknownHostException means the host could not be resolved, and it is reported as no
        // internet.
        val registerDisposable = api.registerUser(multipartBody.build())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    view.showLoadingIndicator(false)
                    if (it is UnknownHostException) view.internetNotAvailable() else view.internalError()
                },
                onNext = {
                    view.showLoadingIndicator(false)
                    when (it.status) {
                        200 -> {
                            // it.data is parsed as the user reply only for status 200, so other
                            // statuses never read it.
                            val userResponse = Gson().fromJson(it.data, UserResponse::class.java)
                            // The account is stored for device-lock sign-in only once the server
                            // has accepted it.
                            AccountUtil.addAccount(AppApplication.instance, userEmail, userPassword)
                            view.signUpSuccess(userResponse.user)
                        }
                        // An account with these details exists: offer to sign in instead.
                        805 -> {
                            view.captureFailedReason(it.message)
                            view.provideLoginPopup()
                        }
                        else -> {
                            // Unlike 805, any other status both shows the server's message and
                            // records it as the failure reason.
                            view.displayError(it.message)
                            view.captureFailedReason(it.message)
                        }
                    }
                }
            )
        disposables.add(registerDisposable)
    }

    /**
     * The checks run in a fixed order: the first one that fails is reported, and the method
     * returns false; true means all of them passed. Example: an empty town together with a
     * malformed email reports only mandatoryTown, because the address checks come before the email
     * check.
     */
    private fun registerValidations(
        addressLine1: String, town: String, postCode: String, userEmail: String,
        userPassword: String, confirmPassword: String, userFirstName: String,
        userLastName: String, userPhone: String, dobText: String, dob: Date?, gender: String,
        securityQue: String, securityAns: String, isTermsAccepted: Boolean
    ): Boolean {
        when {
            // Any empty required personal field, or a null date of birth, gives one combined
            // message before the address fields are looked at.
            userEmail.isEmpty() || userPassword.isEmpty() || confirmPassword.isEmpty() ||
                    userFirstName.isEmpty() || userLastName.isEmpty() || userPhone.isEmpty() ||
                    dobText.isEmpty() || dob == null || gender.isEmpty() ||
                    securityQue.isEmpty() || securityAns.isEmpty() -> view.mandatoryDetailsEmpty()
            addressLine1.isEmpty() -> view.mandatoryAddressLine1()
            town.isEmpty() -> view.mandatoryTown()
            postCode.isEmpty() -> view.mandatoryPinCode()
            // The format checks come after the emptiness checks, so they never see an empty
            // string.
            !StringConstants.EMAIL_ADDRESS.matcher(userEmail).matches() -> view.invalidEmail()
            // Any password that misses the pattern is reported as shortPassword, even a long one.
            // For example, "abcdefgh1" fails because it has no upper-case letter.
            !passwordRegex.matcher(userPassword).matches() -> view.shortPassword()
            // The two passwords are compared only after the first one has met the pattern.
            userPassword != confirmPassword -> view.passwordsNotMatch()
            !userPhone.isValidLengthOfPhoneNumber() -> view.incorrectPhoneLength()
            // Terms come last, so this message appears only once every field above has passed.
            !isTermsAccepted -> view.mandatoryTermsCondition()
            else -> return true
        }
        return false
    }

    /**
     * Looks the postcode up in the Ideal Postcodes service and offers the addresses found.
     */
    fun getAddressFromPostCode(postCode: String) {
        // Checked up front so that no request is made while offline. It reads the view's context,
        // so the view must supply a non-null one.
        if (!view.context.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }
        // An HTTP error body is decoded with idealRetrofit into a status code and message. Any
        // other exception type leads to the network or the internal error message.
        val disposable = idealPostApi.getAddressBasedOnCode(postCode, "YOUR_IDEAL_POSTCODES_API_KEY")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    if (it is HttpException) {
                        // response() can be null. error then stays null and the generic internal
                        // error is shown.
                        val error = it.response()?.let { response -> IdealPostCodeApiError.getError(idealRetrofit, response) }
                        // 4040: no address for this postcode.
                        if (error != null && error.statusCode == 4040) view.showEmptyDataView(true, error.message)
                        else {
                            Timber.d("Error message is ${it.message}")
                            view.internalError()
                        }
                    } else if (it is UnknownHostException) view.internetNotAvailable() else view.internalError()
                    it.printStackTrace()
                },
                onNext = {
                    when (it.statusCode) {
                        // Only status 2000 opens the address selection with the result list. Any
                        // other status is only logged, and the view is not told.
                        2000 -> {
                            view.showAddressSelection(true)
                            view.setIdealPostCodeResponse(it.resultList)
                        }
                        else -> Timber.d("Error message is ${it.message}")
                    }
                }
            )
        disposables.add(disposable)
    }

    /**
     * Reads the name and email of the Facebook account that just logged in, for prefilling the form.
     */
    fun fbSignUp(loginResult: LoginResult) {
        // A null profile object is ignored, so nothing is prefilled and no error is shown.
        val request = GraphRequest.newMeRequest(loginResult.accessToken) { jsonObject, _ ->
            if (jsonObject != null) {
                view.onFBSignUpSuccess(Gson().fromJson(jsonObject.toString(), FBSignUpResponseModel::class.java))
            }
        }
        // Without the fields parameter, the Graph API returns only a default set of fields, so
        // each field used for prefilling is asked for by name.
        request.parameters = Bundle().apply { putString("fields", "id,first_name,last_name,email,gender,birthday") }
        // Runs asynchronously and is not held in disposables, so safeDispose does not cancel it.
        request.executeAsync()
    }

    /**
     * Call from the screen's teardown. clear, unlike dispose, keeps the presenter usable
     * afterwards.
     */
    fun safeDispose() {
        disposables.clear()
    }

    /**
     * The screen's side of the contract. Each validation failure, request outcome and lookup
     * result has its own callback.
     */
    interface View {
        val context: Context
        fun showLoadingIndicator(isShow: Boolean)
        fun internetNotAvailable()
        fun internalError()
        fun displayError(message: String)
        fun displayEmpty(message: Int)
        fun showEmptyDataView(isShow: Boolean, message: String)
        fun captureFailedReason(message: String)
        fun signUpApiCalled()
        fun signUpSuccess(user: User)
        fun provideLoginPopup()
        fun onFBSignUpSuccess(verificationSuccessResponse: FBSignUpResponseModel)
        fun showSelectedDate(date: Date)
        fun mandatoryDetailsEmpty()
        fun mandatoryAddressLine1()
        fun mandatoryTown()
        fun mandatoryPinCode()
        fun mandatoryTermsCondition()
        fun mandatoryGpsSurgery()
        fun mandatoryNhsInfo()
        fun mandatoryGeoLocation()
        fun passwordsNotMatch()
        fun shortPassword()
        fun incorrectPhoneLength()
        fun invalidEmail()
        fun showAddressSelection(isShow: Boolean)
        fun setIdealPostCodeResponse(addressList: List<IdealPostCodeAddressModel>?)
    }
}
