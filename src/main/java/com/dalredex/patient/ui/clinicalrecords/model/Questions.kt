/*
 * Models a question with string options, a position and a string answer; only id is declared
 * nullable.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class Questions(
    val id: Int?,
    val text: String,
    val options: ArrayList<String>,
    val position: Int,
    @SerializedName("question_type")
    val type: String,
    val answer: String
)
