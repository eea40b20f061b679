/*
 * Gson-mapped cards response holding a list of DataItem cards, a Common pricing block, and
 * success, message and status fields with defaults.
 */
package com.dalredex.patient.ui.appointment.confirmappointment.model

import com.google.gson.annotations.SerializedName

data class CorporateUserCardsModel(

    @SerializedName("data") val data: List<DataItem>?,
    @SerializedName("common") val common: Common?,
    @SerializedName("success") val success: Boolean? = false,
    @SerializedName("message") val message: String? = "",
    @SerializedName("status") val status: Int? = 0

)
