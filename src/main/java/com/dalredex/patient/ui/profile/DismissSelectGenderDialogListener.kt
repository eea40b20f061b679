/*
 * Click listener that dismisses the AlertDialog it was given on any click, ignoring which view was
 * tapped.
 */
package com.dalredex.patient.ui.profile

import android.app.AlertDialog
import android.view.View

internal class DismissSelectGenderDialogListener(private val selectGenderDialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        selectGenderDialog.dismiss()
    }
}
