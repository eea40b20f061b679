package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Same envelope as the allergy search; only the element type of data differs.
 */
data class SearchReadCodesResponse(
    @SerializedName("status")
    var status: Int,
    @SerializedName("success")
    var success: String,
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: ArrayList<MedicalConditionReadCode>
)
