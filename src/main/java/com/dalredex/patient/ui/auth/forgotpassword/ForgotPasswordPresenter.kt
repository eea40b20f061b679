/*
 * Validates a reset identifier, sends a forgot-password request and reports each outcome to a
 * View. injectView must be called before sendResetPasswordLink, since every path uses the lateinit
 * view. Validation runs first, and only when it passes does the loader show and the API call
 * start. The response is observed on the main thread, so the view callbacks update the UI there.
 * All subscriptions, including the activity's click stream, are kept in disposables until
 * safeDispose.
 */
package com.dalredex.patient.ui.auth.forgotpassword

import android.content.Context
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.commons.helper.StringConstants
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class ForgotPasswordPresenter @Inject constructor(private val api: AppEndPoint) {

    interface View {
        val context: Context
        fun captureAnalyticsEvent(isPhoneNumber: Boolean)
        fun showLoadingIndicator(isShow: Boolean)
        fun mandatoryDetailsEmpty()
        fun invalidEmailOrPhone()
        fun invalidPhoneLength()
        fun displayMessage(message: String)
        fun internalError()
        fun internetNotAvailable()
        fun finishForgotPasswordActivity(message: String)
    }

    /*
     * ----- Variable Declaration & Initialization -----
     * */
    private lateinit var resetView: View

    /**
     * Shared with the activity, which adds its own click subscription here.
     */
    val disposables = CompositeDisposable()

    fun injectView(view: View) {
        resetView = view
    }

    /*
     * ----- Functions & Callbacks Listener methods -----
     * */
    fun sendResetPasswordLink(userEmail: String) {
        if (resetPasswordValidations(userEmail)) {
            resetView.showLoadingIndicator(true)
            // The identifier goes under the email key whether it is an email or a phone number,
            // and the role is fixed to patient.
            val requestParams = JsonObject().apply {
                addProperty(ApiKeys.keyEmail, userEmail)
                addProperty(ApiKeys.keyRole,ApiKeys.keyPatient)
            }
            disposables.add(
                api.forgotPassword(requestParams)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            if (resetView.context != null) {
                                resetView.showLoadingIndicator(false)
                                if (it is UnknownHostException) {
                                    resetView.internetNotAvailable()
                                } else {
                                    resetView.internalError()
                                }
                            }
                        },
                        onNext = {

                            when(it.status){
                                200->{
                                    // Only a digits-only identifier counts as a phone number here,
                                    // so a value such as +15551234567 is reported as email.
                                    resetView.captureAnalyticsEvent(userEmail.matches("\\d+".toRegex()))
                                    resetView.showLoadingIndicator(false)
                                    resetView.finishForgotPasswordActivity(it.message)
                                }
                                // Any other status shows the server message.
                                404,403,500,423->{
                                    resetView.showLoadingIndicator(false)
                                    resetView.displayMessage(it.message)
                                }
                                else->{
                                    resetView.showLoadingIndicator(false)
                                    resetView.displayMessage(it.message)
                                }
                            }

                        }
                    )
            )
        }
    }

    /**
     * Once disposed, the container stays closed, so anything added to it later is disposed at once
     * rather than run.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    /**
     * Checks in order and stops at the first failure, showing one error each. The checks are:
     * empty input; then input matching neither the email nor the phone pattern; then an all-digits
     * value shorter than ten characters. A nine-digit number that passes the phone pattern
     * therefore still fails on length.
     */
    private fun resetPasswordValidations(userEmail: String): Boolean {
        return when {
            userEmail.isEmpty() -> {
                resetView.mandatoryDetailsEmpty()
                false
            }
            !StringConstants.EMAIL_ADDRESS.matcher(userEmail).matches() && !StringConstants.PHONE.matcher(userEmail).matches() -> {
                resetView.invalidEmailOrPhone()
                false
            }
            (userEmail.matches("\\d+".toRegex()) && userEmail.length < 10) -> {
                resetView.invalidPhoneLength()
                false
            }
            else -> true
        }
    }
}
