/*
 * Shows a list of pharmacies, passed in the launching intent, as markers on a Google map and lets
 * the user pick one by tapping a marker's info window. onCreate injects the presenter, reads the
 * list and a flag from the intent, then asks for the map asynchronously. onMapReady places one
 * marker per usable entry, tagged with its list index. A tapped info window maps that index back
 * to the model, and the flag decides whether the presenter updates the preferred pharmacy or the
 * model goes back to the caller as the activity result.
 */
package com.dalredex.patient.ui.preferredpharmacy.searchpharmacy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.gpservice.CustomInfoWindowAdapter
import com.dalredex.patient.ui.preferredpharmacy.model.PreferredPharmacyModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import java.io.Serializable

import javax.inject.Inject

import timber.log.Timber

class PreferredPharmacyMapActivity : BaseActivity(), SearchPreferredPharmacyPresenter.View , OnMapReadyCallback {

    companion object{
        const val KEY_SEARCHED_PHARMACY = "currentGps"

        /**
         * The list is cast to Serializable so the whole list can travel as one extra, which
         * onCreate casts back.
         */
        fun newIntent(context: Context, currentCollectPoint: ArrayList<PreferredPharmacyModel?>, fromPreferredPharmacyOrProfile: Boolean): Intent {
            val intent = Intent(context, PreferredPharmacyMapActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            intent.putExtra(KEY_SEARCHED_PHARMACY, currentCollectPoint as Serializable)
            intent.putExtra("IsFromPreferredPharmacy", fromPreferredPharmacyOrProfile)
            return intent
        }
    }

    @Inject
    lateinit var mPresenter: SearchPreferredPharmacyPresenter
    /**
     * When true, a selection goes to the presenter; when false, it is returned to the caller
     * through populateUpdatedPharmacy.
     */
    private var isFromPreferredPharmacyOrProfile = false
    private lateinit var searchedPharmacyList: ArrayList<PreferredPharmacyModel?>
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // Must run after inject, because mPresenter is a lateinit that only injection fills.
        mPresenter.injectView(this)

        isFromPreferredPharmacyOrProfile = intent.getBooleanExtra("IsFromPreferredPharmacy", false)
        // Read before getMapAsync is called, since onMapReady iterates this list.
        searchedPharmacyList = intent.extras?.get(KEY_SEARCHED_PHARMACY) as ArrayList<PreferredPharmacyModel?>
        val mapFragment = supportFragmentManager?.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        findViewById<ImageView>(R.id.ivGPServicesListView).setOnClickListener { finish() }

    }

    override fun getLayoutResId() = R.layout.activity_nhs_gp_mapview

    override fun onMapReady(googleMap: GoogleMap?) {
        val adapter = CustomInfoWindowAdapter(this)

        googleMap?.setInfoWindowAdapter(adapter)
        var gpAddress: String
        // Adding a marker for each pharmacy that has coordinates
        for (i in 0 until searchedPharmacyList.size) {
            val model = searchedPharmacyList[i]
            // Null entries and entries with blank coordinates get no marker, but they still use up
            // their index, so marker tags stay equal to list positions.
            if (model != null && !model.latitude.isNullOrBlank() && !model.longitude.isNullOrBlank()){
                val latLng = LatLng(model.latitude!!.toDouble(), model.longitude!!.toDouble())
                // Example: line1 "1 High St", line2 and line3 null, town "Leeds", pinCode "LS1"
                // gives "1 High St, null, null, Leeds, LS1", then "1 High St, , , Leeds, LS1", and
                // removing each " ," leaves "1 High St, Leeds, LS1".
                gpAddress = "${model.line1}, ${model.line2}, ${model.line3}, ${model.town}, ${model.pinCode}"
                        .replace("null", "")
                        .replace(" ,", "").replace(",  ", "")
                // With a null line1 the cleanup leaves ", Leeds, LS1", so the leading separator is
                // removed here.
                if (gpAddress.indexOf(", ") == 0) {
                    gpAddress = gpAddress.replaceFirst(", ", "")
                }
                // The tag holds the list index that the info-window listener uses; an address that
                // cleans up to blank shows as "-".
                googleMap?.addMarker(MarkerOptions().position(latLng).title(model.name).snippet(if (gpAddress.isNullOrBlank()) "-" else gpAddress))?.tag = i
                // The camera moves for each marker, so it ends centred on the last marker placed,
                // at zoom 10.
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f))
            }
        }


        googleMap?.setOnInfoWindowClickListener { marker ->
            // Position of the pharmacy attached to the clicked marker
            val filterList = searchedPharmacyList.indices.filter { it == marker.tag }
            filterList.forEach { position ->
                val model = searchedPharmacyList[position]
                model?.let {
                    selectGpService(it)
                }
            }

        }

        // Enable / Disable Compass
        googleMap?.uiSettings?.isCompassEnabled = false

    }

    private fun selectGpService(pharmacyModel: PreferredPharmacyModel) {
        if (isFromPreferredPharmacyOrProfile) {
            mPresenter.updatePreferredPharmacy(pharmacyModel, -1, -1)
        } else {
            populateUpdatedPharmacy(pharmacyModel)
        }

    }

    override fun updateDefaultPharmacyItem(pharmacyModel: PreferredPharmacyModel, previousPharmacyId: Int) {
        //unused for this class
    }

    override val context: Context get() = this

    /**
     * Error snackbars are attached to the map's root layout.
     */
    override fun internetNotAvailable() = findViewById<RelativeLayout>(R.id.rlMapGpService).setSnackBar(string_(R.string.error_network))

    override fun displayMessage(message: String?) {
        // A null message shows no snackbar.
        message?.let {
            findViewById<RelativeLayout>(R.id.rlMapGpService).setSnackBar(it)
        }
    }

    override fun internalServer() = findViewById<RelativeLayout>(R.id.rlMapGpService).setSnackBar(string_(R.string.error_internal_server))

    override fun showLoadingIndicator(isShow: Boolean) {
        // The safe call skips the update when the layout has no progress view.
        findViewById<LinearLayout>(R.id.progress)?.let {
            it.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    override fun noPharmacyFound(isShow: Boolean) {

    }

    override fun populatePharmacy(list: ArrayList<PreferredPharmacyModel>, nextPage: String?) {

    }

    override fun showPharmacyView(isShow: Boolean) {
        //unused for this class
    }

    override fun showLoadMoreProgress(isShow: Boolean) {
        //unused for this class
    }

    /**
     * Returns the chosen model under "SelectedPharmacy" with RESULT_OK and closes the map.
     */
    override fun populateUpdatedPharmacy(pharmacyModel: PreferredPharmacyModel) {
        val intent = Intent()
        intent.putExtra("SelectedPharmacy", pharmacyModel as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun unCheckMakeDefaultView(adapterPosition: Int) {}

    override fun captureAnalyticsForNotFoundPharmacy(keyword: String) {}

}
