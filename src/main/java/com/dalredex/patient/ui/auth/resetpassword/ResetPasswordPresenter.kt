/*
 * Validates password input and sends password-reset or password-change requests to the server,
 * reporting each outcome to an attached View. A screen must call injectView before any other
 * method, because the requests and both validators call into resetView. Each request first passes
 * its validator, which reports the first failing rule to the view; only then is the loading
 * indicator shown and a JSON body built for AppEndPoint. Responses are observed on the Android
 * main thread and mapped by status code to view callbacks, and each subscription is kept in
 * disposables until safeDispose.
 */
package com.dalredex.patient.ui.auth.resetpassword

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * The endpoint comes through the constructor, but userHolder is field-injected, so it is usable
 * only after the injector has filled it in.
 */
class ResetPasswordPresenter @Inject constructor(private val api: AppEndPoint) {
    @Inject
    lateinit var userHolder: UserHolder
    /**
     * Set by injectView; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var resetView: View
    // Regex for password validation
    private val passwordRegex = Pattern.compile("^" +
            "(?=.*?[A-Z])" +// At least one upper case alphabet
            "(?=.*?[a-z])" +// At least one lower case alphabet
            "(?=.*?[0-9])" + // At least one digit
            ".{8,}" +//Minimum 8 characters
            "$")

    /**
     * Holds every request subscription so that safeDispose can cancel pending calls together.
     */
    val disposables : CompositeDisposable = CompositeDisposable()

    /**
     * The presenter reads context only as a liveness check in onError; when it is null, errors
     * reach no callback and the loading indicator stays shown.
     */
    interface View {
        val context: Context?

        fun matchedWithOldPassword()
        fun mandatoryDetailsEmpty()
        fun passwordsNotMatch()
        fun shortPassword()
        fun internetNotAvailable()
        fun internalError()
        fun invalidToken()
        fun showLoadingIndicator(isShow : Boolean)
        fun finishResetPasswordActivity(message: String)
        fun onPasswordChangedSuccessfully(message: String)
        fun updateFingerPrint(email: String?, newPassword: String)
        fun captureAnalyticsEventForEmail(propertyValue : String)
        fun captureAnalyticsEventForPhone(propertyValue : String)
        fun displayMessage(message: String)
    }

    fun injectView(view: View) {
        this.resetView = view
    }

    /**
     * resetWithPhone only decides which analytics callback gets "yes" on success; it does not
     * change the request body.
     */
    fun resetPassword(resetToken:String, newPassword: String, confirmPassword: String, resetWithPhone: Boolean) {
        if (resetPasswordValidations(resetToken, newPassword, confirmPassword)) {
            resetView.showLoadingIndicator(true)

            val jsonObject = JsonObject()
            jsonObject.addProperty(ApiKeys.keyPassword,newPassword)
            jsonObject.addProperty(ApiKeys.keyResetPasswordToken,resetToken)

            val resetPasswordRequest: Observable<GlobalResponse> = api
                .resetPasswordWithToken(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())

            val disposable = resetPasswordRequest.subscribeBy(
                onError= { error ->
                    error.printStackTrace()
                    resetView.context?.let {
                        resetView.showLoadingIndicator(false)

                        if (error is UnknownHostException)
                        { resetView.internetNotAvailable() }
                        else
                        {
                            resetView.internalError()
                        }
                    }
                },
                onNext= {
                    when (it.status) {
                        200 -> {

                            if(resetWithPhone)
                            {
                                resetView.captureAnalyticsEventForPhone("yes")
                            }
                            else{
                                resetView.captureAnalyticsEventForEmail("yes")
                            }


                            // If data is null or has no email field, null is passed to
                            // updateFingerPrint; a non-object data value makes asJsonObject throw.
                            val email:String? = if (it.data != null)
                                (it.data)?.asJsonObject?.get("email")?.asString
                            else
                                null

                            // The loader is hidden and the new password handed to
                            // updateFingerPrint before the activity is finished with the server
                            // message.
                            resetView.showLoadingIndicator(false)
                            resetView.updateFingerPrint(email, newPassword)
                            resetView.finishResetPasswordActivity(it.message)
                        }
                        // 803 logs a phone failure and 804 an email failure. The other codes here
                        // only show the server message. Statuses not listed hide the loading indicator
                        // and show the server message.
                        500, 813, 403, 404, 803, 804 -> {
                            if (it.status== 803)
                            {
                                resetView.captureAnalyticsEventForPhone("no")
                            }
                            else if(it.status== 804)
                            {
                                resetView.captureAnalyticsEventForEmail("no")
                            }
                            resetView.showLoadingIndicator(false)
                            resetView.displayMessage(it.message)
                        }
                        else-> {
                            resetView.showLoadingIndicator(false)
                            resetView.displayMessage(it.message)
                        }
                    }
                }
            )
            disposables.add(disposable)
        }
    }

