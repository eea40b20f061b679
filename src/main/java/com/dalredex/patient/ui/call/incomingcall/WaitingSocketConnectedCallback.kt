/*
 * An ActionCable subscription connect handler that only writes a debug log line.
 */
package com.dalredex.patient.ui.call.incomingcall

import com.hosopy.actioncable.Subscription
import timber.log.Timber

object WaitingSocketConnectedCallback : Subscription.ConnectedCallback {
    override fun call() {
        Timber.d("cableDebug onConnected")
    }
}
