/*
 * A stateless ActionCable subscription callback that only logs a debug line on disconnect.
 */
package com.dalredex.patient.ui.call.incomingcall

import com.hosopy.actioncable.Subscription
import timber.log.Timber

object WaitingSocketDisconnectedCallback : Subscription.DisconnectedCallback {
    override fun call() {
        Timber.d("cableDebug onDisconnected")
    }
}
