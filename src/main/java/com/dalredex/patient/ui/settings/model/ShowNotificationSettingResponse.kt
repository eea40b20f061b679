/*
 * Holds the patient's notification channel choices, which Gson reads from snake_case JSON keys
 * through SerializedName.
 */
package com.dalredex.patient.ui.settings.model

import com.google.gson.annotations.SerializedName

/**
 * Each flag is nullable and defaults to false, so callers must handle null as well as true and
 * false.
 */
data class ShowNotificationSettingResponse(@SerializedName("is_notify_by_push_notification")val isNotifyByPushNotification:Boolean?=false,
                                           @SerializedName("is_notify_by_medication_reminder")val isNotifyByMedicationReminder:Boolean?=false,
                                           @SerializedName("is_notify_by_email")val isNotifyByEmail:Boolean?=false,
                                           @SerializedName("is_notify_by_postbox")  val isNotifyByPostbox:Boolean?=false,
                                           @SerializedName("is_notify_by_sms") val isNotifyBySms:Boolean?=false,
                                           @SerializedName("is_notify_by_phone") val isNotifyByPhone:Boolean?=false,
                                           @SerializedName("is_notify_by_third_party")val isNotifyByThirdParty:Boolean?=false
) {
}
