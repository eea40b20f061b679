/*
 * Models one repeat medication: drug_id plus an embedded Drug object, an integer quantity,
 * nullable indications and created_at kept as a raw string.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class RepeatMedication(
    val id: Int,
    @SerializedName("drug_id")
    val drugId: Int,
    val drug: Drug,
    val quantity: Int,
    @SerializedName("dosage_description")
    val doseDescription: String,
    val indications: ArrayList<String>?,
    @SerializedName("created_at")
    val createdAt: String,
)
