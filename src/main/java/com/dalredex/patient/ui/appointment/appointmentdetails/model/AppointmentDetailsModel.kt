/*
 * Groups an appointment, its chat and video history, consultation notes and chat messages in one
 * mutable holder; any part may be null.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.model

import com.dalredex.patient.ui.appointment.model.Appointment

data class AppointmentDetailsModel(
    var appointmentData: Appointment?,
    var chatVideoHistoryData : ChatVideoHistoryModel?,
    var consultationDetails: ConsultationDetailsModel?,
    var chatListData : ArrayList<AppointmentChatModel>?
)
