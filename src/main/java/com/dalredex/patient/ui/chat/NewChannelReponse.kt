/*
 * Gson model for a channel response: status, code, message and a MessageChannel read from the
 * "data" key.
 */
package com.dalredex.patient.ui.chat

import com.google.gson.annotations.SerializedName

data class NewChannelReponse(
    @SerializedName("status")
    var status: Boolean,
    @SerializedName("code")
    var code: Int,
    @SerializedName("message")
    var message: String,
    var data: MessageChannel
)
