package com.dalredex.patient.shareddata.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A Commom Response Holder class
 */

data class GlobalResponse(
    @SerializedName("status") var status: Int=0,
    @SerializedName("success" ) var success: String="",
    @SerializedName("message" ) var message: String="",
    @SerializedName("data" ) var data: JsonElement? = null,
    @SerializedName("common" ) var verifiedUser: VerifiedUser = VerifiedUser())
