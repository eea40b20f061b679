/*
 * Gson-mapped pricing block with a subscription, a basic appointment price, and an exceeded
 * fair-usage price that defaults to 0.
 */
package com.dalredex.patient.ui.appointment.confirmappointment.model

import com.google.gson.annotations.SerializedName

data class Common (

    @SerializedName("subscription") val subscription: Subscription?,
    @SerializedName("appointment_basic_price") val appointmentBasicPrice: Float?,
    @SerializedName("exceeded_fair_usage_price") val exceededFairUsagePrice: Float? = 0F

)
