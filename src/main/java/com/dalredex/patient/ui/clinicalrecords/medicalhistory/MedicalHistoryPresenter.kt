/*
 * Connects the medical-history screens to the AppEndPoint API. One flow loads a patient's active
 * and past conditions into a View, and the other posts a new condition from an AddView. A screen
 * must be attached with injectView or injectAddView before its request method runs, because the
 * lateinit fields throw otherwise, and userHolder must already hold both tokens. Each flow checks
 * connectivity, shows a loading indicator, observes the response on the main thread and maps its
 * status code to view callbacks. All subscriptions go into one CompositeDisposable that
 * safeDispose releases.
 */
package com.dalredex.patient.ui.clinicalrecords.medicalhistory

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.clinicalrecords.model.MedicalConditionActivePast
import com.dalredex.patient.ui.clinicalrecords.model.MedicalHistoryResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class MedicalHistoryPresenter @Inject constructor(private val api: AppEndPoint) {

    private lateinit var view: View
    private lateinit var addView: AddView
    /**
     * Holds every request subscription from both flows so that safeDispose can cancel any that are
     * still in flight.
     */
    val disposables = CompositeDisposable()

    @Inject
    lateinit var userHolder: UserHolder

    fun injectView(injectedView: View) {
        view = injectedView
    }

    fun injectAddView(injectedAddView: AddView) {
        addView = injectedAddView
    }

    fun getMedicalHistory() {
        // The !! throws if the view has no context, so call this only while the screen is
        // attached.
        val context = view.context!!

        if (!context.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }

        view.showLoadingIndicator(true)

        // Both tokens must be non-null, otherwise this throws before any request is sent.
        val token: String = userHolder.token!!
        val clinicalToken: String = userHolder.clinicalToken!!

        val disposable = api.getMedicalHistory(token, clinicalToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { response ->

                    when (response.status) {

                        // The response's data element is parsed with Gson, and then exactly one of
                        // the two checks below applies. For example, with zero active and two past
                        // conditions the empty state is hidden and the lists are populated, while
                        // with zero of each only the empty-data error is shown.
                        200 -> {
                            view.showLoadingIndicator(false)
                            view.showMedicalHistoryView()

                            val medicalHistory = Gson().fromJson(response.data,
                                MedicalHistoryResponse::class.java)

                            if (medicalHistory.medicalHistory.activeMedical.isEmpty() &&
                                medicalHistory.medicalHistory.pastMedical.isEmpty()
                            ) {
                                view.displayEmptyDataError(true)
                            }

                            if (medicalHistory.medicalHistory.activeMedical.size > 0 ||
                                medicalHistory.medicalHistory.pastMedical.size > 0
                            ) {
                                view.displayEmptyDataError(false)
                                view.populateMedicalHistory(medicalHistory.medicalHistory)
                            }

                        }

                        // account locked
                        403 -> {
                            // Unlike the add flow, a 403 here also switches to the lock screen
                            // before showing the server's message.
                            view.showLoadingIndicator(false)
                            view.showLockScreen()
                            view.displayMessage(response.message)
                        }

                        // token expired
                        498 -> {
                            view.showLoadingIndicator(false)
                            view.tokenExpired(response.message)
                        }

                        // Statuses 500 and 404 restore the history view, so the message appears
                        // over the normal screen and not the loading state.
                        500 -> {
                            view.showMedicalHistoryView()
                            view.showLoadingIndicator(false)
                            view.displayMessage(response.message)
                        }

                        404 -> {
                            view.showMedicalHistoryView()
                            view.showLoadingIndicator(false)
                            view.displayMessage(response.message)
                        }

                    }

                },
                onError = { error ->
                    error.printStackTrace()
                    view.context?.let {
                        // These callbacks run only while the view still reports a context. An
                        // UnknownHostException is reported as no connection, and any other error
                        // is reported as a server failure.
                        view.showLoadingIndicator(false)
                        if (error is UnknownHostException) {
                            view.internetNotAvailable()
                        } else {
                            view.internalServer()
                        }
                    }
                }
            )

        disposables.add(disposable)

    }

    /**
     * A non-null, non-empty readCodeId and startDate are required. endDate is sent only for an
     * inactive condition: with isActive true it is dropped even if given.
     */
    fun addMedicalCondition(
        readCodeId: String?, startDate: String?,
        endDate: String?, isActive: Boolean
    ) {

        val context = addView.context!!

        if (!context.isInternetAvailable()) {
            addView.internetNotAvailable()
            return
        }

        // This check comes after the connectivity check, so being offline is reported before
        // missing fields. endDate is not validated.
        if (readCodeId.isNullOrEmpty() || startDate.isNullOrEmpty()) {
            addView.mandatoryDetailsEmpty()
            return
        }

        addView.showLoadingIndicator(true)

        // The request body has the form { medical-history key: { code id, user id, start date,
        // [end date], isActive } }. Gson's addProperty stores a null endDate as JSON null.
        var data = JsonObject()
        val medicalData = JsonObject()
        medicalData.addProperty(ApiKeys.keySnomedCodeId, readCodeId)
        medicalData.addProperty(ApiKeys.keyUserId,userHolder.userid)
        medicalData.addProperty(ApiKeys.keyStartDate, startDate)
        if (!isActive) {
            medicalData.addProperty(ApiKeys.keyEndDate, endDate)
        }
        medicalData.addProperty(ApiKeys.keyIsActive, isActive)
        data.add(ApiKeys.keyMedicalHistory, medicalData)

        val token: String = userHolder.token!!
        val clinicalToken: String = userHolder.clinicalToken!!

        val disposable = api.addMedicalHistory(token, clinicalToken, data)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { response ->
                    when (response.status) {

                        200 -> {
                            // Analytics are recorded only on a 200 response, before the indicator
                            // is hidden and success is reported.
                            addView.captureAnalyticsForAddMedicalCondition()
                            addView.showLoadingIndicator(false)
                            addView.successMedicalConditionAdd()
                        }

                        // token expired
                        498 -> {
                            addView.showLoadingIndicator(false)
                            addView.tokenExpired(response.message)
                        }

                        // In this flow, 403 is handled like the error statuses and only shows the
                        // message, with no lock screen.
                        500, 404,
                        403 -> {
                            addView.showLoadingIndicator(false)
                            addView.displayMessage(response.message)
                        }
                    }

                },
                onError = { error ->
                    error.printStackTrace()
                    addView.context?.let {
                        addView.showLoadingIndicator(false)
                        if (error is UnknownHostException) {
                            addView.internetNotAvailable()
                        } else {
                            addView.internalServer()
                        }
                    }
                }
            )

        disposables.add(disposable)

    }

    /**
     * clear disposes the current subscriptions. dispose then marks the container as disposed, so
     * any later add disposes the new subscription at once and this presenter cannot start further
     * requests.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    /**
     * Contract for the history screen. A null context makes the error handler skip all UI updates.
     */
    interface View {
        val context: Context?
        fun showLockScreen()
        fun showLoadingIndicator(isShow: Boolean)
        fun populateMedicalHistory(medicalHistory: MedicalConditionActivePast)
        fun showMedicalHistoryView()
        fun displayEmptyDataError(isShow: Boolean)
        fun tokenExpired(message: String)
        fun displayMessage(message: String)
        fun internetNotAvailable()
        fun internalServer()
    }

    /**
     * Contract for the add-condition screen. As with View, a null context suppresses error
     * callbacks.
     */
    interface AddView {
        val context: Context?
        fun tokenExpired(message: String)
        fun displayMessage(message: String)
        fun showLoadingIndicator(isShow: Boolean)
        fun successMedicalConditionAdd()
        fun captureAnalyticsForAddMedicalCondition()
        fun internetNotAvailable()
        fun internalServer()
        fun mandatoryDetailsEmpty()
    }

}
