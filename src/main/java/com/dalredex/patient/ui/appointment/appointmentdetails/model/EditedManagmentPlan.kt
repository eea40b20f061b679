/*
 * One earlier management plan revision, held in ConsultationLog.editedManagmentPlan.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON key is spelled "management_plan", unlike the class name, so renaming must keep the key.
 */
data class EditedManagmentPlan(

    @Expose
    @SerializedName("date")
    val date: String?,

    @Expose
    @SerializedName("management_plan")
    var managementPlan: String?,

    @Expose
    @SerializedName("edited_by")
    var editedBy: String?
): Serializable
