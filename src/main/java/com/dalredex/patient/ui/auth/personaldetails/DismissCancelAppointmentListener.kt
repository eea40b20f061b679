/*
 * Click listener that closes the cancel-appointment dialog it was built with, ignoring which view
 * was clicked.
 */
package com.dalredex.patient.ui.auth.personaldetails

import android.app.AlertDialog
import android.view.View

class DismissCancelAppointmentListener(private val cancelAppointmentDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        cancelAppointmentDialog.dismiss()
    }
}
