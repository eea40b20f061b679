/*
 * Opens a dialog to change the phone number, prefilled with the activity's phone and country code.
 * On Done, a number with a valid length is combined with the picker's code and sent to phone
 * verification. Otherwise an error message is shown and the dialog stays open.
 */
package com.dalredex.patient.ui.profile

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.isValidLengthOfPhoneNumber
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.auth.verifyphone.VerifyPhoneActivity
import com.hbb20.CountryCodePicker

internal class UpdatePhoneClickListener(private val activity: ProfileDetailActivity): View.OnClickListener {
    override fun onClick(view: View?) {
        // Hides the soft keyboard for whichever view had focus before the dialog opens.
        activity.hideKeyboard(activity.getCurrentFocus())
        val updateEmailView: View =
            View.inflate(activity, R.layout.dialog_edit_phone, null)
        val dialog: AlertDialog = AlertDialog.Builder(
            activity,
            R.style.AlertDialogTheme
        ).create()
        updateEmailView.findViewById<TextView>(R.id.tvUpdateTitle).text =
            activity.string_(R.string.update_phone)
        updateEmailView.findViewById<TextView>(R.id.tvUpdateDesc).text =
            activity.string_(R.string.new_phone)
        updateEmailView.findViewById<EditText>(R.id.etEditPhone).hint =
            activity.string_(R.string.text_phone_number)
        updateEmailView.findViewById<Button>(R.id.tvCancel)
            .setOnClickListener { dialog.dismiss() }
        updateEmailView.findViewById<EditText>(R.id.etEditPhone).setText(activity.phone)
        // countrycode must parse as an integer such as "91". Otherwise NumberFormatException is
        // thrown before the dialog is shown.
        updateEmailView.findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(
            activity.countrycode.toInt()
        )
        // Only the typed local number's length is checked. The country code comes from the picker
        // as it is.
        updateEmailView.findViewById<Button>(R.id.tvDone).setOnClickListener { _ ->
            if (updateEmailView.findViewById<EditText>(R.id.etEditPhone).text.toString().isValidLengthOfPhoneNumber()) {
                // The picker's code is prefixed with no separator, e.g. "+91" + "9876543210"
                // gives "+919876543210".
                val phoneNum: String = updateEmailView.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + updateEmailView.findViewById<EditText>(
                    R.id.etEditPhone
                ).text.toString()
                // The dialog closes before verification starts. The outcome returns to the
                // activity under request code 1302, and "CalledFromMyProfile" is passed along as
                // the origin tag.
                dialog.dismiss()
                activity.startActivityForResult(VerifyPhoneActivity.newIntent(activity, phoneNum, "CalledFromMyProfile"), 1302)
            } else {
                // The dialog is left open here so the user can correct the number.
                activity.displayMessage(activity.string_(R.string.error_invalid_phone_number))
            }
        }
        // The inflated view must be attached before show(), otherwise the dialog appears without
        // these fields.
        dialog.setView(updateEmailView)
        dialog.show()
    }
}
