/*
 * Fetches and adds a user's allergy records through AppEndPoint and reports every outcome to one
 * of two screen callbacks. Both view fields are lateinit and read without checks, so injectView
 * must run before getUserAllergies and injectAddView before addAllergy; userHolder must also hold
 * a non-null token and clinicalToken. Each request is observed on the Android main thread, and the
 * status code in its GlobalResponse is mapped to view calls. Every subscription is kept in the
 * shared disposables until safeDispose.
 */
package com.dalredex.patient.ui.clinicalrecords.allergyhistory

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.ui.clinicalrecords.model.AllergyHistoryResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class AllergyHistoryPresenter @Inject constructor(private val api: AppEndPoint) {

    @Inject
    lateinit var userHolder: UserHolder
    private lateinit var view: View
    private lateinit var addView: AddView
    /**
     * Shared by both requests; once safeDispose has disposed it, any later add disposes the new
     * subscription at once, so the presenter cannot be reused after that.
     */
    val disposables = CompositeDisposable()

    fun injectView(view: View) {
        this.view = view
    }

    fun injectAddView(addView: AddView) {
        this.addView = addView
    }

    fun getUserAllergies() {
        // The connectivity check comes before the loading indicator is shown, so an offline device
        // never sees a spinner; context!! throws if the view reports no context.
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        val token = userHolder.token!!
        val uid =  userHolder.clinicalToken!!
        val disposable = api.getUserAllergies(token, uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (view.context != null) {
                        view.showLoadingIndicator(false)
                        // An UnknownHostException (host lookup failed) is reported as missing
                        // internet, and any other error as a server fault; nothing is reported
                        // once the view's context is null.
                        if (it is UnknownHostException) {
                            view.internetNotAvailable()
                        } else {
                            view.internalServer()
                        }
                    }
                },
                onNext = { response: GlobalResponse ->
                    when (response.status) {
                        // The data payload is parsed with Gson only on success, and the history
                        // container is shown before its contents are filled.
                        200 -> {
                            view.showLoadingIndicator(false)
                            view.showAllergyHistory()
                            val allergyHistoryResponse =
                                Gson().fromJson(response.data, AllergyHistoryResponse::class.java)

                            // The empty state is shown only when both lists are empty; for
                            // example, 0 current and 2 past allergies still populate the history.
                            if (allergyHistoryResponse.currentAllergy.isEmpty() && allergyHistoryResponse.pastAllergy.isEmpty()) {
                                view.populateEmptyAllergy(true)
                            } else {
                                view.populateEmptyAllergy(false)
                                view.populateAllergyHistory(allergyHistoryResponse)
                            }
                        }

                        // 498 carries the server message to the expired-token handler.
                        498 -> {
                            view.showLoadingIndicator(false)
                            view.tokenExpired(response.message)
                        }

                        // Unlike 403, these statuses still reveal the history container so the
                        // message appears over the normal screen.
                        500, 404 -> {
                            view.showAllergyHistory()
                            view.showLoadingIndicator(false)
                            view.displayMessage(response.message)
                        }

                        // A 403 locks the screen before the message is shown.
                        403 -> {
                            view.showLoadingIndicator(false)
                            view.showLockScreen()
                            view.displayMessage(response.message)
                        }
                    }
                }
            )
        disposables.add(disposable)
    }

    fun addAllergy(allergyId: String?, allergyName: String?, isActive: Boolean) {
        if (!addView.context!!.isInternetAvailable()) {
            addView.internetNotAvailable()
            return
        }
        // The request is rejected only when both id and name are null or empty, so a free-text
        // name with a null id passes.
        if (allergyId.isNullOrEmpty() && allergyName.isNullOrEmpty()) {
            addView.mandatoryDetailsEmpty()
            return
        }
        addView.showLoadingIndicator(true)
        // The body nests the allergy under keyUserAllergy; a null id or name is written as JSON
        // null by addProperty.
        val jsonObject = JsonObject()
        val allergyJson = JsonObject()

        allergyJson.addProperty(ApiKeys.keyAllergyId, allergyId)
        allergyJson.addProperty(ApiKeys.keyName, allergyName)
        allergyJson.addProperty(ApiKeys.keyIsActive, isActive)
        jsonObject.add(ApiKeys.keyUserAllergy, allergyJson)

        val token = userHolder.token!!
        val uid = userHolder.clinicalToken!!
        api.addUserAllergy(token, uid, jsonObject)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (addView.context != null) {
                        addView.showLoadingIndicator(false)
                        if (it is UnknownHostException) {
                            addView.internetNotAvailable()
                        } else {
                            addView.internalServer()
                        }
                    }
                },
                onNext = { response: GlobalResponse ->
                    when (response.status) {
                        200 -> {
                            // Analytics are captured before the indicator is hidden and success is
                            // reported.
                            addView.captureAnalyticsForAddAllergy()
                            addView.showLoadingIndicator(false)
                            addView.successAllergyAdd()
                        }

                        498 -> {
                            addView.showLoadingIndicator(false)
                            addView.tokenExpired(response.message)
                        }

                        // On the add screen a 403 only shows the message, with no lock screen.
                        500, 403, 404 -> {
                            addView.showLoadingIndicator(false)
                            addView.displayMessage(response.message)
                        }
                    }
                }
            ).also {
                disposables.add(it)
            }
    }

    /**
     * clear disposes the current subscriptions, and dispose then marks the container itself as
     * finished.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    /**
     * Callbacks for the add-allergy screen; a null context makes error results silent.
     */
    interface AddView {
        val context: Context?
        fun showLoadingIndicator(isShow: Boolean)
        fun tokenExpired(message: String)
        fun displayMessage(message: String)
        fun internetNotAvailable()
        fun internalServer()
        fun successAllergyAdd()
        fun mandatoryDetailsEmpty()
        fun captureAnalyticsForAddAllergy()
    }

    /**
     * Callbacks for the history screen, including the empty state and the lock screen.
     */
    interface View {
        val context: Context?
        fun populateAllergyHistory(allergyList: AllergyHistoryResponse)
        fun showLoadingIndicator(isShow: Boolean)
        fun tokenExpired(message: String)
        fun displayMessage(message: String)
        fun internetNotAvailable()
        fun internalServer()

        fun showLockScreen()
        fun showAllergyHistory()

        fun populateEmptyAllergy(isShow: Boolean)
    }
}
