/*
 * Holds one time slot's start and end times, mapped from snake_case JSON keys.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import com.google.gson.annotations.SerializedName

data class AvailableSlots(
    @SerializedName("start_time")
    val startTime: String,
    @SerializedName("end_time")
    val endTime: String
)
