package com.dalredex.patient.ui.settings.model

import com.google.gson.annotations.SerializedName

/**
 * The medication-reminder times as the server sends them (the same keys setTimeSetting posts).
 * A missing key stays null, and the screen then keeps its previous value.
 */
data class ShowTimeSettingResponse(@SerializedName("morning_time") val morningTime: String? = null,
                                   @SerializedName("noon_time") val noonTime: String? = null,
                                   @SerializedName("evening_time") val eveningTime: String? = null,
                                   @SerializedName("night_time") val nightTime: String? = null
) {
}
