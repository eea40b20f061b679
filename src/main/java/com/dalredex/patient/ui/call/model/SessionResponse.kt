/*
 * Holds one message from the call session channel, which Gson maps from JSON keys: status, code,
 * message, an optional raw data tree, the appointment id and an optional recording flag.
 */
package com.dalredex.patient.ui.call.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class SessionResponse (

    @SerializedName("status")
    var status: Boolean,
    @SerializedName("code")
    var code: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: JsonElement?,
    @SerializedName("appointment_id")
    var appointmentId: Int,
    @SerializedName("is_recording")
    var is_recording: Boolean? = null,

    )
