/*
 * Wraps location access for an Activity. It checks whether location services are on, shows dialogs
 * that send the user to the system location settings, and passes the last known coordinates to a
 * registered listener. The main path runs from showLocationSettingIfNotEnabled through
 * checkLocationServiceIsOnOrOff to getLocation, which reports through the listener. The listener
 * must be set before getLocation runs, or the coordinates are dropped. The settings screen is
 * started with LOCATION_SETTING_CODE, so the calling Activity can recognise the return in
 * onActivityResult.
 */
package com.dalredex.patient.ui.helper

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.string_
import io.reactivex.rxkotlin.subscribeBy
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider
import timber.log.Timber

class LocationHelper(context: Activity) {

    private val reactiveLocationProvider = ReactiveLocationProvider(context)
    private var listener: OnLocationResponse? = null

    fun setLocationReceiverListener(listener: OnLocationResponse) {
        this.listener = listener
    }

    /**
     * Returns quietly when fine location permission is not granted, without asking for it.
     * Otherwise the result arrives asynchronously through the listener, and errors are only
     * printed.
     */
    fun getLocation(context: Context) {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        reactiveLocationProvider.lastKnownLocation?.subscribeBy(
            onError = {
                it.printStackTrace()
            },
            onNext = {
                listener?.locationData(it.latitude, it.longitude)
            }
        )

    }

    /**
     * Returns true only when both the GPS and network checks pass, so GPS on with network off
     * gives false. An exception in either check is logged and leaves that flag false.
     */
    fun checkLocationServiceIsOnOrOff(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            Timber.d("Location GPS value $gpsEnabled")
            if (!gpsEnabled) {
                // Falls back to the secure settings string when the provider check reports GPS
                // off.
                gpsEnabled = checkIfLocationOpened(context)
                Timber.d("Location GPS value after $gpsEnabled")
            }
        } catch (ex: Exception) {
            Timber.d("checkLocationServiceIsOnOrOff(printStackTrace): $ex")
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
            Timber.d("checkLocationServiceIsOnOrOff(printStackTrace): $ex")
        }
        Timber.d("GPS enabled $gpsEnabled Network Enabled $networkEnabled")

        // The fallback also matches "network", so gpsEnabled can become true on network alone.
        return if (!gpsEnabled || !networkEnabled) {
            false
        } else {
            true
        }
    }

    /**
     * Does a substring match on the allowed-providers setting and is true if "gps" or "network"
     * appears. A null value throws here, and the caller's try block catches it, leaving GPS false.
     */
    private fun checkIfLocationOpened(context: Context): Boolean {
        val provider = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.LOCATION_PROVIDERS_ALLOWED
        )

        return provider.contains("gps")
                || provider.contains("network")
    }

    /**
     * Does nothing while the activity is finishing. Otherwise it either prompts for settings or
     * fetches the location straight away.
     */
    fun showLocationSettingIfNotEnabled(activity: Activity) {
        if (!activity.isFinishing) {
            if (!checkLocationServiceIsOnOrOff(activity)) {
                val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                dialog.setCancelable(false)
                dialog.setMessage(activity.string_(R.string.error_message_gps_network_not_enabled))
                // Sets the shared flag before the settings screen opens.
                dialog.setPositiveButton(R.string.dialog_title_open_location_settings) { _, _ ->
                    isDialogShowed = true
                    val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    activity.startActivityForResult(myIntent, LOCATION_SETTING_CODE)
                }

                dialog.setNegativeButton(R.string.cancel) { _, _ -> }
                dialog.show()
            } else {
                getLocation(activity)
            }
        }
    }

    /**
     * Unlike showLocationSettingIfNotEnabled, this shows the dialog without checking the current
     * location state. The caller may supply a different message resource.
     */
    fun enableDisabledLocation(
        activity: Activity,
        message: Int = R.string.error_message_gps_network_not_enabled
    ) {
        if (!activity.isFinishing) {
            val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            dialog.setCancelable(false)
            dialog.setMessage(activity.string_(message))
            dialog.setPositiveButton(activity.string_(R.string.dialog_title_open_location_settings)) { dialogInterface, _ ->
                isDialogShowed = true
                dialogInterface.dismiss()
                val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                activity.startActivityForResult(myIntent, LOCATION_SETTING_CODE)
            }

            dialog.setNegativeButton(activity.string_(R.string.cancel)) { _, _ -> }
            dialog.show()
        }
    }

    companion object {
        /**
         * Shared across all instances and only ever set to true in this class, so callers must
         * reset it themselves.
         */
        var isDialogShowed = false
        const val LOCATION_SETTING_CODE = 99
    }

    interface OnLocationResponse {
        fun locationData(latitude: Double, longitude: Double)
    }
}
