/*
 * Reflects a recording-status message on the UI thread by setting the status bar color and label
 * visibility. When is_recording is true it applies the recording color and shows the label, and
 * otherwise it applies the other color and hides it. Unlike RecordingDurationRunnable, it reads
 * is_recording straight from the SessionResponse rather than parsing its data.
 */
package com.dalredex.patient.ui.call.incomingcall

import android.graphics.Color
import android.widget.TextView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.call.model.SessionResponse

class RecordingStatusRunnable constructor(
    private val callback: WaitingSocketReceivedCallback,
    private val connectSessionResponse: SessionResponse
) : Runnable {

    override fun run() {
        callback.activity.also {
            // A null is_recording takes the not-recording branch.
            if (connectSessionResponse.is_recording == true) {
                statusBarColor(
                    it, Color.parseColor(
                        "#D9FD0000"
                    )
                )
                // Phone-call appointments have their own recording label view.
                val tvRecording = if (it.appointment.appointmentType == "phone_call")
                    it.findViewById(R.id.tvRecordingPhone) as TextView
                else
                    it.findViewById(R.id.tvRecording) as TextView
                tvRecording.visible()
            } else {
                statusBarColor(it, Color.parseColor("#80FFFFFF"))
                val tvRecording = if (it.appointment.appointmentType == "phone_call")
                    it.findViewById(R.id.tvRecordingPhone) as TextView
                else
                    it.findViewById(R.id.tvRecording) as TextView
                tvRecording.gone()
            }
        }
    }
}
