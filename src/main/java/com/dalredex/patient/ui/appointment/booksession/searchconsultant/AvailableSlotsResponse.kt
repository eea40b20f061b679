/*
 * Gson model of the available-slots reply. The presenter branches on status, shows data when it is
 * non-empty and passes common to the view.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AvailableSlotsResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: List<AvailableSlots>,
    @SerializedName("common")
    val common: AvailableSlotsCommon,
    @SerializedName("subscription_plans")
    val subscription_plans : Boolean
) : Serializable
