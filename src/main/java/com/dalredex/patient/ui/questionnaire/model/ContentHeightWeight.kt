/*
 * Carries a nullable unit string and two required string values.
 */
package com.dalredex.patient.ui.questionnaire.model

data class ContentHeightWeight(val unit: String?, val value1: String, val value2: String)
