/*
 * Pairs a chat message's content with whether it came from the remote side.
 */
package com.dalredex.patient.ui.call.model

data class ChatMessage(
    var messageContent: ChatMessageContent,
    var isRemote: Boolean
)
