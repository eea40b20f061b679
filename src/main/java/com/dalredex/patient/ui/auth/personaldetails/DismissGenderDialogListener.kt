/*
 * Click listener that closes the gender selection dialog given at construction; the clicked view
 * is ignored.
 */
package com.dalredex.patient.ui.auth.personaldetails

import android.app.AlertDialog
import android.view.View

class DismissGenderDialogListener(private val selectGenderDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        selectGenderDialog.dismiss()
    }
}
