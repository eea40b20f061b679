/*
 * On the UI thread, disconnects the session first and then finishes the call through the
 * activity's manual finish.
 */
package com.dalredex.patient.ui.call.incomingcall

class CallEndedRunnable constructor(private val callback: WaitingSocketReceivedCallback) : Runnable {

    override fun run() {
        callback.activity.disconnectSession()
        callback.activity.manualFinishCall()
    }
}
