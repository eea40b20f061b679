/*
 * Holds one FAQ entry parsed by Gson, with its category read from the JSON field faq_category.
 */
package com.dalredex.patient.ui.faq.faqquestions.model

import com.dalredex.patient.ui.faq.faqcategory.model.FaqCategory
import com.google.gson.annotations.SerializedName

data class FaqQuestions(
        val id: Int,
        val question: String,
        val answer: String,
        @SerializedName("faq_category")
        val faqCategory: FaqCategory
)
