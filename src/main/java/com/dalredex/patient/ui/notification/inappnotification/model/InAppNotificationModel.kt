/*
 * Gson model of one in-app notification, with its payload nested under the combine_json key.
 */
package com.dalredex.patient.ui.notification.inappnotification.model

import com.dalredex.patient.ui.notification.model.NotificationPayloadModel
import com.google.gson.annotations.SerializedName

/**
 * Only isRead is mutable, so the read state can change in place, while created_at stays unparsed
 * text.
 */
data class InAppNotificationModel(
        val id: String,
        @SerializedName("notification_type")
        val notificationType: String,
        @SerializedName("is_read")
        var isRead: Boolean,
        @SerializedName("combine_json")
        val payloadData: NotificationPayloadModel,
        @SerializedName("created_at")
        val notificationTime: String,
)
