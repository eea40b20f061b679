/*
 * Wraps a single Appointment found under the JSON key "appointment".
 */
package com.dalredex.patient.ui.appointment.model

import com.google.gson.annotations.SerializedName

data class AppointmentResponse(
    @SerializedName("appointment") val appointment: Appointment
)
