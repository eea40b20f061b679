/*
 * Carries a notification response's status, code, message and count, with the JSON key
 * unread_count read into chatCount.
 */
package com.dalredex.patient.ui.notification.model

import com.google.gson.annotations.SerializedName

data class NotificationResponse(
        @SerializedName("status") var status: Boolean,
        @SerializedName("code") var code: Int,
        @SerializedName("message") var message: String,
        @SerializedName("count") var count: Int,
        @SerializedName("unread_count") var chatCount: Int
)
