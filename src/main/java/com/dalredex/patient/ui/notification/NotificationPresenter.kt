/*
 * Requests a call summary from AppEndPoint and gives a successful result to the View. injectView
 * must run before getCallSummary, because the reply is delivered through view.
 */
package com.dalredex.patient.ui.notification

import android.annotation.SuppressLint
import android.content.Context

import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.google.gson.JsonElement

import io.reactivex.rxkotlin.subscribeBy

import javax.inject.Inject

class NotificationPresenter @Inject
constructor(private val api: AppEndPoint) {

    interface View {
        fun showCallSummary(callSummary: JsonElement?)
    }

    // If a reply arrives before injectView, reading this lateinit throws
    // UninitializedPropertyAccessException.
    private lateinit var view: View
    var context: Context? = null

    @Inject
    lateinit var userHolder: UserHolder

    fun injectContext(context: Context) {
        this.context = context
    }

    fun injectView(view: View) {
        this.view = view
    }

    // The Disposable returned by subscribeBy is discarded, which the lint suppression allows.
    // Which thread the reply arrives on depends on the observable that api returns.
    @SuppressLint("CheckResult")
    fun getCallSummary(userToken: String, appointmentId: Int) {
        val callSummary = api.getCallSummary(userToken, appointmentId)
        // Only a reply with status 200 reaches the view. Other statuses are dropped silently, and
        // errors are only printed.
        callSummary.subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    if (it.status == 200) {
                        view.showCallSummary(it.data)
                    }
                }
        )
    }
}
