/*
 * Holds one chat history string and a list of video history strings under the given JSON keys;
 * either may be null.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChatVideoHistoryModel(

    @SerializedName("chat_history")
    val chatUrl: String?,

    @SerializedName("video_history")
    val videoUrl: ArrayList<String>? = null

): Serializable
