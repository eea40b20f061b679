/*
 * Wraps the medical_history JSON object, whose true and false lists decode into
 * MedicalConditionActivePast.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class MedicalHistoryResponse(
    @SerializedName("medical_history")
    val medicalHistory: MedicalConditionActivePast
)
