/*
 * Maps a JSON response holding booking prices and charges, whether the first appointment is done,
 * the number of free appointments and a status string. @SerializedName maps the snake_case keys to
 * camelCase fields, while delivery and status keep their own names.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import com.google.gson.annotations.SerializedName

/**
 * Only exceededFairUsagePrice and freeAppointmentCount are declared nullable, but if Gson builds
 * this by reflection, a missing key leaves the other fields null, zero or false instead of
 * failing.
 */
data class AvailableSlotsCommon(
    @SerializedName("is_first_appointment_done")
    val isFirstAppointmentDone: Boolean,
    @SerializedName("appointment_basic_price") val appointmentBasicPrice: Int,
    @SerializedName("sick_note_charge") val sickNoteCharge: Double,
    @SerializedName("prescription_charge") val prescriptionCharge: Double,
    @SerializedName("referral_note_charge") val referralNoteCharge: Double,
    val delivery: Int,
    @SerializedName("exceeded_fair_usage_price") val exceededFairUsagePrice: Double?,
    @SerializedName("nhs_base_price") val nhsBasePrice: Double,
    @SerializedName("appointment_refund_fees") val appointmentRefundFees: Int,
    @SerializedName("non_joined_waiting_room_fee") val nonJoinedWaitingRoomFee: Int,
    @SerializedName("available_free_appointments") val freeAppointmentCount: Int?,
    val status: String
)
