/*
 * Holds one appointment as Gson parses it from JSON. Each @SerializedName gives the JSON key for a
 * property, and status, duration and invoice are read under their own names. Patient, GP and
 * address details are nested model types. Implementing Serializable lets the whole object be
 * written with Java serialization.
 */
package com.dalredex.patient.ui.appointment.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. A key
 * missing from the JSON keeps its default: zero for numbers, false for flags, null or an empty
 * string for text, and nested objects filled with empty strings. activateWaitRoom is the only var,
 * so it alone can change after parsing.
 */
data class Appointment(
    @SerializedName("id") val appointmentId: Int = 0,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("end_time") val endTime: String? = null,
    @SerializedName("actual_start_time") val bookedStartTime: String? = null,
    @SerializedName("actual_end_time") val bookedEndTime: String? = null,
    @SerializedName("patient_detail") val patientDetail: PatientDetail = PatientDetail("", "", "", ""),
    val status: String? = null,
    @SerializedName("appointment_price") val appointmentPrice: Double? = 0.0,
    val duration: Int = 0,
    @SerializedName("activate_waiting_room") var activateWaitRoom: Boolean = false,
    @SerializedName("is_unpaid") val isUnpaid: Boolean = false,
    @SerializedName("doc_preference") val docPreference: String = "",
    val invoice: String? = null,
    @SerializedName("comments") val appointmentReason: String? = null,
    @SerializedName("reason_image") val appointmentReasonImage: String? = null,
    @SerializedName("gp_designation") val gpDesignation: String? = null,
    @SerializedName("corporate_id") val corporateId: Int? = 0,
    @SerializedName("corporate_name") val corporateName: String? = null,
    @SerializedName("appointment_type") val appointmentType: String? = null,
    @SerializedName("is_emdr_session") val isEmdrSession: Boolean? = false,
    @SerializedName("gp_details") val gpInfo: GpInfo? = GpInfo(0, "", "", "", ""),
    @SerializedName("address_info") val gpAddress: GpAddress? = GpAddress("", "", "", "", "", "", ""),
    @SerializedName("call_summary_pdf") val callSummaryUrl: String? = null,
    @SerializedName("professional_registration_number") val professional_registration_number: String? = null,
    @SerializedName("is_cancellable") val isCancellable: Boolean = false,
    @SerializedName("offline_appointment") val offlineAppoint: Boolean = false
) : Serializable
