package com.dalredex.patient.ui.appointment.model

/**
 * Date header row of the time picker list.
 */
class TimeHeaderItem(var date: String) : ListItem() {

    override val type: Int
        get() = TYPE_HEADER
}
