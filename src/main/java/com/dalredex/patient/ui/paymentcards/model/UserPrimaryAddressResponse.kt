package com.dalredex.patient.ui.paymentcards.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Reply of GET /api/addresses/user_primary_address. "data" is kept raw: it is an empty array when
 * the user has no primary address, else the address object (read as UserPrimaryAddress).
 */
data class UserPrimaryAddressResponse(
    @SerializedName("status") var status: Int = 0,
    @SerializedName("success") var success: String? = null,
    @SerializedName("message") var message: String? = null,
    @SerializedName("data") var data: JsonElement? = null
)
