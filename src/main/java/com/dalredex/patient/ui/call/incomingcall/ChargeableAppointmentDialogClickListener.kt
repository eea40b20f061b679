/*
 * Closes the chargeable-appointment AlertDialog it was built with whenever the view it is attached
 * to is clicked.
 */
package com.dalredex.patient.ui.call.incomingcall

import android.app.AlertDialog
import android.view.View

class ChargeableAppointmentDialogClickListener constructor(private val chargeAppointmentDialog: AlertDialog) :
    View.OnClickListener {

    override fun onClick(v: View) {
        chargeAppointmentDialog.dismiss()
    }
}
