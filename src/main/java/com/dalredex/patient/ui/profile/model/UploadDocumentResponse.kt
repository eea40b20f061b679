/*
 * Gson reads an upload reply: an image string plus the "documents" array as DocumentResponse
 * items.
 */
package com.dalredex.patient.ui.profile.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class UploadDocumentResponse(
    val image: String,

    @SerializedName("documents")
    val documentList: ArrayList<DocumentResponse>
)
