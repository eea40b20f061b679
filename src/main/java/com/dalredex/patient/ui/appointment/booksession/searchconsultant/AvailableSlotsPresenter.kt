/*
 * Fetches a doctor's free session time slots for a date and hands the result to a screen through
 * the View callbacks. Call injectView before getAvailableSessionTimeSlots, because view is
 * lateinit and is read at once; userHolder must also hold a non-null token. The request runs in
 * the background, while its result and errors arrive on the main thread and choose between
 * populated slots, the empty-data error or the no-connection message. Each request's subscription
 * goes into disposables, so safeDispose can cancel all of them when the screen is done.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Inject

class AvailableSlotsPresenter @Inject constructor(
    private val api: AppEndPoint
) {

    @Inject
    lateinit var userHolder: UserHolder

    private lateinit var view: AvailableSlotsPresenter.View

    fun injectView(view: AvailableSlotsPresenter.View) {
        this.view = view
    }

    /**
     * Collects every request subscription so that safeDispose can cancel the ones still running in
     * one call.
     */
    val disposables: CompositeDisposable = CompositeDisposable()


    /**
     * date and doctor_id are always sent, while session_type and sessionSlot are optional filters.
     */
    fun getAvailableSessionTimeSlots(
        session_type: String? = null,
        date: String,
        doctor_id: String,
        sessionSlot: String? = null
    ) {
        // The offline check comes before showLoadingIndicator, so no loader is left spinning when
        // the request is skipped.
        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }

        view.showLoadingIndicator(true)
        // A blank type such as "   " becomes null, so only a non-blank session type is passed to
        // the API.
        val session_type = if (session_type.isNullOrBlank()) {
            null
        } else session_type
        // observeOn puts onNext and onError on the Android main thread, where the View's UI
        // methods can run.
        val observable = api.getAvailableSessionTimeSlots(
            token = userHolder.token!!,
            date = date,
            session_type = session_type,
            session_slot = sessionSlot,
            doctor_id = doctor_id
        )
            .observeOn(AndroidSchedulers.mainThread())
        val disposable = observable.subscribeBy(
            onError = {
                it.printStackTrace()
                if (view.getContext() != null) {
                    // The view is touched only while getContext is non-null.
                    view.showLoadingIndicator(false)
                    // Only an unknown host is reported as lost connection, and other errors show
                    // the empty-data error.
                    when (it) {
                        is java.net.UnknownHostException -> {
                            view.internetNotAvailable()
                        }
                        else -> view.displayEmptyDataError(true)
                    }
                }
            },
            onNext = {
                when (it.status) {
                    // Only status 200 with non-empty data counts as a success; any other status,
                    // or an empty list, ends in the empty-data error.
                    200 -> {
                        view.showLoadingIndicator(false)
                        if (it.data.isNotEmpty()) {
                            view.displayEmptyDataError(false)
                            view.populateSlots(it.data)
                            // The common data is saved before showMultiBookingFlow receives the
                            // same object.
                            view.saveCommonData(it.common)
                            // Multi-booking is not offered for corporate 66
                            if (userHolder.bookAppointmentData.corporateId != 66) {
                                view.showMultiBookingFlow(it.common)

                            }
                        } else {
                            // The empty list is still passed to populateSlots before the error is
                            // shown.
                            view.populateSlots(it.data)
                            view.displayEmptyDataError(true)
                        }
                    }
                    // 500, 403, 404 and the else branch all do the same thing: hide the loader and
                    // show the empty-data error.
                    500,
                    403,
                    404 -> {
                        view.showLoadingIndicator(false)
                        view.displayEmptyDataError(true)
                    }
                    else -> {
                        view.showLoadingIndicator(false)
                        view.displayEmptyDataError(true)
                    }
                }
            }
        )
        disposables.add(disposable)
    }


    /**
     * clear cancels the current subscriptions, and dispose then marks the container as finished,
     * so any subscription added later is disposed at once.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    interface View {
        /**
         * May return null; the error path checks it before it touches the view.
         */
        fun getContext(): Context?
        fun showLoadingIndicator(isShow: Boolean)
        fun displayMessage(message: String)

        fun internalServer()
        fun internetNotAvailable()
        fun displayEmptyDataError(isShow: Boolean)
        fun showLanguage(data: ArrayList<LanguageData>)
        fun showLockScreen()
        fun populateSlots(availableSlots: List<AvailableSlots>)
        fun saveCommonData(common: AvailableSlotsCommon)
        fun showMedicalHistoryView()
        fun showMultiBookingFlow(common: AvailableSlotsCommon)
    }
}
