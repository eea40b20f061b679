/*
 * Stateless extension helpers for screens: toasts, soft keyboard control, permission checks and
 * requests, a one-button error dialog, coloured snackbars, a connectivity check, BMI text and
 * window flags. The functions do not call one another, except that calculateBmi reads its labels
 * through string_. getPrefInstance is the path by which AppApplication's tokenHolder reaches its
 * preferences file.
 */
package com.dalredex.patient.commons.extensions

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.dalredex.patient.R
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber

fun Context.charToast(sequence: CharSequence) {
    Toast.makeText(this, sequence, Toast.LENGTH_LONG).show()
}

/**
 * Shows for the short duration, unlike charToast, which uses the long one.
 */
fun Context.resToast(@StringRes res: Int) {
    Toast.makeText(this, res, Toast.LENGTH_SHORT).show()
}

fun Activity.hideKeyboardActivity() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // When nothing has focus, a new View is passed in its place; that View is not attached to a
    // window.
    imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
}

fun Context.hideKeyboard(view: View?) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // A null view passes a null token.
    imm.hideSoftInputFromWindow((view)?.windowToken, 0)
}

fun Context.showKeyboard(view: View?) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // This shows the keyboard for the view, and leaves it visible if it is already shown.
    view?.let { imm.showSoftInput(it, InputMethodManager.SHOW_FORCED) }
}

//To Get Shared Preference Instances
fun Context.getPrefInstance(prefName: String): SharedPreferences {
    // MODE_PRIVATE keeps the file to this app, and the same name gives the same preferences file
    // on every call.
    return this.getSharedPreferences(prefName, Context.MODE_PRIVATE)
}

//Method will check if required permission is enabled or not
fun Context.checkRequiredPermission(permission: String): Boolean {
    val permissionCheck = ContextCompat.checkSelfPermission(this, permission)
    val value = permissionCheck == PackageManager.PERMISSION_GRANTED
    Timber.d("Check Permission " + value)
    return value
}

//Method to get the required permission
fun Activity.requestRequiredPermission(
    permissions: Array<out String>,
    requestCode: Int
) {
    // The result arrives in the Activity's onRequestPermissionsResult, matched by requestCode;
    // requestRationalPermission makes the same call.
    ActivityCompat.requestPermissions(this,
            permissions,
            requestCode)
}

fun Activity.requestRationalPermission(permissions: Array<out String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this,
            permissions,
            requestCode)
}

fun Context.createErrorDialog(title : String, message: String, onOkButtonClick : ()->Unit) {
    val view = View.inflate(this, R.layout.dialog_error_message, null);
    val discountCodeErrorDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
    discountCodeErrorDialog.setView(view)
    val tvMessageTitle = view.findViewById<TextView>(R.id.rvMessageTitle)
    tvMessageTitle.text = title
    val tvErrorMessage = view.findViewById<TextView>(R.id.tvErrorMessage)
    tvErrorMessage.text = message

    val tvConfirmErrorMessage = view.findViewById<TextView>(R.id.tvConfirm)
    tvConfirmErrorMessage.text = getString(R.string.ok_text)
    tvConfirmErrorMessage.setOnClickListener(object : View.OnClickListener {
        override fun onClick(p0: View?) {
            // Dismiss is called before the callback, so the callback runs with the dialog already
            // closing.
            discountCodeErrorDialog.dismiss()
            onOkButtonClick()
        }
    })
    discountCodeErrorDialog.show()
}

/**
 * Being infix, it can be written as view setSnackBar message. It shows the text on a red
 * background in the Poppins font.
 */
infix fun View.setSnackBar(message: String) {
    val snackbar = Snackbar.make(this, message, Snackbar.LENGTH_LONG)
    val snackbarView = snackbar.view
    snackbar.view.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
    val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
    textView.typeface = ResourcesCompat.getFont(textView.context, R.font.poppins_regular)
    // Long messages wrap to at most five lines instead of being cut to the default.
    textView.maxLines = 5
    snackbar.show()
}

