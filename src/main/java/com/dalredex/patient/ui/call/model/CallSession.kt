/*
 * Carries one call's session details, with fields mapped from snake_case JSON keys by Gson; it is
 * Serializable, so the whole object can be passed along with its optional nested subscription.
 */
package com.dalredex.patient.ui.call.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CallSession(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("doctor_name")
    val doctorName: String,
    @SerializedName("doctor_gmc")
    val doctorGMC: String,
    @SerializedName("doctor_image")
    val doctorImage: String,
    val subscription: CallSubscription?
): Serializable
