/*
 * Holds one chat message as Gson fills it, with JSON keys taken from the SerializedName
 * annotations; every text field is nullable, while isImage is a plain Boolean.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.google.gson.annotations.SerializedName

/**
 * isDocumentDownloaded is the only var and has no SerializedName, so it can be changed after
 * parsing.
 */
data class AppointmentChatModel(

    @SerializedName("msg_data")
    val messageData: String?,

    @SerializedName("msg_send")
    val messageDisplayDirectionForDr: String?,

    @SerializedName("user_name")
    val userName: String?,

    @SerializedName("date_time")
    val dateTime: String?,

    @SerializedName("user_type")
    val userType: String?,

    @SerializedName("msg_type")
    val messageType: String?,

    @SerializedName("is_image")
    val isImage: Boolean,

    var isDocumentDownloaded: Boolean = false
)
