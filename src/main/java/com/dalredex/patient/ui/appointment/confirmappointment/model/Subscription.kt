/*
 * Holds a subscription's fair-usage flags, usage counts and prices, mapped from snake_case JSON
 * keys, with its plan nested inside.
 */
package com.dalredex.patient.ui.appointment.confirmappointment.model

import com.google.gson.annotations.SerializedName

data class Subscription(
    @SerializedName("will_fair_usage_exceed")
    val willFairUsageExceed: Boolean? = false,
    @SerializedName("subscription_plan")
    val subscriptionPlan: SubscriptionPlan?,
    @SerializedName("fair_usage_exceeded")
    val fairUsageExceeded: Boolean? = false,
    @SerializedName("exceeded_fair_usage_price")
    val exceededFairUsagePrice: Float? = 0F,
    @SerializedName("appointment_basic_price")
    val appointmentBasicPrice: Float? = 0F,
    @SerializedName("usage_count")
    val usageCount: Int? = 0,
    @SerializedName("max_usage_count")
    val maxUsageCount: Int? = 0
)
