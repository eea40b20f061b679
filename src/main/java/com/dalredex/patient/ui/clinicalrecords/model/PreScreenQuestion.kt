/*
 * Pairs a Question with an optional sub_questions list of further Questions.
 */
package com.dalredex.patient.ui.clinicalrecords.model

import com.google.gson.annotations.SerializedName

data class PreScreenQuestion(
    val question: Question,
    @SerializedName("sub_questions")
    val subQuestion: ArrayList<Question>?
)
