/*
 * Notification payload as Gson parses it, also nested inside InAppNotificationModel.
 */
package com.dalredex.patient.ui.notification.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * title and message have no SerializedName, so their JSON keys must match the property names
 * exactly.
 */
data class NotificationPayloadModel(
        val title: String,
        val message: String,
        @SerializedName("parent_tag")
        val parentTag: String? = null,
        @SerializedName("child_tag")
        val childTag: String? = null,
        @SerializedName("params")
        val params: NotificationPayloadParams
): Serializable
