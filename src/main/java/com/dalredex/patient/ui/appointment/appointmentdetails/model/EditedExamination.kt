/*
 * One earlier revision of a consultation's examination text, held in
 * ConsultationLog.editedExamination.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only date is read-only; examination and editedBy can be reassigned.
 */
data class EditedExamination(
    @Expose
    @SerializedName("date")
    val date: String?,

    @Expose
    @SerializedName("examination")
    var examination: String?,

    @Expose
    @SerializedName("edited_by")
    var editedBy: String?): Serializable
