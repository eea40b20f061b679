/*
 * Shows a list of GP surgeries as markers on a Google map and lets the user pick one through a
 * confirmation dialog. onCreate reads the surgery list and mode flags from the launching Intent,
 * then requests the map asynchronously, and onMapReady places the markers and routes info-window
 * taps to selectGpService. Confirming a surgery does one of two things, depending on the flags. In
 * add mode it asks the presenter to save the surgery and, once the presenter reports success,
 * returns a result. Otherwise it opens the address manager. The flags and the list are written
 * only in onCreate and read by the later callbacks.
 */
package com.dalredex.patient.ui.gpservice

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.addressmanager.AddressManagerActivity
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.gpservice.model.UserSurgery
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import javax.inject.Inject

import timber.log.Timber

class NHSGPMapViewActivity: BaseActivity(), OnMapReadyCallback, GPServicePresenter.AddView {

    /**
     * Connectivity changes are only logged here, and nothing on screen reacts to them.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }
    @Inject
    lateinit var presenter: GPServicePresenter
    /**
     * Set only when the Intent carries extras, so this screen has to be started with newIntent
     * before onMapReady can read it.
     */
    private lateinit var currentGpServices: ArrayList<UserSurgery>
    /**
     * True when confirming a surgery should save it through the presenter rather than open the
     * address manager.
     */
    private var isAddGPScreen: Boolean = false
    /**
     * Null when the Intent's add-GP flag is true, which makes captureAnalyticsForGpService do
     * nothing in that case.
     */
    var mAnalytics :Analytics? = null
    private var isEditGpService: Boolean = false

