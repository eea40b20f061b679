/*
 * Holds a gender option's name and whether it is checked.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

data class GenderData(
    var genderName: String
) {
    /**
     * Declared in the body, so equals and hashCode ignore it.
     */
    var isChecked: Boolean = false
}
