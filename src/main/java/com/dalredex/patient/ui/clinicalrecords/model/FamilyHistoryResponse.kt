/*
 * Gson reads a family history reply into a status code, success and message strings, and the
 * "data" array as FamilyHistory entries.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class FamilyHistoryResponse (
    @SerializedName("status")
    var status: Int,
    @SerializedName("success")
    var success: String,
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: ArrayList<FamilyHistory>
)
