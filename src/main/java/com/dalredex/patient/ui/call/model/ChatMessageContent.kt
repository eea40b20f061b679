/*
 * Chat message body mapped from the JSON keys text and type, plus a nullable timestamp and a
 * download flag that starts false.
 */
package com.dalredex.patient.ui.call.model

import com.google.gson.annotations.SerializedName

data class ChatMessageContent(
    @SerializedName("text")
    var textData: String,
    @SerializedName("type")
    var textDataType: String,
    var messageTimeStamp: String?,
    var isDocumentDownloaded: Boolean = false
)
