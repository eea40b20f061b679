package com.dalredex.patient.ui.paymentcards

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Data class used to represent core condition data
 */
data class CoreCondition(
        @SerializedName("id") var conditionId: String,
        @SerializedName("name") var conditionName: String,
        @SerializedName("count") var conditionCount: Int,
        @SerializedName("category_code") var conditionCategoryCode: String?,
        var category: String
): Serializable
