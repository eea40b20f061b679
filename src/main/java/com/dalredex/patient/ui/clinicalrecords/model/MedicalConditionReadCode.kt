/*
 * Holds one read code entry, which MedicalCondition receives under history_problem.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

/**
 * Only description is nullable, and isSelected is a mutable flag that defaults to false.
 */
data class MedicalConditionReadCode(
    @SerializedName("id")
    val readCodeId: Int,
    @SerializedName("code")
    val readCode: String,
    val description: String?,
    @SerializedName("full_code")
    val fullReadCode: String,
    val category: String,
    var isSelected : Boolean = false
)
