package com.dalredex.patient.ui.appointment.model

import java.io.Serializable

/**
 * The clinician of an appointment (gp_details).
 */
data class GpInfo(
    val id: Int?,
    val firstName: String?,
    val lastName: String?,
    val image: String?,
    val gmcNumber: String?
) : Serializable
