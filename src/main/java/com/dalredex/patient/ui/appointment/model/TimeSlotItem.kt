package com.dalredex.patient.ui.appointment.model

/**
 * Row of the time picker list holding the time slots under one date header.
 */
class TimeSlotItem(var pojoOfTimeSlots: List<TimeSlots>?) : ListItem() {

    override val type: Int
        get() = TYPE_SLOTS
}
