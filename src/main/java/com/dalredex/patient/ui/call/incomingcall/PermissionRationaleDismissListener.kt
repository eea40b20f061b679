/*
 * A single shared dialog button handler that dismisses the dialog, whatever button index it
 * receives.
 */
package com.dalredex.patient.ui.call.incomingcall

import android.content.DialogInterface

object PermissionRationaleDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
