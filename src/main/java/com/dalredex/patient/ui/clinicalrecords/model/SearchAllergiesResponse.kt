/*
 * Gson fills these mutable fields from the JSON keys named in each @SerializedName; the "data"
 * array becomes a list of Allergy.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SearchAllergiesResponse(
    @SerializedName("status")
    var status: Int,
    @SerializedName("success")
    var success: String,
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: ArrayList<Allergy>
)
