/*
 * Handles a session-data message on the UI thread. It parses the data into a CallSession stored on
 * the activity and copies the usage count and doctor name from it. Only then does it start the
 * session and wire the click handling, which may rely on those fields.
 */
package com.dalredex.patient.ui.call.incomingcall

import com.dalredex.patient.ui.call.model.CallSession
import com.dalredex.patient.ui.call.model.SessionResponse
import com.google.gson.Gson

class SessionStartRunnable constructor(
    private val callback: WaitingSocketReceivedCallback,
    private val connectSessionResponse: SessionResponse
) : Runnable {

    override fun run() {
        callback.activity.callSession = Gson().fromJson<CallSession>(connectSessionResponse.data, CallSession::class.java)
        // Falls back to 0 when the session, its subscription or usageCount is null.
        callback.activity.extendUsageCount = if (callback.activity.callSession?.subscription?.usageCount == null) 0 else callback.activity.callSession?.subscription?.usageCount!!
        callback.activity.mDoctorName = callback.activity.callSession!!.doctorName
        callback.activity.initSession()
        callback.activity.handleViewClicks()
    }
}
