/*
 * Fetches a call summary for an appointment and sends post-call feedback through AppEndPoint, then
 * reports each outcome to an injected View. Both requests read the token from userHolder and move
 * their results to the main thread. Their subscriptions go into one CompositeDisposable that
 * safeDispose ends. injectView must run before either request. On a successful feedback send, the
 * doctor id from the response is written into the caller's Bundle and handed back to the view for
 * analytics.
 */
package com.dalredex.patient.ui.call.callFeedback

import android.content.Context
import android.os.Bundle

import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import java.net.UnknownHostException

import javax.inject.Inject

class CallFeedbackPresenter @Inject constructor(private val api: AppEndPoint) {

    @Inject
    lateinit var userHolder: UserHolder
    /**
     * Both requests add to this container. After safeDispose has disposed it, RxJava disposes any
     * subscription added later straight away, so the presenter cannot be reused.
     */
    val disposables = CompositeDisposable()
    /**
     * Set only by injectView; calling callSummary or sendFeedback first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: View

    fun injectView(view: View) {
        this.view = view
    }

    fun callSummary(appointmentId: Int) {
        // Unlike sendFeedback, there is no connectivity check up front; a missing network surfaces
        // only as an UnknownHostException in onError.
        view.showLoadingIndicator(true)
        api.getCallSummary(
            userHolder.token!!,
            appointmentId
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable ->
                    throwable.printStackTrace()
                    view.context?.let {
                        // The view is updated only while getContext returns non-null, so a
                        // detached view gets nothing and its loading indicator is left on.
                        view.showLoadingIndicator(false)
                        when (throwable) {
                            is UnknownHostException -> view.internetNotAvailable()
                            else -> view.internalServer()
                        }
                    }
                },
                onNext = {
                    when (it.status) {
                        // data may be null and is passed through unchecked to showCallSummary.
                        200 -> {
                            view.showLoadingIndicator(false)
                            view.showCallSummary(it.data)
                        }
                        // These statuses close the summary, as does any other non-200 status.
                        404, 712, 500 -> {
                            view.showLoadingIndicator(false)
                            view.dismissCallSummary()
                        }
                        else -> {
                            view.showLoadingIndicator(false)
                            view.dismissCallSummary()
                        }
                    }
                }
            ).addTo(disposables)
    }

    fun sendFeedback(
        appointmentId: Int,
        doctorRating: Double,
        todayExperienceRating: Double,
        addServiceRating: Int,
        areas: java.util.ArrayList<String>? = null,
        message: String = "",
        bundle: Bundle,
    ) {

        // With a null context the whole send is skipped and the view gets no callback.
        view.context?.let {
            when {
                !(isInternetAvailable(
                    context = it
                )) -> view.internetNotAvailable()

                else -> {
                    view.showLoadingIndicator(true)
                    // The body is shaped as an outer object holding one nested object under
                    // ApiKeys.keyFeedback, which carries the appointment id, the three ratings,
                    // the areas array and the message.
                    val jsonObject = JsonObject()
                    val feedback = JsonObject()
                    feedback.addProperty(ApiKeys.keyAppointmentId, appointmentId)
                    feedback.addProperty(ApiKeys.keyDoctorRating, doctorRating)
                    feedback.addProperty(ApiKeys.keyTodayExperienceRating, todayExperienceRating)
                    feedback.addProperty(ApiKeys.keyAllDayDrServiceRating, addServiceRating)
                    // A null areas list still sends an empty array under keyAreas rather than
                    // leaving the key out.
                    val areasJsonArray = JsonArray()
                    areas?.forEach {
                        areasJsonArray.add(it)
                    }
                    feedback.add(ApiKeys.keyAreas, areasJsonArray)
                    feedback.addProperty(ApiKeys.keyMessage, message)
                    jsonObject.add(ApiKeys.keyFeedback, feedback)

                    api.setFeedback(
                        userHolder.token!!,
                        jsonObject
                    ).observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onError = { throwable ->
                                throwable.printStackTrace()
                                view.context?.let {
                                    view.showLoadingIndicator(false)
                                    when (throwable) {
                                        is UnknownHostException -> view.internetNotAvailable()
                                        else -> view.internalServer()
                                    }
                                }
                            }, onNext = {
                                view.showLoadingIndicator(false)
                                if (it.status != 200) {
                                    // On a non-200 status the server message is shown, and neither
                                    // analytics nor the success callback run.
                                    view.displaySummaryMessage(it.message)
                                } else {
                                    // The Bundle is filled and handed to analytics before
                                    // onFeedbackSentSuccess is called.
                                    parseFeedbackResponse(it.data,bundle)
                                    view.onFeedbackSentSuccess()
                                }
                            }).addTo(disposables)
                }
            }
        }
    }

    // Falls back to -1 when the response carries no parsable doctor id
    private fun parseFeedbackResponse(data: JsonElement?,bundle: Bundle) {
        var drId = -1

        try {
             // A missing key or null data makes drIdRes null. Its toString is "null", which fails
             // toInt and leaves -1.
             val drIdRes = data?.asJsonObject?.get("doctor_id")
            // Only a whole-number JSON number parses. 42 gives "42" and then 42. The string "42"
            // gives "\"42\"" with its quotes, and 42.0 gives "42.0"; both throw and keep -1.
            drId = drIdRes.toString().toInt()
        }catch (e:Exception){
            e.printStackTrace()
        }
        // This writes into the caller's Bundle in place under "dr_id", overwriting any earlier
        // value.
        bundle.putInt("dr_id",drId)
        view.analyticsForFeedbackSuccess(bundle)
    }

    /**
     * The presenter uses getContext only as a non-null gate before touching the view.
     */
    interface View {
        fun getContext(): Context?

        fun internalServer()
        fun internetNotAvailable()
        fun showLoadingIndicator(isShow: Boolean)
        fun dismissCallSummary()
        fun showCallSummary(summaryObject: JsonElement?)
        fun onFeedbackSentSuccess()
        fun showNoInternetView(visibility: Boolean)
        fun displaySummaryMessage(message: String)
        fun analyticsForFeedbackSuccess(data: Bundle)
    }

    /**
     * Clearing disposes the running subscriptions. Dispose then marks the container so that later
     * additions are disposed too.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

}

// The views implement getContext() (CallSummaryActivity also implements DiscountCodePresenter.View,
// which declares it so); the presenter reads it as a property.
private val CallFeedbackPresenter.View.context: Context? get() = getContext()
