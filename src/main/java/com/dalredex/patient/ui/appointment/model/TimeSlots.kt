package com.dalredex.patient.ui.appointment.model

/**
 * One bookable time in the time picker: the raw start time, the text shown for it, whether a male
 * or a female GP is free then, and whether the user picked it.
 */
data class TimeSlots(
    val startTime: String,
    val convertedTime: String,
    val maleAvailability: Boolean = true,
    val femaleAvailability: Boolean = true
) {
    var isSelected: Boolean = false
}
