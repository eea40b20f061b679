/*
 * Receives each message on the ActionCable subscription and parses it into a SessionResponse. It
 * then dispatches by code to a Runnable posted to the activity's UI thread, so the view changes
 * happen there. Each Runnable gets this callback to reach the activity, and codes other than the
 * four handled are ignored.
 */
package com.dalredex.patient.ui.call.incomingcall

import com.dalredex.patient.ui.call.model.SessionResponse
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.hosopy.actioncable.Subscription
import timber.log.Timber

class WaitingSocketReceivedCallback constructor(internal val activity: IncomingCallActivity) :
    Subscription.ReceivedCallback {

    override fun call(element: JsonElement) {
        Timber.d("cableDebug onReceived: $element")
        val connectSessionResponse = Gson().fromJson<SessionResponse>(element, SessionResponse::class.java)
        // 605: session data, 705: recording and remaining time, 700: recording status, 706: call ended
        if (connectSessionResponse.code == 605) {
            // Only a 605 that arrives while callSession is still null starts the session, and
            // later ones are dropped.
            if (activity.callSession == null) activity.runOnUiThread(SessionStartRunnable(this, connectSessionResponse))
        } else if (connectSessionResponse.code == 705) {
            activity.runOnUiThread(RecordingDurationRunnable(this, connectSessionResponse))
        } else if (connectSessionResponse.code == 700) {
            activity.runOnUiThread(RecordingStatusRunnable(this, connectSessionResponse))
        } else if (connectSessionResponse.code == 706) {
            activity.runOnUiThread(CallEndedRunnable(this))
        }
    }
}
