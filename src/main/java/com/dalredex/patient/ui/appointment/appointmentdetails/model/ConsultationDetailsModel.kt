/*
 * Holds a consultation's history, examination, SNOMED code list, management plan and log; only
 * readCodeList is non-null, and unannotated fields use their property names as keys.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization also writes SnomedCodes and ConsultationLog, so those types must be
 * Serializable too.
 */
data class ConsultationDetailsModel(
    val history: String?,
    val examination: String?,
    @SerializedName("snomed_codes")
    val readCodeList: ArrayList<SnomedCodes>,
    @SerializedName("management_plan")
    val managementPlan: String?,
    val consultation_log: ConsultationLog?
): Serializable
