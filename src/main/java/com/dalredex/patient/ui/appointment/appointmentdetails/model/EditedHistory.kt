/*
 * One earlier revision of a consultation's history text, held in ConsultationLog.editedHistory.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only date is read-only; history and editedBy can be reassigned.
 */
data class EditedHistory(
    @Expose
    @SerializedName("date")
    val date: String?,

    @Expose
    @SerializedName("history")
    var history: String?,

    @Expose
    @SerializedName("edited_by")
    var editedBy: String?
): Serializable
