/*
 * Describes one medical condition decoded from JSON by Gson, with its dates, reporting details and
 * an optional nested read code.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

/**
 * deletedBy and readCode are nullable, so a JSON null leaves them null; readCode comes from the
 * history_problem object, and status has no annotation, so it uses its own name as its key.
 */
data class MedicalCondition(
    @SerializedName("id")
    val medicalId: Int,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("is_deleted")
    val isDeleted: Boolean,
    @SerializedName("deleted_by")
    val deletedBy : String?,
    @SerializedName("latest_reported_by")
    val latestReportedBy : String,
    @SerializedName("latest_reported_on")
    val latestReportedOn : String,
    val status: String,
    @SerializedName("history_problem")
    val readCode: MedicalConditionReadCode?
)
