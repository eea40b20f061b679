package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.google.gson.annotations.SerializedName

data class OutComes(

    val comment: String?,
    val referral: String?,
    @SerializedName("follow_up")
    val followUp: String?,
    val treatment: String?
)
