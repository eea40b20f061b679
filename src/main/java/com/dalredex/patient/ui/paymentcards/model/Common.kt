/*
 * Holds price settings parsed by Gson from snake_case keys. Every parameter has a default, so
 * Kotlin adds a no-arg constructor. Gson uses it, and missing keys keep 0, 0.0 or "", while
 * explicit JSON nulls become null.
 */
package com.dalredex.patient.ui.paymentcards.model

import com.google.gson.annotations.SerializedName

data class Common(
    @SerializedName("delivery")
    val delivery: Int? = 0,
    @SerializedName("sick_note_charge")
    val sickNoteCharge: Double? = 0.0,
    @SerializedName("nhs_base_price")
    val nhsBasePrice: Double? = 0.0,
    @SerializedName("appointment_basic_price")
    val appointmentBasicPrice: Int? = 0,
    @SerializedName("prescription_charge")
    val prescriptionCharge: Double? = 0.0,
    @SerializedName("referral_note_charge")
    val referralNoteCharge: Double? = 0.0,
    @SerializedName("exceeded_fair_usage_price")
    val exceededFairUsagePrice: Int? = 0,
    @SerializedName("status")
    val status: String? = ""
)
