/*
 * Holds appointment charges and base prices as Doubles, plus a status string.
 */
package com.dalredex.patient.ui.appointment.confirmappointment.validateDiscounCodeModels

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor and any key
 * missing from the JSON keeps 0.0 or an empty string.
 */
data class Common(
    @SerializedName("delivery") val delivery: Double = 0.0,
    @SerializedName("sick_note_charge") val sickNoteCharge: Double = 0.0,
    @SerializedName("nhs_base_price") val nhsBasePrice: Double = 0.0,
    @SerializedName("appointment_basic_price") val appointmentBasicPrice: Double = 0.0,
    @SerializedName("prescription_charge") val prescriptionCharge: Double = 0.0,
    @SerializedName("referral_note_charge") val referralNoteCharge: Double = 0.0,
    @SerializedName("exceeded_fair_usage_price") val exceededFairUsagePrice: Double = 0.0,
    @SerializedName("status") val status: String = ""
)
