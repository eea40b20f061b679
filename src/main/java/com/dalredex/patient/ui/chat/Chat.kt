/*
 * Holds one chat entry decoded by Gson; @SerializedName maps JSON keys such as created_by and
 * sent_by onto these property names, while unannotated properties use their own names as keys.
 */
package com.dalredex.patient.ui.chat

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * isDocumentDownloaded is the only var, so it alone can change after the object is built.
 */
data class Chat(
    @SerializedName("id")
    val chatId: Int,
    val type: String,
    @SerializedName("created_by")
    val createdBy: String,
    val reason: String?,
    @SerializedName("channel")
    val channelMember: String,
    @SerializedName("is_owner")
    val isOwner: Boolean,
    val message: String?,
    val attachments: ArrayList<String>,
    @SerializedName("sent_by")
    val sender: String,
    @SerializedName("received_by")
    val receiver: String,
    @SerializedName("created_at")
    val dateCreated: String?,
    var isDocumentDownloaded: Boolean = false
)
