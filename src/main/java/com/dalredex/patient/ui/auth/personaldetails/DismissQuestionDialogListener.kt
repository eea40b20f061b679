/*
 * Click listener that dismisses the question dialog passed in, ignoring which view fired it.
 */
package com.dalredex.patient.ui.auth.personaldetails

import android.app.AlertDialog
import android.view.View

class DismissQuestionDialogListener(private val selectQuesDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        selectQuesDialog.dismiss()
    }
}
