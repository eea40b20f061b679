/*
 * One earlier outcome revision, held in ConsultationLog.editedOutcome.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * outcome is a structured OutComes object, not text, and editedBy may be omitted.
 */
data class EditedOutcome(

    @Expose
    @SerializedName("date")
    val date: String?,

    @Expose
    @SerializedName("outcome")
    val outcome: OutComes?,

    @Expose
    @SerializedName("edited_by")
    var editedBy: String?= null
): Serializable
