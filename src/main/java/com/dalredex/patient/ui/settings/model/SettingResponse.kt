/*
 * Pairs the notification settings with the time settings in one value.
 */
package com.dalredex.patient.ui.settings.model

data class SettingResponse(val showNotificationSettingResponse: ShowNotificationSettingResponse,
                           val showTimeSettingResponse: ShowTimeSettingResponse) {
}
