/*
 * Pairs a ProfileProgress with two counts, total details and filled details, which Gson maps from
 * the three annotated response keys.
 */
package com.dalredex.patient.ui.records.model

import com.google.gson.annotations.SerializedName

data class ProfileProgressResponse(@SerializedName("profile_progress") val profile: ProfileProgress,
                                   @SerializedName("total_details_count") val totalDetails: Int,
                                   @SerializedName("total_filled_details") val totalFilled: Int
)
