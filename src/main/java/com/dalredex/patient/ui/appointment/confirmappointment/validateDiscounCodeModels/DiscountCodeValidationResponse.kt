/*
 * Holds a discount code check's reply: success flag, message, status, an optional delivery charge
 * and raw data.
 */
package com.dalredex.patient.ui.appointment.confirmappointment.validateDiscounCodeModels

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class DiscountCodeValidationResponse(
    @SerializedName("data")
    val data: JsonElement,
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("status") val status: Int = 0,

    @SerializedName("common") var common: CommonData? = null


)
