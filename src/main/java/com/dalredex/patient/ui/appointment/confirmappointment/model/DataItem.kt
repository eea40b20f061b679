/*
 * One card in the cards response, with its number, type, id and primary flag, each nullable and
 * defaulting to empty or false.
 */
package com.dalredex.patient.ui.appointment.confirmappointment.model

import com.google.gson.annotations.SerializedName

data class DataItem(

    @SerializedName("card_number")
    val cardNumber: String? = "",
    @SerializedName("is_primary")
    val isPrimary: Boolean? = false,
    @SerializedName("card_type")
    val cardType: String? = "",
    @SerializedName("card_id")
    val cardId: String? = ""

)
