/*
 * Gson model for a chat message response. It maps snake_case JSON keys onto the status, code and
 * message fields, plus the sender's id and name, nullable message text and a list of attachment
 * URLs.
 */
package com.dalredex.patient.ui.chat

import com.google.gson.annotations.SerializedName

data class NewChatReponse(
    @SerializedName("status")
    var status: Boolean,
    @SerializedName("code")
    var code: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("sender_id")
    var senderId: Int,
    @SerializedName("sender_name")
    var senderName: String,
    @SerializedName("message_content")
    var messageContent: String?,
    @SerializedName("attachment_url")
    var attachmentURLs: ArrayList<String>
)
