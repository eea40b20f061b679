/*
 * Checks the profile details a patient enters and then either sends them to phone verification or
 * uploads the details to the server. When the upload succeeds, it saves them locally and moves on
 * to the profile screen. Every outcome is reported through the View interface, so injectView must
 * run before updateMyDetail, since validation and the response handlers both call the view. The
 * injected userHolder supplies the token and user id for the request and receives the saved
 * profile. Each request is kept in disposables until safeDispose ends it.
 */
package com.dalredex.patient.ui.records.mydetail

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.convertDateToDefaultLocal
import com.dalredex.patient.commons.extensions.isValidLengthOfPhoneNumber
import com.dalredex.patient.commons.extensions.validatePhoneNumber
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.commons.helper.StringConstants
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import java.util.Date
import javax.inject.Inject
import okhttp3.MultipartBody

class MyDetailPresenter @Inject
constructor(private val api: AppEndPoint) {

    // Field-injected rather than passed to the constructor, so it must be set before
    // updateMyDetail reads token and userid from it.
    @Inject
    lateinit var userHolder: UserHolder

    // Set only by injectView; any use before that throws because the property is lateinit.
    private lateinit var view: View
    val disposables = CompositeDisposable()

    fun injectView(view: View) {
        this.view = view
    }

    fun updateMyDetail(dob: Date?, userEmail: String, countryCode: String, userPhone: String, gender: String, isPhoneVerified: Boolean) {

        if (myDetailValidations(dob, userEmail, userPhone)) {

            // An unverified phone sends no request, and only the bare number without the country
            // code goes to verification.
            if (!isPhoneVerified) {
                view.intentToPhoneVerification(userPhone)

            } else {
                view.showLoadingIndicator(true)

                var builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                builder.addFormDataPart(ApiKeys.user_email, userEmail)
                // The country code is joined directly to the number returned by
                // validatePhoneNumber with no separator, and the same string is saved on success.
                builder.addFormDataPart(ApiKeys.user_phone, countryCode + userPhone.validatePhoneNumber())
                builder.addFormDataPart(ApiKeys.user_gender, gender.toLowerCase())
                // The null assertion cannot fail here because myDetailValidations returns true
                // only when dob is not null.
                builder.addFormDataPart(ApiKeys.patient_date_of_birth, dob!!.convertDateToDefaultLocal())


                // Results are observed on the main thread so the view callbacks touch the UI from
                // there.
                val disposable = api.updateMyDetail(userHolder.token, userHolder.userid, builder.build())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = {
                                    it.printStackTrace()
                                    if (view.context != null) {
                                        view.showLoadingIndicator(false)
                                        // UnknownHostException, where the host name could not be
                                        // resolved, is shown as missing internet. Every other
                                        // error is shown as an internal error.
                                        if (it is UnknownHostException)
                                            view.internetNotAvailable()
                                        else
                                            view.internalError()
                                    }
                                },
                                onNext = { response: GlobalResponse ->


                                    view.showLoadingIndicator(false)
                                    if (response.status == 200) {
                                        // Only a status of 200 moves on. Any other status just
                                        // hides the indicator. The saved details are kept where
                                        // the profile reads them.
                                        userHolder.saveUserProfile(userEmail, gender.toLowerCase(), dob.convertDateToDefaultLocal(),
                                                countryCode + userPhone.validatePhoneNumber())
                                        view.intentToEditProfile()
                                    }
                                }
                        )
                // Kept so safeDispose can cancel the request if the screen goes away before it
                // answers.
                disposables.add(disposable)
            }

        }

    }

    /**
     * safely disposing the network call
     */
    fun safeDispose() {
        // After dispose the composite is finished, so RxJava disposes any later added request at
        // once and a later update would deliver no result.
        disposables.clear()
        disposables.dispose()

    }


    // Only the first failing check is reported. For example, an empty email with a too-short phone
    // gives mandatoryDetailsEmpty alone, and the email pattern is checked only after the phone
    // length passes.
    private fun myDetailValidations(dob: Date?, userEmail: String, userPhone: String): Boolean {
        if (userEmail.isNotEmpty() &&
                userPhone.isNotEmpty() && dob != null) {

            if (userPhone.isValidLengthOfPhoneNumber()) {
                if (!StringConstants.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                    view.invalidEmail()
                    return false
                }

                return true
            } else {
                view.incorrectPhoneLength()
                return false
            }
        } else {
            view.mandatoryDetailsEmpty()
            return false
        }
    }

    // A null context is taken in the error handler as a sign that the screen is gone, so the error
    // is not shown.
    interface View {
        val context: Context?

        fun showLoadingIndicator(isShow: Boolean)

        fun internetNotAvailable()

        fun internalError()

        fun mandatoryDetailsEmpty()

        fun displayMessage(message: String)

        fun intentToEditProfile()

        fun showSelectedDate(date: Date)

        fun invalidEmail()
        fun incorrectPhoneLength()
        fun intentToPhoneVerification(phone: String)
        fun internalServer()
    }
}
