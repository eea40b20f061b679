/*
 * Wraps a Gson-decoded reply that carries a status, a success string, a message and a list of
 * Investigation entries.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is var, so the wrapper can be changed after decoding.
 */
data class InvestigationResponse(
    @SerializedName("status")
    var status: Int,
    @SerializedName("success")
    var success: String,
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: ArrayList<Investigation>
)
