/*
 * Holds paging metadata that Gson fills from a list response; counts and page numbers arrive as
 * strings.
 */
package com.dalredex.patient.shareddata.model

import com.google.gson.annotations.SerializedName

data class PaginationModel(
    @SerializedName("total") val totalRecord: String,
    @SerializedName("total_pages") val totalPages: String,
    @SerializedName("first_page") val isFirstPage: Boolean,
    @SerializedName("last_page") val isLastPage: Boolean,
    @SerializedName("previous_page") val previousPage: String,
    @SerializedName("next_page") val nextPage: String?,
    @SerializedName("out_of_bounds") val isOutOfBound: Boolean
)
