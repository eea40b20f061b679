/*
 * Holds one FAQ category's numeric id and display name.
 */
package com.dalredex.patient.ui.faq.faqcategory.model

data class FaqCategory(
        val id: Int,

        val name: String)
