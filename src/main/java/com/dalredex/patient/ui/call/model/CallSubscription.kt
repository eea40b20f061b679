/*
 * Holds a subscription's fair-usage state, with fields mapped from JSON keys by Gson.
 */
package com.dalredex.patient.ui.call.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The usage counts and the exceeded price are nullable and default to null, but
 * willFairUsageExceed has no default and must be supplied.
 */
data class CallSubscription(
    var id: Int,
    var status: String,
    @SerializedName("max_usage_count")
    var maxUsageCount: Int? = null,
    @SerializedName("usage_count")
    var usageCount: Int? = null,
    @SerializedName("will_fair_usage_exceed")
    var willFairUsageExceed: Boolean,
    @SerializedName("exceeded_fair_usage_price")
    var exceededFairUsagePrice: Float? = null,
): Serializable
