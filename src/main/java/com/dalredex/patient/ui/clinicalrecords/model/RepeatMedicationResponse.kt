/*
 * Holds repeat medications from the JSON active and past lists, each made of RepeatMedication
 * entries.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class RepeatMedicationResponse(
    @SerializedName("active")
    val activeMedication: ArrayList<RepeatMedication>,
    @SerializedName("past")
    val pastMedication: ArrayList<RepeatMedication>
)
