/*
 * Holds one inbox chat channel parsed from JSON by Gson; @SerializedName maps snake_case keys onto
 * these properties, while unannotated ones such as type and status use their own names.
 */
package com.dalredex.patient.ui.chat

import com.google.gson.annotations.SerializedName

/**
 * The status, unread count and last message fields are var, so they can be changed in place after
 * parsing.
 */
data class InboxChannel(
    @SerializedName("id")
    val channelId: Int,
    val type: String,
    @SerializedName("created_by")
    val createdBy: String,
    var status: String,
    val reason: String?,
    @SerializedName("channel_member")
    val channelMember: String,
    @SerializedName("is_owner")
    val isOwner: String,
    @SerializedName("unread_count")
    var unreadCount: Int,
    @SerializedName("last_unread_message")
    val lastUnreadMessage: String?,
    @SerializedName("last_message")
    var lastMessage: String?,
    @SerializedName("last_message_at")
    var lastMessageAt: String?,
    @SerializedName("member_id")
    val memberId: String?,
    @SerializedName("member_image")
    val memberImage: String?
)