    fun changePassword(authtoken: String, oldPassword: String, newPassword: String, confirmPassword: String) {
        if (changePasswordValidation(oldPassword, newPassword, confirmPassword)) {
            resetView.showLoadingIndicator(true)

            val jsonObject = JsonObject()
            jsonObject.addProperty(ApiKeys.keyExistingPassword,oldPassword)
            jsonObject.addProperty(ApiKeys.keyPassword,newPassword)

            // An empty authtoken falls back to the stored session token, which must then be
            // non-null or !! throws; any other value is sent unchanged.
            val token = if (authtoken == "") userHolder.token!! else authtoken

            val resetPasswordRequest: Observable<GlobalResponse> = api
                .changePassword(token, jsonObject)
                .observeOn(AndroidSchedulers.mainThread())

            val disposable = resetPasswordRequest.subscribeBy(
                onError= { error ->
                    error.printStackTrace()
                    resetView.context?.let {
                        resetView.showLoadingIndicator(false)

                        if (error is UnknownHostException)
                        { resetView.internetNotAvailable() }
                        else
                        {
                            resetView.internalError()
                        }
                    }
                },
                onNext= {
                    when (it.status) {
                        200 -> {
                            resetView.showLoadingIndicator(false)
                            // The email comes from the stored user, not from the response body as
                            // in resetPassword.
                            resetView.updateFingerPrint(userHolder.useremail, newPassword)
                            resetView.onPasswordChangedSuccessfully(it.message)
                        }
                        // Unlike resetPassword, 808 is listed here and no analytics event fires
                        // for any status.
                        500, 808, 813, 403, 404, 803, 804 -> {
                            resetView.showLoadingIndicator(false)
                            resetView.displayMessage(it.message)
                        }
                        else-> {
                            // Unlisted statuses only hide the loader; no message is shown.
                            resetView.showLoadingIndicator(false)
                        }
                    }
                }
            )
            disposables.add(disposable)
        }
    }

    /**
     * clear cancels current subscriptions, then dispose marks the container disposed, so any
     * request started afterwards is disposed as soon as it is added and its callbacks never run.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    /**
     * Rules are checked in a fixed order and only the first failure reaches the view: empty
     * fields, then a null or empty token, then the regex, then the confirm match. For example, an
     * empty confirm with a missing token reports mandatoryDetailsEmpty, not invalidToken.
     */
    fun resetPasswordValidations(resetToken:String?, newPassword: String, confirmPassword: String): Boolean {
        if (newPassword.isNotEmpty() && confirmPassword.isNotEmpty()) {

            if(resetToken.isNullOrEmpty())
            {
                resetView.invalidToken()
                return false
            }
            // Any regex failure reports shortPassword, not only length: "abcdefgh" has eight
            // characters but no upper case or digit, so it still triggers shortPassword.
            if (passwordRegex.matcher(newPassword).matches()) {
                // The confirm value is compared only after the regex passes, so a weak password
                // with a mismatched confirm reports shortPassword.
                return if (newPassword == confirmPassword)
                    true
                else {
                    resetView.passwordsNotMatch()
                    false
                }
            } else {
                resetView.shortPassword()
                return false
            }
        } else {
            resetView.mandatoryDetailsEmpty()
            return false
        }
    }

    /**
     * The old and confirm fields are checked before the new one, but an empty value in either
     * check reports mandatoryDetailsEmpty.
     */
    fun changePasswordValidation(oldPassword: String, newPassword: String, confirmPassword: String) : Boolean{
        if (oldPassword.isNotEmpty() && confirmPassword.isNotEmpty()) {
            if (newPassword.isNotEmpty()) {
                if (passwordRegex.matcher(newPassword).matches()) {
                    // Runs only after the regex passes: old "Passw0rd1" with new "Passw0rd1"
                    // reports matchedWithOldPassword even if confirm differs.
                    if (oldPassword == newPassword)
                    {
                        resetView.matchedWithOldPassword()
                        return false
                    }
                    else
                    {
                        // Returns true with no view callback; the caller then starts the request.
                        return if (newPassword == confirmPassword)
                            true
                        else {
                            resetView.passwordsNotMatch()
                            false
                        }
                    }

                } else {
                    resetView.shortPassword()
                    return false
                }
            } else {
                resetView.mandatoryDetailsEmpty()
                return false
            }
        } else {
            resetView.mandatoryDetailsEmpty()
            return false
        }
    }
}
