/*
 * Structured outcome of a consultation, used both currently and in each EditedOutcome.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only followUp sets an explicit JSON key.
 */
data class OutComes(

    val comment: String?,
    val referral: String?,
    @SerializedName("follow_up")
    val followUp: String?,
    val treatment: String?
): Serializable
