/*
 * Loads a patient's repeat medications for a screen that implements the nested View contract.
 * injectView must be called before getRepeatMedications, because the view is a lateinit field and
 * reading it earlier throws. The user holder is field-injected separately. Each fetch checks
 * connectivity and shows a loading indicator, then calls the endpoint; on the main thread it
 * either decodes the payload with Gson or passes the server message to the view. Subscriptions are
 * collected in one CompositeDisposable, which safeDispose clears and then disposes.
 */
package com.dalredex.patient.ui.clinicalrecords.repeatmedication

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.clinicalrecords.model.NHSRepeatMedicationResponse
import com.dalredex.patient.ui.clinicalrecords.model.RepeatMedicationResponse
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class RepeatMedicationPresenter @Inject constructor(private val api: AppEndPoint) {

    interface View {

        val context: Context?
        fun internetNotAvailable()
        fun internalServer()
        fun showLoadingIndicator(isShow: Boolean)
        fun displayMessage(message: String)
        fun populateMedication(medications: RepeatMedicationResponse)
        fun showRepeatMedication()
    }

    private lateinit var view: View
    val disposables = CompositeDisposable()

    @Inject
    lateinit var userHolder: UserHolder

    fun injectView(view: View) {
        this.view = view
    }

    fun getRepeatMedications() {
        // The !! throws if the view has no context. When offline, the method returns before any
        // request is made and without showing the loading indicator.
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {
            view.showLoadingIndicator(true)
            // token!! throws if the holder has no token. Results are observed on the main thread
            // so that every View callback runs on the UI thread.
            val disposable =
                api.getRepeatMedications(
                    token = userHolder.token!!
                ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            // Only touch the view while it is still attached
                            view.context?.let { _ ->
                                view.showLoadingIndicator(false)
                                // UnknownHostException means the host name could not be resolved,
                                // so it is reported as lost connectivity rather than as a server
                                // fault.
                                if (it is UnknownHostException) {
                                    view.internetNotAvailable()
                                } else {
                                    view.internalServer()
                                }
                            }
                        }, onNext = { data ->
                            when (data.status) {
                                200 -> {
                                    view.showLoadingIndicator(false)
                                    view.showRepeatMedication()
                                    // The view is shown and the loader hidden before the JSON in
                                    // data.data is decoded. Only the repeatMedication part of the
                                    // decoded response reaches the view.
                                    val res = Gson().fromJson(
                                        data.data,
                                        NHSRepeatMedicationResponse::class.java
                                    )
                                    view.populateMedication(res.repeatMedication)
                                }
                                // Every non-200 status, whether 500, 403, 404 or any other, gets
                                // the same handling: show the section, hide the loader and display
                                // data.message.
                                500 -> {
                                    view.showRepeatMedication()
                                    view.showLoadingIndicator(false)
                                    view.displayMessage(data.message)
                                }
                                403 -> {
                                    view.showRepeatMedication()
                                    view.showLoadingIndicator(false)
                                    view.displayMessage(data.message)
                                }
                                404 -> {
                                    view.showRepeatMedication()
                                    view.showLoadingIndicator(false)
                                    view.displayMessage(data.message)
                                }
                                else -> {
                                    view.showRepeatMedication()
                                    view.showLoadingIndicator(false)
                                    view.displayMessage(data.message)
                                }
                            }
                        })
            // Keeping the subscription here lets safeDispose cancel a request that is still in
            // flight.
            disposables.add(disposable)
        }
    }

    /**
     * After dispose, anything added to the container is disposed at once, so a later fetch would
     * be cancelled immediately.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }
}
