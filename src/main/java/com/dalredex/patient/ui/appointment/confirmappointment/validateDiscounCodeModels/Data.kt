/*
 * Holds a price and its discounted price, read from "price" and "discounted_price" keys.
 */
package com.dalredex.patient.ui.appointment.confirmappointment.validateDiscounCodeModels

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("price") val price: Double = 0.0,
    @SerializedName("discounted_price") val discountedPrice: Double = 0.0
)
