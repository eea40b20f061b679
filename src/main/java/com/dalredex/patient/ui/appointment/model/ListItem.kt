package com.dalredex.patient.ui.appointment.model

/**
 * A row of the time picker list: a date header or a group of time slots, told apart by type.
 */
abstract class ListItem {

    abstract val type: Int

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_SLOTS = 1
    }
}
