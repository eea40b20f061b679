/*
 * Models a question whose answer stays an untyped JsonElement, so any JSON value deserializes into
 * it.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class Question(
    val id: Int,
    val text: String,
    @SerializedName("answer_type")
    val type: String,
    val answer: JsonElement?,
    val answers: String?
)
