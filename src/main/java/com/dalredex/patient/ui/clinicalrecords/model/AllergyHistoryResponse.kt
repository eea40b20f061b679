/*
 * Gson splits the allergy history by the JSON keys "true" and "false" into current and past lists.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class AllergyHistoryResponse(
    @SerializedName("true")
    val currentAllergy: ArrayList<AllergyHistory>,
    @SerializedName("false")
    val pastAllergy: ArrayList<AllergyHistory>
)
