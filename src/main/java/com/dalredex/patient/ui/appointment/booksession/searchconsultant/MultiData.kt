package com.dalredex.patient.ui.appointment.booksession.searchconsultant

/**
 * One choice in the recurring-session pickers (a day of the month or a weekday). The text sits in
 * genderName, as in GenderData, and isChecked holds the selection.
 */
data class MultiData(
    var genderName: String
) {
    var isChecked: Boolean = false
}
