/*
 * Holds a subscription plan's type, read from the "plan_type" key.
 */
package com.dalredex.patient.ui.appointment.confirmappointment.model

import com.google.gson.annotations.SerializedName

data class SubscriptionPlan(
    @SerializedName("plan_type")
    val planType: String? = ""
)
