/*
 * Gson reads one document's numeric id and its file URL from "file_url".
 */
package com.dalredex.patient.ui.profile.model

import com.google.gson.annotations.SerializedName

data class DocumentResponse(
    val id:Int,

    @SerializedName("file_url")
    val idProofFileUrl:String

)
