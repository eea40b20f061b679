/*
 * Holds three Gson-mapped document flags; sick note and referral note use snake_case JSON keys.
 */
package com.dalredex.patient.ui.call.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CallDownloads(
    @SerializedName("sick_note")
    var sickNote: Boolean, var prescription: Boolean, @SerializedName("referral_note")
    var referralNote: Boolean
) : Serializable
