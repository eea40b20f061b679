/*
 * Holds one download entry parsed by Gson, mapping the JSON keys download_type, file, created_at
 * and by onto readable property names.
 */
package com.dalredex.patient.ui.downloads.model

import com.google.gson.annotations.SerializedName

data class DownloadModel(
        @SerializedName("download_type")
        val fileType: String,
        @SerializedName("file")
        val fileUrl: String,
        @SerializedName("created_at")
        val fileCreatedUtcTime: String,
        @SerializedName("by")
        val providedBy: String)
