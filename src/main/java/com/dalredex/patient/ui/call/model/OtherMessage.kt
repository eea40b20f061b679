/*
 * Pairs a content type with its data, read from the JSON keys type and data.
 */
package com.dalredex.patient.ui.call.model

import com.google.gson.annotations.SerializedName

data class OtherMessage(
    @SerializedName("type")
    var contentType:String,
    @SerializedName("data")
    var contentData:String)
