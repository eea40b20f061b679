/*
 * Fetches the signed-in user's acute medications from the API and turns the reply into calls on a
 * View. injectView must run before getAcuteMedications, because the view field is lateinit. The
 * request runs with userHolder's two tokens, and each reply is handled on the main thread. Each
 * subscription goes into disposables so that safeDispose can cancel it.
 */
package com.dalredex.patient.ui.clinicalrecords.acutemedication

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.clinicalrecords.model.AcuteMedicationResponse
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class AcuteMedicationIssuedPresenter @Inject constructor(private val api: AppEndPoint) {

    /**
     * Reading this before injectView throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View
    val disposables = CompositeDisposable()

    /**
     * Set by field injection; token and clinicalToken must both be non-null before
     * getAcuteMedications, or the !! calls throw.
     */
    @Inject
    lateinit var userHolder: UserHolder

    fun injectView(view: View) {
        this.view = view
    }

    fun getAcuteMedications() {
        // The view must return a non-null context here or the !! throws; with no connection, no
        // request is made and the loading indicator is never shown.
        if (!view.getContext()!!.isInternetAvailable()) {
            this.view.internetNotAvailable()
            return
        }

        this.view.showLoadingIndicator(true)

        // Switching to the main thread lets the callbacks below touch the view directly.
        val getClinical = api.getAcuteMedications(userHolder.token!!, userHolder.clinicalToken!!)
            .observeOn(AndroidSchedulers.mainThread())
        // Errors are ignored once the view has no context; otherwise UnknownHostException is
        // reported as no internet and any other error as a server problem.
        val subscribe = getClinical.subscribeBy(
            onError = {
                it.printStackTrace()
                if (view.getContext() == null)
                    return@subscribeBy
                view.showLoadingIndicator(false)
                if (it is UnknownHostException)
                    this.view.internetNotAvailable()
                else
                    this.view.internalServer()
            },
            onNext = {
                when (it.status) {
                    // The data field is parsed with Gson, and then exactly one of the two checks
                    // below holds: for example, 0 current and 2 past medications skips the empty
                    // error and populates the list.
                    200 -> {
                        view.showLoadingIndicator(false)
                        view.showAcuteMedication()
                        val acuteMedicationResponse =
                            Gson().fromJson(it.data, AcuteMedicationResponse::class.java)
                        if (acuteMedicationResponse.currentMedication.isEmpty()
                            && acuteMedicationResponse.pastMedication.isEmpty()
                        ) {
                            view.displayEmptyDataError(true)
                        }
                        if (acuteMedicationResponse.currentMedication.size > 0
                            || acuteMedicationResponse.pastMedication.size > 0
                        ) {
                            view.populateMedication(acuteMedicationResponse)
                            view.displayEmptyDataError(false)
                        }
                    }
                    // Unlike the other failures, these still show the medication section before
                    // the message.
                    404, 500 -> {
                        view.showAcuteMedication()
                        view.showLoadingIndicator(false)
                        view.displayMessage(it.message)
                    }
                    403 -> {
                        view.showLoadingIndicator(false)
                        view.showLockScreen()
                        view.displayMessage(it.message)
                    }
                    // Only the expired-token callback gets the message here; displayMessage is not
                    // called.
                    498 -> {
                        view.showLoadingIndicator(false)
                        view.tokenExpired(it.message)
                    }
                    // Statuses not listed here hide the indicator and show the message.
                    else -> {
                        view.showLoadingIndicator(false)
                        view.displayMessage(it.message)
                    }
                }
            })
        disposables.add(subscribe)
    }

    /**
     * After dispose, the composite also disposes any subscription added later, so call this only
     * when the view is finished.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    /**
     * Callbacks the presenter drives; getContext returning null is treated as the view being gone.
     */
    interface View {
        fun populateMedication(medications: AcuteMedicationResponse)
        fun showAcuteMedication()
        fun displayEmptyDataError(isShow: Boolean)
        fun showLoadingIndicator(isShow: Boolean)
        fun internetNotAvailable()
        fun internalServer()
        fun showLockScreen()
        fun tokenExpired(message: String)
        fun displayMessage(message: String)
        fun getContext(): Context?
    }
}
