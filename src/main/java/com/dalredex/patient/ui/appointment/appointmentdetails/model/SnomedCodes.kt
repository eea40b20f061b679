/*
 * A Serializable pair of a code and its description.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import java.io.Serializable

/**
 * Both values are nullable.
 */
data class SnomedCodes(
    val code: String?,
    val description: String?
): Serializable
