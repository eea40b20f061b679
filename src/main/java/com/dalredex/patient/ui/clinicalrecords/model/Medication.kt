/*
 * Gson-mapped medication entry whose drug, date and quantity all arrive as plain strings.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class Medication(
    @SerializedName("drug")
    val drug: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("quantity")
    val quantity: String
)
