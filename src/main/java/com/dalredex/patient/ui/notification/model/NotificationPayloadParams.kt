/*
 * Holds the optional parameters that come with a notification payload, with Gson mapping
 * snake_case JSON keys to the fields through SerializedName. It is Serializable, and so is its
 * nested OrderDetails, so the whole object can go through Java serialization.
 */
package com.dalredex.patient.ui.notification.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only id has no default, so code that builds this directly must supply it; other fields default
 * to null, and offlineAppoint defaults to false.
 */
data class NotificationPayloadParams(
    val id: String,
    val date: String? = null,
    val day: String? = null,
    val url: String? = null, val download: String? = null,
    @SerializedName("drug_name") val drugName: String? = null,
    @SerializedName("reset_password_token") val resetPasswordToken: String? = null,
    @SerializedName("patient_id") val patientId: Int? = null,
    @SerializedName("order_details") val orderDetails: OrderDetails? = null,
    val duration: Int? = null,
    @SerializedName("end_time") val endTime: String? = null,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("appointment_date") val appointmentDate: String? = null,
    @SerializedName("gender_preferences") val genderPref: String? = null,
    @SerializedName("offline_appointment") val offlineAppoint: Boolean = false,
    @SerializedName("doctor_id") val docId: String? = null

) : Serializable
