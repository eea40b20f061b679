/*
 * Logs a debug line when the server rejects the subscription, and nothing else happens.
 */
package com.dalredex.patient.ui.call.incomingcall

import com.hosopy.actioncable.Subscription
import timber.log.Timber

object WaitingSocketRejectedCallback : Subscription.RejectedCallback {
    override fun call() {
        Timber.d("cableDebug onRejected")
    }
}
