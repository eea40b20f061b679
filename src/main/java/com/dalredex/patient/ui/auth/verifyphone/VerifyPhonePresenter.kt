/*
 * Drives the phone and OTP steps of the patient auth screens: it sends a reset-password link,
 * sends an OTP, and checks an OTP for sign-in, for a change of details and for a password reset.
 * Each public action builds a Gson JsonObject body and calls one AppEndPoint method. It observes
 * the result on the Android main thread and maps the response status or error onto View callbacks.
 * injectView must run before any other call. Every subscription goes into disposables, and
 * safeDispose releases them. Successful sign-in and change-detail checks also store the returned
 * user through userHolder.
 */
package com.dalredex.patient.ui.auth.verifyphone

import android.content.Context
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.extensions.isValidLengthOfPhoneNumber
import com.dalredex.patient.commons.extensions.validatePhoneNumber
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.auth.model.User
import com.dalredex.patient.ui.auth.model.UserResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

/**
 * Only AppEndPoint comes through the constructor; userHolder is field-injected, so it is set only
 * after injection has run on an instance.
 */
class VerifyPhonePresenter @Inject constructor(private val api: AppEndPoint) {

    @Inject
    lateinit var userHolder: UserHolder

    /**
     * lateinit, so calling any request method before injectView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: View
    /**
     * Holds every request subscription made here, so clearing it cancels responses that have not
     * yet reached the View.
     */
    val disposables = CompositeDisposable()

    /**
     * Every callback below is called from main-thread subscribers. A null context is read in the
     * error paths as a sign that the screen is gone.
     */
    interface View {
        val context: Context?
        fun showLoadingIndicator(isShow: Boolean)
        fun displayMessage(message: String)
        // Has an empty default body, so a View that does not override it shows nothing on success.
        fun displaySuccessMessage(message: String) {}
        fun internetNotAvailable()
        fun invalidOtpError()
        fun internalServer()
        fun otpIsEmpty()
        fun updatePasswordScreen(token: String, message: String)
        fun finishChangeNumberScreen(message: String)
        fun intentToFingerPrintSetup(email: String, message: String)
        fun initFreshChatUser(user: User)
        fun startCounterForResendOtp()
        fun stopResendOtpTimer()
    }

    fun injectView(view: View) {
        this.view = view
    }


