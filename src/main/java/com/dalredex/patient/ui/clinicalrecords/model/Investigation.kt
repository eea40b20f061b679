/*
 * Holds one investigation record, decoded from JSON by Gson.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

/**
 * The name field takes the snomed_code key, while description and the mutable showDescription
 * (false by default) use their own names as keys.
 */
data class Investigation(
    @SerializedName("id")
    val investigationId: Int,
    @SerializedName("snomed_code")
    val name: String,
    val description: String,
    @SerializedName("taken_on")
    val takenOn: String,
    @SerializedName("created_by")
    val createdBy: String,
    var showDescription: Boolean = false
)
