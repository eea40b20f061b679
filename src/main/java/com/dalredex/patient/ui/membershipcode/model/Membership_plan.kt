/*
 * Gson model holding the feature price list read from the "feature_price_list" JSON key.
 */
package com.dalredex.patient.ui.membershipcode.model

import com.google.gson.annotations.SerializedName

data class Membership_plan(
    @SerializedName("feature_price_list")
    val feature_price_list: List<Feature_price_list>
)