    private var isQuestion: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_nhs_gp_mapview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)

        if (intent.getBooleanExtra(IS_FOR_ADD_GP, false).not()) {
            mAnalytics = Analytics(this)
        }

        intent.extras?.let {
            currentGpServices = (it[CURRENT_GPS] as ArrayList<UserSurgery>)
            isAddGPScreen = it.getBoolean(isAddGP)

        }
        isEditGpService = intent.getBooleanExtra(IS_EDIT_GP_SERVICE, false)
        isQuestion = intent.getBooleanExtra(IS_FROM_QUESTION,false)

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady runs later, once the map is available, so the markers are drawn after
        // onCreate has returned.
        mapFragment.getMapAsync(this)

        // The list-view icon just closes this screen and goes back to the screen that started it.
        findViewById<ImageView>(R.id.ivGPServicesListView).setOnClickListener {
            finish()
        }

    }

    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.setInfoWindowAdapter(CustomInfoWindowAdapter(this))
        // Surgeries missing either coordinate are skipped and get no marker.
        for (i in 0 until currentGpServices.size) {
            val surgery = currentGpServices[i]
            if (surgery.lat != null && surgery.long != null) {
                val latLng = LatLng(surgery.lat!!.toDouble(), surgery.long!!.toDouble())
                // Address parts that are missing come through as "null" and are stripped out
                googleMap?.addMarker(
                    MarkerOptions().position(latLng).title(surgery.practiceName)
                        .snippet(("${surgery.address}, ${surgery.city}, ${surgery.county}").replace("null, ","").replace(", null","").replace("null",""))
                )

                // The camera moves at every marker, so it ends centred on the last surgery that
                // has coordinates, at zoom 10.
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0f))
            }
        }
        googleMap?.setOnInfoWindowClickListener (object : GoogleMap.OnInfoWindowClickListener{
            override fun onInfoWindowClick(marker: Marker) {
                val title = marker.title
                // Surgeries are matched to the marker by practice name, so every surgery whose
                // name equals the title opens its own dialog.
                currentGpServices.indices.filter { currentGpServices[it].practiceName == title }.forEach {
                    selectGpService(currentGpServices[it])
                }
            }
        })
        googleMap?.uiSettings?.isCompassEnabled = false
    }

    private fun selectGpService(userSurgery: UserSurgery){
        val dialogView = View.inflate(this, R.layout.dialog_confirm_gp_service, null)
        val gpServiceDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create().apply {
            setView(dialogView)
        }
        dialogView.findViewById<TextView>(R.id.tvConfirmGPName).text = userSurgery.practiceName
        // Example: address "1 High St", city null and county "Kent" render as "1 High St, null,
        // Kent", which the replacements reduce to "1 High St, Kent".
        dialogView.findViewById<TextView>(R.id.tvConfirmGPAddress).text = ("${userSurgery.address}, ${userSurgery.city}, ${userSurgery.county}").replace("null, ","").replace(", null","").replace("null","")
        dialogView.findViewById<TextView>(R.id.tvGpCancel).setOnClickListener { gpServiceDialog.dismiss() }
        // When editing or coming from a question, the confirm tap does nothing and the dialog
        // stays open; only the other path dismisses it.
        dialogView.findViewById<TextView>(R.id.tvGpConfirm).setOnClickListener { if(isEditGpService || isQuestion ){
                // Nothing to do
            }else {
                if (isAddGPScreen) {
                    // The presenter reports back through successAddUpdateGpService or one of the
                    // error callbacks below.
                    presenter.addUpdateGPService(userSurgery.surgeryId)
                } else{
                    startActivity(AddressManagerActivity.newIntent(this, true))
                }
                gpServiceDialog.dismiss()
            } }
        gpServiceDialog.show()
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        findViewById<LinearLayout>(R.id.progress)?.run {
            visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    override fun mandatoryDetailsEmpty() {
    }

    override fun populateGPServices(gpServices: ArrayList<UserSurgery>, nextPage: String?) {
    }

    override fun noGPServicesFound(isShow: Boolean) {
    }

    /**
     * A null message is dropped and no snackbar is shown.
     */
    override fun displayMessage(message: String?) {
        message?.let {
            findViewById<RelativeLayout>(R.id.rlMapGpService).setSnackBar(it)
        }
    }

    override fun internalServer() {
        findViewById<RelativeLayout>(R.id.rlMapGpService).setSnackBar(string_(R.string.error_internal_server))
    }

    override fun internetNotAvailable() {
        findViewById<RelativeLayout>(R.id.rlMapGpService).setSnackBar(string_(R.string.error_network))
    }

    override fun successAddUpdateGpService() {
        val intent = Intent()
        intent.putExtra("isRefresh", true)
        // Returns result code 790 with an isRefresh extra set to true to the starting activity,
        // then closes this screen.
        setResult(790,intent)
        finish()
    }

    override fun showLoadMore(isShow: Boolean) {
    }

    override fun getContext(): Context {
        return this
    }

    companion object {
        const val CURRENT_GPS = "currentGps"
        private const val IS_FOR_ADD_GP = "IsForAddGp"
        const val isAddGP = "isAddGP"
        const val IS_EDIT_GP_SERVICE = "isEditGpService"
        const val IS_FROM_QUESTION = "isFromQuestion"
        const val IS_GP_DATA_SELECTED_FROM_MAP = "isGpDataSelectedFromMap"
        /**
         * callFromGpService is stored under isAddGP and decides what confirming does.
         * forAddGpService is stored under IS_FOR_ADD_GP and, when true, turns analytics off.
         */
        fun newIntent(context: Context, currentGpServices: ArrayList<UserSurgery>, isEditGPService: Boolean, callFromGpService : Boolean, forAddGpService : Boolean,isFromQuestion: Boolean): Intent {
            return Intent(context, NHSGPMapViewActivity::class.java).apply {
                putExtra("KEY_BACK_ENABLE", true)
                putExtra(CURRENT_GPS, currentGpServices)
                putExtra(IS_EDIT_GP_SERVICE, isEditGPService)
                putExtra(isAddGP, callFromGpService)
                putExtra(IS_FOR_ADD_GP,forAddGpService)
                putExtra(IS_FROM_QUESTION,isFromQuestion)
            }
        }
    }

    /**
     * Logs a change_gp_service event with is_changed set to yes, but only when analytics were
     * created in onCreate.
     */
    override fun captureAnalyticsForGpService() {
        mAnalytics?.run {
            val params = Bundle().apply {
                putString("is_changed", "yes")
            }
            captureEvent("change_gp_service", params)
        }
    }

}
