/*
 * Loads the signed-in user's profile and sends edited bio values (height, weight, BMI, blood
 * pressure, alcohol, smoke) to AppEndPoint. Results go back through the nested View interface.
 * injectView must run before either request, because both read the view's context straight away.
 * Each request checks connectivity, shows the loading indicator and receives results on the
 * Android main thread. Errors and status codes are mapped to View callbacks, and every
 * subscription is kept in disposables, which safeDispose releases.
 */
package com.dalredex.patient.ui.records.mybio

import android.content.Context

import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.shareddata.model.VerifiedUser
import com.dalredex.patient.ui.profile.model.UserProfile
import com.dalredex.patient.ui.profile.model.UserProfileResponse
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import java.net.UnknownHostException

import javax.inject.Inject

class EditMyBioPresenter @Inject constructor(private val api: AppEndPoint) {

    /**
     * Field-injected; its token and userid are read each time a request is built, so it must be
     * set before getUserProfile or updateMyBio runs.
     */
    @Inject
    lateinit var userHolder: UserHolder
    /**
     * Set only by injectView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View
    val disposables = CompositeDisposable()

    fun injectView(view: View) {
        this.view = view
    }

    fun getUserProfile() {
        // Precondition: view.context must be non-null here, or the !! throws before any request is
        // made.
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        // Results are delivered on the main thread, so the callbacks can update the view directly.
        api
                .getUserProfile(userHolder.token, userHolder.userid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { error ->
                            error.printStackTrace()
                            if (view.context != null) {
                                // Only reached when the view still reports a context; otherwise
                                // the error is printed and the UI is left alone.
                                view.showLoadingIndicator(false)
                                // A failed host lookup (UnknownHostException) counts as no
                                // internet; every other error is reported as a server problem.
                                when (error) {
                                    is UnknownHostException -> view.internetNotAvailable()
                                    else -> view.internalServer()
                                }
                            }
                        },
                        onNext = { response: GlobalResponse ->
                            when (response.status) {
                                200 -> {
                                    // The generic data payload is parsed into UserProfileResponse
                                    // by a new Gson instance, and its profile is shown alongside
                                    // the response's verifiedUser.
                                    val userProfile = Gson().fromJson(response.data, UserProfileResponse::class.java)
                                    view.showLoadingIndicator(false)
                                    view.populateUserProfile(userProfile.profile, response.verifiedUser)
                                }
                                // Only 404 and 500 show the server message; any other status calls
                                // no View method.
                                404, 500 -> {
                                    view.showLoadingIndicator(false)
                                    view.displayMessage(response.message)
                                }
                            }
                        }).addTo(disposables)
    }

    /**
     * The six height and weight values are nullable, and null means not entered; bmi,
     * bloodPressure, alcohol and smoke are always present as strings.
     */
    fun updateMyBio(
            heightCategory: String?,
            heightFeetMeterValue: String?,
            heightInchCmValue: String?,
            weightCategory: String?,
            weightStoneKg: String?,
            weightPound: String?,
            bmi: String,
            bloodPressure: String,
            alcohol: String,
            smoke: String
    ) {
        // Same context precondition as getUserProfile.
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }
        // "Select option" is the unselected placeholder of the dropdowns
        if (heightCategory != null && weightCategory != null && heightInchCmValue != null && weightStoneKg != null && heightFeetMeterValue != null && weightPound != null && bloodPressure != "Select option" && alcohol != "Select option" && smoke != "Select option") {
            // bmi is not checked. For example, all six values non-null and smoke equal to "Select
            // option" send no request and show the mandatory-details message.
            view.showLoadingIndicator(true)

            // Builds a body of the form {patient: {...}} with ten string properties under the
            // ApiKeys names.
            val params = JsonObject()
            val patient = JsonObject()

            patient.addProperty(ApiKeys.keyHeightCategory, heightCategory)
            patient.addProperty(ApiKeys.keyHeightValue1, heightFeetMeterValue)
            patient.addProperty(ApiKeys.keyHeightValue2, heightInchCmValue)
            patient.addProperty(ApiKeys.keyWeightCategory, weightCategory)
            patient.addProperty(ApiKeys.keyWeightValue1, weightStoneKg)
            patient.addProperty(ApiKeys.keyWeightValue2, weightPound)
            patient.addProperty(ApiKeys.keyBmi, bmi)
            patient.addProperty(ApiKeys.keyBloodPressure, bloodPressure)
            patient.addProperty(ApiKeys.keyAlcohol, alcohol)
            patient.addProperty(ApiKeys.keySmoke, smoke)
            params.add(ApiKeys.keyPatient, patient)

            api
                    .updateUserProfile(userHolder.token, userHolder.userid, params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { error ->
                                error.printStackTrace()
                                if (view.context != null) {
                                    view.showLoadingIndicator(false)
                                    when (error) {
                                        is UnknownHostException -> view.internetNotAvailable()
                                        else -> view.internalServer()
                                    }
                                }
                            },
                            onNext = { response: GlobalResponse ->
                                when (response.status) {
                                    // Success hides the indicator but calls onUpdateSuccess only
                                    // while the view still has a context.
                                    200 -> {
                                        view.showLoadingIndicator(false)
                                        if (view.context != null) {
                                            view.onUpdateSuccess()
                                        }
                                    }
                                    // 403 is handled here as well as 404 and 500; each shows the
                                    // server's message.
                                    500, 403, 404 -> {
                                        view.showLoadingIndicator(false)
                                        view.displayMessage(response.message)
                                    }
                                }
                            }).addTo(disposables)
        } else {
            // With no context the string resource can't be resolved, so nothing is shown.
            val context = view.context
            if (context != null) {
                view.displayMessage(context.string_(R.string.error_mandatory_details_empty))
            }
        }
    }

    /**
     * After dispose, RxJava disposes any subscription later added to this CompositeDisposable
     * immediately, so this presenter cannot run further requests.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    interface View {
        /**
         * The presenter treats a null context as a signal to skip UI updates.
         */
        val context: Context?
        fun showLoadingIndicator(isShow: Boolean)
        fun populateUserProfile(userProfile: UserProfile, verifiedUser: VerifiedUser)
        fun displayMessage(message: String)
        fun onUpdateSuccess()
        fun internetNotAvailable()
        fun internalServer()
    }
}
