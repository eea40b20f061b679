/*
 * Holds the delivery charge, read from the "delivery" key as shippingCharge.
 */
package com.dalredex.patient.ui.appointment.confirmappointment.validateDiscounCodeModels

import com.google.gson.annotations.SerializedName

data class CommonData(
    @SerializedName("delivery") val shippingCharge: Float? = 0F,
)
