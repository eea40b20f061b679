/*
 * Click listener that dismisses the login dialog passed in, ignoring which view fired it.
 */
package com.dalredex.patient.ui.auth.personaldetails

import android.app.AlertDialog
import android.view.View

class DismissLoginDialogListener(private val loginDialog : AlertDialog) : View.OnClickListener{
    override fun onClick(view: View) {
        loginDialog.dismiss()
    }
}
