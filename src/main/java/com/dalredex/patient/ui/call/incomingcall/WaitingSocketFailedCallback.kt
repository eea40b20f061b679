/*
 * Logs the failure message at debug level, then prints the exception's stack trace, with no
 * recovery or retry here.
 */
package com.dalredex.patient.ui.call.incomingcall

import com.hosopy.actioncable.ActionCableException
import com.hosopy.actioncable.Subscription
import timber.log.Timber

object WaitingSocketFailedCallback : Subscription.FailedCallback {

    override fun call(e: ActionCableException) {
        Timber.d("cableDebug onFailed: " + e.message)
        e.printStackTrace()
    }
}
