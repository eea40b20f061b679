package com.dalredex.patient.ui.call.incomingcall

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Holds no state, so one shared instance serves every request.
 */
object FgLocationUpdateCompleteListener : OnCompleteListener<Void> {

    // The result of the location update request is not used
    override fun onComplete(task: Task<Void>) {}
}
