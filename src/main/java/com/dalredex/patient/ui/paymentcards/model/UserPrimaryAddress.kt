package com.dalredex.patient.ui.paymentcards.model

import com.google.gson.annotations.SerializedName

/**
 * The user's primary address, under the same JSON keys as Address; a missing key leaves null.
 */
data class UserPrimaryAddress(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("line1") var lineOne: String? = null,
    @SerializedName("line2") var lineTwo: String? = null,
    @SerializedName("line3") var lineThree: String? = null,
    @SerializedName("town") var town: String? = null,
    @SerializedName("pincode") var pincode: String? = null
)
