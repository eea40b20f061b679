/*
 * Gson-mapped, Serializable record of one consultation: current management plan, history,
 * examination and outcome, each paired with a list of earlier revisions of that section.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable, and only consultationId has a Kotlin default, so direct callers may
 * omit that argument alone.
 */
data class ConsultationLog(

    @Expose
    @SerializedName("management_plan")
    var managementPlan: String?,

    @Expose
    @SerializedName("edited_managment_plan")
    var editedManagmentPlan: List<EditedManagmentPlan>?,

    @Expose
    @SerializedName("history")
    var history: String?,

    @Expose
    @SerializedName("edited_history")
    var editedHistory: List<EditedHistory>?,

    @Expose
    @SerializedName("examination")
    var examination: String?,

    @Expose
    @SerializedName("edited_examination")
    var editedExamination: List<EditedExamination>?,

    @Expose
    @SerializedName("outcome")
    var outcome: OutComes?,

    @Expose
    @SerializedName("edited_outcome")
    var editedOutcome: List<EditedOutcome>?,

    @Expose
    @SerializedName("consultation_id")
    var consultationId: Int?=null
): Serializable
