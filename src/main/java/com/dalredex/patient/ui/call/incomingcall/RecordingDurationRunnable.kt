/*
 * Applies a recording-and-remaining-time message on the UI thread. It parses the message's data
 * string into a CallDuration, shows or hides the recording label, sets the activity's countdown
 * period in milliseconds and then restarts its reverse timer.
 */
package com.dalredex.patient.ui.call.incomingcall

import android.widget.TextView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.call.model.CallDuration
import com.dalredex.patient.ui.call.model.SessionResponse
import com.google.gson.Gson

class RecordingDurationRunnable constructor(
    private val callback: WaitingSocketReceivedCallback,
    private val connectSessionResponse: SessionResponse
) : Runnable {

    override fun run() {
        val act = callback.activity
        val callDuration = Gson().fromJson<CallDuration>(connectSessionResponse.data, CallDuration::class.java)
        // A null is_recording counts as not recording, so the label is hidden.
        if (callDuration.is_recording == true) {
            // Phone-call appointments use the tvRecordingPhone label, and every other type uses
            // tvRecording.
            val tvRecording = if (act.appointment.appointmentType == "phone_call")
                act.findViewById(R.id.tvRecordingPhone) as TextView
            else
                act.findViewById(R.id.tvRecording) as TextView
            tvRecording.visible()
        } else {
            val tvRecording =
                if (act.appointment.appointmentType == "phone_call") act.findViewById(R.id.tvRecordingPhone) as TextView else act.findViewById(
                    R.id.tvRecording
                ) as TextView
            tvRecording.gone()
        }
        // Without a remaining time the countdown starts at 600 seconds
        if (callDuration.remainingTime!!.toInt() == 0)
            // 600 seconds gives 600*1000+1000 = 601000 ms, the same extra second the other branch
            // adds.
            act.countdownPeriod = ((600.0 * 1000) + 1000.0).toLong()
        else
            act.countdownPeriod = ((callDuration.remainingTime!!.toDouble() * 1000) + 1000.0).toLong()
        act.reverseTimer()
    }
}
