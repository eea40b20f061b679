/*
 * Gson builds one allergy entry from JSON, mapping the "id" key to allergyId and "by" to
 * allergyBy; the date stays a string.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class Allergy(
    @SerializedName("id")
    val allergyId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("by")
    val allergyBy: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("status")
    val status: String
)
