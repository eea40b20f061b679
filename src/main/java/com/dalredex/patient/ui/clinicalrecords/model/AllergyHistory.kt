/*
 * Gson reads one allergy history entry: a nested Allergy plus its reporting and deletion state.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class AllergyHistory(
    @SerializedName("id")
    val id: Int,
    val status: String,
    @SerializedName("is_deleted")
    val isDeleted: Boolean,
    @SerializedName("deleted_by")
    val deletedBy: String?,
    @SerializedName("latest_reported_by")
    val latestReportedBy: String,
    @SerializedName("latest_reported_on")
    val latestReportedOn: String,
    @SerializedName("allergy")
    val allergy: Allergy
)
