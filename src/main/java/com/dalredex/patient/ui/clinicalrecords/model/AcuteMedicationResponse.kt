/*
 * Gson maps a medication reply's "current" and "past" arrays into two separate Medication lists.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class AcuteMedicationResponse(
    @SerializedName("current")
    val currentMedication: ArrayList<Medication>,
    @SerializedName("past")
    val pastMedication: ArrayList<Medication>
)
