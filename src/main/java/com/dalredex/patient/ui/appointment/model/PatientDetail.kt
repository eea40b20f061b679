package com.dalredex.patient.ui.appointment.model

import java.io.Serializable

/**
 * The patient an appointment is for (patient_detail).
 */
data class PatientDetail(
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phoneNumber: String?
) : Serializable
