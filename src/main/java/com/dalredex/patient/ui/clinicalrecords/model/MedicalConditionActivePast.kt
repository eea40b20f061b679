/*
 * Splits conditions into two lists decoded from JSON object keys literally named true and false.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

/**
 * The true list fills activeMedical and the false list fills pastMedical.
 */
data class MedicalConditionActivePast(
    @SerializedName("true")
    val activeMedical: ArrayList<MedicalCondition>,
    @SerializedName("false")
    val pastMedical: ArrayList<MedicalCondition>
)
