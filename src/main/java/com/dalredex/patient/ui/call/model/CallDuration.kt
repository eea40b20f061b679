/*
 * Gson-mapped appointment timing: a raw start-time string, total and remaining durations as
 * doubles, and an optional recording flag.
 */
package com.dalredex.patient.ui.call.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CallDuration(
    @SerializedName("appointment_start_time")
    val startTime: String,
    @SerializedName("appointment_duration")
    val totalDuration: Double,
    @SerializedName("remaining_time")
    val remainingTime: Double,
    @SerializedName("is_recording")
    var is_recording: Boolean? = null
) : Serializable
