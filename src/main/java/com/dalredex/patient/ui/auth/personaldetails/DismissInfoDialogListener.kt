/*
 * Click listener that dismisses the info dialog passed in, ignoring which view fired it.
 */
package com.dalredex.patient.ui.auth.personaldetails

import android.app.AlertDialog
import android.view.View

class DismissInfoDialogListener(private val infoDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        infoDialog.dismiss()
    }
}