    /**
     * Unlike sendOTP, this makes no connectivity check first; a missing network shows up only in
     * onError.
     */
    fun sendResetPasswordLink(userEmail: String) {
        view.showLoadingIndicator(true)
        val body = JsonObject().apply {
            addProperty(ApiKeys.keyEmail, userEmail)
            addProperty(ApiKeys.keyRole, ApiKeys.keyPatient)
        }

        disposables.add(api.forgotPassword(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    when (it.status) {
                        // Only statuses 200, 500, 403 and 404 are handled; any other status
                        // matches no branch, so no View method is called.
                        200  -> {
                            view.showLoadingIndicator(false)
                            view.displaySuccessMessage(it.message)
                        }
                        500, 403, 404  -> {
                            view.showLoadingIndicator(false)
                            view.displayMessage(it.message)
                        }
                    }
                }, onError = {
                    it.printStackTrace()
                    if (view.context != null) {
                        // This block runs only while view.context is non-null, so a closed screen
                        // gets no UI calls from a late error.
                        view.showLoadingIndicator(false)
                        // UnknownHostException is reported as no internet. Other errors are
                        // reported as a server error.
                        if (it is UnknownHostException) view.internetNotAvailable()
                        else view.internalServer()
                    }
                })
        )
    }

    /**
     * countryCode defaults to an empty string. When it is null or blank, the phone-length check is
     * skipped and the number is sent without a prefix.
     */
    fun sendOTP(userPhone: String, isFromChangeNumber: Boolean, countryCode: String? = "") {

        // Connectivity is checked before validation, so an offline user sees the no-internet
        // callback even for a bad number.
        if (!view.context.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }

        if (!countryCode.isNullOrBlank()) {
            if (!userPhone.isValidLengthOfPhoneNumber()) {
                view.displayMessage(view.context!!.getString(R.string.error_invalid_phone_number))
                return
            }
        }


        view.showLoadingIndicator(true)
        val body = JsonObject().apply {

            // The country code is put in front of whatever validatePhoneNumber returns; for
            // example, a code of "+44" becomes the first characters of the sent phone value.
            addProperty(ApiKeys.keyPhone, countryCode + userPhone.validatePhoneNumber())
            addProperty(ApiKeys.keyRole, "patient")
            addProperty("corporate", "DalreDex")
        }

        disposables.add(api.sendOtp(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    view.showLoadingIndicator(false)
                    if (isFromChangeNumber) {
                        // On the change-number path the screen is finished with the server
                        // message, and the resend countdown is not started.
                        view.finishChangeNumberScreen(it.message)
                    } else {
                        view.displaySuccessMessage(it.message)
                        view.startCounterForResendOtp()
                    }
                }, onError = {
                    view.showLoadingIndicator(false)
                    it.printStackTrace()

                    if (view.context != null) {
                        view.showLoadingIndicator(false)
                        if (it is UnknownHostException)
                            view.internetNotAvailable()
                        else
                            view.internalServer()
                    }
                })
        )
    }

    /**
     * The OTP is checked locally before any request. The resend timer stops as soon as a
     * valid-length OTP is submitted, even if the server later rejects it.
     */
    fun verifyOTP(userToken: String, userPhone: String, otp: String, email: String) {

        if (resetPasswordValidations(otp)) {

            view.showLoadingIndicator(true)
            view.stopResendOtpTimer()
            val body = JsonObject().apply {

                addProperty(ApiKeys.keyPhone, userPhone.validatePhoneNumber())
                addProperty(ApiKeys.keyOtp, otp)
                addProperty(ApiKeys.keyRole, "patient")

            }
            // userToken is passed to verifyOtp apart from the JSON body, which carries only phone,
            // OTP and role.
            disposables.add(api.verifyOtp(userToken, body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onNext = {

                        when (it.status) {
                            200  -> {

                                view.showLoadingIndicator(false)
                                // A new Gson parses the response data into UserResponse. Nothing
                                // on this path checks for null, so missing user or profile data
                                // surfaces as an exception in the subscriber.
                                val response = Gson().fromJson(it.data, UserResponse::class.java)

                                val user = response.user
                                // A null dob or age is stored as an empty string rather than null.
                                val dob = response.user.profile.dob ?: ""
                                val age = response.user.profile.age ?: ""

                                // The GP service is saved through its own holder call before the
                                // main user record.
                                userHolder.saveUserSurgeryData(response.user.profile.gpService)
                                // daysLeftForCurrentPassword receives days_left_for_current_password
                                // converted to a string.
                                userHolder.saveUser(newToken = user.authToken, id = user.userId, email = user.email, lastName = user.lastName, phone = user.phone, isPhoneVerified = user.isPhoneVerified, image = user.image, dob = dob, age = age, firstName = user.firstName,
                                        gender = user.gender, daysLeftForCurrentPassword = user.days_left_for_current_password.toString(), passwordExpiryDue = user.password_expiry_due, userCorporate = user.corporateId)
                                // The chat user is set up before moving to fingerprint setup. The
                                // email passed on is the caller's argument, not the one in the
                                // response.
                                view.initFreshChatUser(user)
                                view.intentToFingerPrintSetup(email, it.message)
                            }
                            // 803, 805 and 813 are handled with the other error statuses by
                            // showing the server's message.
                            404, 500, 803, 805,813  -> {
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            }
                        }
                    }, onError = {
                        it.printStackTrace()

                        if (view.context != null) {
                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException)
                                view.internetNotAvailable()
                            else
                                view.internalServer()
                        }

                    })
            )
        }
    }

    /**
     * Same request and storage as verifyOTP, except that no chat user is set up.
     */
    fun verifyOTPForChangeDetail(userToken: String, userPhone: String, otp: String) {
        if (resetPasswordValidations(otp)) {

            view.showLoadingIndicator(true)
            view.stopResendOtpTimer()
            val body = JsonObject().apply {

                addProperty(ApiKeys.keyPhone, userPhone.validatePhoneNumber())
                addProperty(ApiKeys.keyOtp, otp)
                addProperty(ApiKeys.keyRole, "patient")

            }
            disposables.add(api.verifyOtp(userToken, body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onNext = {

                        when (it.status) {
                            200  -> {

                                view.showLoadingIndicator(false)
                                val response = Gson().fromJson(it.data, UserResponse::class.java)

                                val user = response.user
                                val dob = response.user.profile.dob ?: ""
                                val age = response.user.profile.age ?: ""

                                userHolder.saveUserSurgeryData(response.user.profile.gpService)
                                userHolder.saveUser(newToken = user.authToken, id = user.userId, email = user.email, lastName = user.lastName, phone = user.phone, isPhoneVerified = user.isPhoneVerified, image = user.image, dob = dob, age = age, firstName = user.firstName,
                                        gender = user.gender, daysLeftForCurrentPassword = user.days_left_for_current_password.toString(), passwordExpiryDue = user.password_expiry_due, userCorporate = user.corporateId)

                                // Takes the email from the stored response user, whereas verifyOTP
                                // uses the email its caller passes in.
                                view.intentToFingerPrintSetup(user.email, it.message)
                            }
                            404, 500, 803, 805,813  -> {
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            }
                        }
                    }, onError = {
                        it.printStackTrace()

                        if (view.context != null) {
                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException)
                                view.internetNotAvailable()
                            else
                                view.internalServer()
                        }

                    })
            )
        }
    }

    /**
     * Has its own connectivity check first, and calls an endpoint that takes no user token.
     */
    fun verifyOtpForResetPassword(userPhone: String, otp: String) {

        if (!view.context.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }

        if (resetPasswordValidations(otp)) {
            view.showLoadingIndicator(true)
            view.stopResendOtpTimer()
            val body = JsonObject().apply {

                addProperty(ApiKeys.keyPhone, userPhone.validatePhoneNumber())
                addProperty(ApiKeys.keyOtp, otp)
                addProperty(ApiKeys.keyRole, "patient")
            }
            disposables.add(api.resetPasswordOTPVerification(body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onNext = {
                        when (it.status) {
                            200  -> {

                                view.showLoadingIndicator(false)
                                // The reset token is read only when data is present and converts
                                // to a JSON object; otherwise the loader is hidden and no screen
                                // change happens.
                                it.data?.asJsonObject?.let { data ->
                                    val token = data.get(ApiKeys.keyResetPasswordToken).asString
                                    view.updatePasswordScreen(token, it.message)
                                }
                            }
                            // Unlike the two other verify methods, 805 is not listed here, so that
                            // status gets no callback.
                            404, 500, 803, 813  -> {
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            }
                        }
                    }, onError = {
                        it.printStackTrace()

                        if (view.context != null) {
                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException)
                                view.internetNotAvailable()
                            else
                                view.internalServer()
                        }

                    })
            )
        }
    }

    /**
     * Shared gate for all three OTP checks; it runs before the loading indicator is shown or the
     * timer is stopped.
     */
    private fun resetPasswordValidations(otp: String): Boolean {
        // An empty OTP is rejected through otpIsEmpty. Any other length but exactly 6
        // triggers invalidOtpError, so "12345" or "1234567" fail and "123456" passes.
        if (otp.isEmpty()) {
            view.otpIsEmpty()
            return false
        } else if (otp.length != 6) {
            view.invalidOtpError()
            return false
        }

        return true
    }

    /**
     * clear cancels the current subscriptions, and dispose then makes any later add dispose the
     * new subscription at once. After this call, requests from this presenter never reach the
     * View.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }
}