fun View.setSnackBarSucess(message: String) {
    val snackbar = Snackbar.make(this, message, Snackbar.LENGTH_LONG)
    val snackbarView = snackbar.view
    snackbar.view.setBackgroundColor(ContextCompat.getColor(context, R.color.sucess_green))
    val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
    textView.typeface = ResourcesCompat.getFont(textView.context, R.font.poppins_regular)
    textView.maxLines = 5
    snackbar.show()
}

fun View.setSnackBarForLongDuration(message: String) {
    // 5000 is a custom duration in milliseconds, used in place of the LENGTH constants; colour and
    // font stay at their defaults.
    val snackbar = Snackbar.make(this, message, 5000)
    val snackbarView = snackbar.view
    val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
    textView.maxLines = 5
    snackbar.show()
}

fun Context?.isInternetAvailable(): Boolean {
    // A null receiver or a missing ConnectivityManager returns false.
    val connectivityManager = this?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // The inner return leaves the whole function: an active network with Wi-Fi, cellular or
        // Ethernet transport gives true, and any other transport gives false.
        connectivityManager.activeNetwork?.let { network ->
            connectivityManager.getNetworkCapabilities(network)?.let { networkCapabilities ->
                return when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            }
        }
        // Reached only when there is no active network or its capabilities are null.
        false
    } else {
        // Below API 23 the older NetworkInfo type is checked instead, with the same three kinds of
        // link counted.
        connectivityManager.activeNetworkInfo?.run {
            return when (type) {
                ConnectivityManager.TYPE_WIFI -> true
                ConnectivityManager.TYPE_MOBILE -> true
                ConnectivityManager.TYPE_ETHERNET -> true
                else -> false
            }
        }
        false
    }

}

fun Activity.openUrl(updateUrl: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
    // NEW_TASK lets the viewer open in its own task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
fun Context?.calculateBmi(finalWeightKg: Double, finalHeightCm: Double): String? {
    Timber.d("finalWeightKg:: " + finalWeightKg)
    Timber.d("finalHeightCm:: " + finalHeightCm)
    var bmi: String? = ""

    if (finalHeightCm > 0.0 && finalWeightKg > 0.0) {
        // Converts centimetres to metres. For example, 70 kg and 175 cm give 70 / (1.75 × 1.75) =
        // 22.857, so the result is "22.86 " followed by the normalweight label.
        val mHeight = finalHeightCm / 100
        val bodyMassIndex: Double = finalWeightKg / (mHeight * mHeight)
        // The categories change at 18.5, 25, 30, 40 and 50, and each lower bound is inclusive.
        // With a null receiver the label is null, so the text reads "22.86 null".
        if (bodyMassIndex < 18.50) {
            bmi = this?.string_(R.string.underweight)
        } else if (bodyMassIndex >= 18.50 && bodyMassIndex < 25.00) {
            bmi = this?.string_(R.string.normalweight)
        } else if (bodyMassIndex >= 25.00 && bodyMassIndex < 30.00) {
            bmi = this?.string_(R.string.overweight)
        } else if (bodyMassIndex >= 30.00 && bodyMassIndex < 40.00) {
            bmi = this?.string_(R.string.obese_1)
        } else if (bodyMassIndex >= 40.00 && bodyMassIndex < 50.00) {
            bmi = this?.string_(R.string.obese_2)
        } else if (bodyMassIndex >= 50) {
            bmi = this?.string_(R.string.obese_3)
        }
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        bmi = String.format("%.2f", bodyMassIndex) + " " + bmi
    } else {
        // Zero or negative input returns the bmi_info text, or an empty string when the receiver
        // is null.
        this?.string_(R.string.bmi_info)?.let { bmi = it }
    }
return bmi
}
fun Activity.preventScreenShot() {
    // FLAG_SECURE blocks screenshots and screen recording of this window.
    window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
}

fun Activity.statusBarColor(color: Int){
    val window: Window = window
    // The colour applies only with translucent status cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS
    // set. The argument is a resolved colour int, not a resource id.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = color
}
