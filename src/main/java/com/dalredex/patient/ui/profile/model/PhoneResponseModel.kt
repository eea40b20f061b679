/*
 * Gson reads a phone's country code and number, with the number kept reassignable.
 */
package com.dalredex.patient.ui.profile.model

import com.google.gson.annotations.SerializedName

data class PhoneResponseModel(
    @SerializedName("country_code")
    val country_code: String,

    @SerializedName("number")
    var number: String

)
