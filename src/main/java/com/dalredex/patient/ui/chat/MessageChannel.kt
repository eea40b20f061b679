/*
 * Gson model wrapping one InboxChannel under the JSON key "message_channel".
 */
package com.dalredex.patient.ui.chat

import com.google.gson.annotations.SerializedName

data class MessageChannel(

    @SerializedName("message_channel")
    var messageChannel: InboxChannel

)
