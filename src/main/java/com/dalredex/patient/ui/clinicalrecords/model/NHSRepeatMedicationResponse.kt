/*
 * Wraps the active and past medication lists found under the nhs_repeat_medications key.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class NHSRepeatMedicationResponse(
    @SerializedName("nhs_repeat_medications")
    val repeatMedication: RepeatMedicationResponse
)
