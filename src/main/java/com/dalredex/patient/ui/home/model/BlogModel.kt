/*
 * Holds one blog entry parsed by Gson. Three JSON keys map to renamed fields, and the two nullable
 * vars can be set after parsing.
 */
package com.dalredex.patient.ui.home.model

import com.google.gson.annotations.SerializedName

data class BlogModel(
    val id: Int,
    val title: String,
    @SerializedName("permalink") val blogUrl: String,
    @SerializedName("date") val blogDate: String,
    @SerializedName("thumbnail") val imageUrls: String?,
    var blogImageUrl: String?,
    var formattedDate: String?,
)
