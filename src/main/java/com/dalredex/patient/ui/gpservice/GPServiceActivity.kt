/*
 * Shows the user's GP surgery on a map with its name and address, and lets the user call it or
 * change it. onCreate asks the presenter for the surgery and wires up the buttons. Results come
 * back through the GPServicePresenter.View methods overridden here, which switch between the
 * details, empty and offline layouts. The fetch and the async map setup can finish in either
 * order, so the stored lat/long are applied by whichever of populateGPService and onMapReady runs
 * second. Calling needs CALL_PHONE and goes through a confirmation dialog. Changing the GP opens
 * NHSGpServiceActivity, either in place of this screen or for a result that triggers a reload.
 */
package com.dalredex.patient.ui.gpservice

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.checkRequiredPermission
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.requestRequiredPermission
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.textCapitalize
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.gpservice.model.UserSurgery
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_gp_service.*
import timber.log.Timber

/**
 * Acts as the map callback and as the presenter's view, so it both receives the map and renders
 * the fetched surgery.
 */
class GPServiceActivity : BaseActivity(), OnMapReadyCallback, GPServicePresenter.View {

    /**
     * Set by the component injection in onCreate, so it must not be touched before that call.
     */
    @Inject
    lateinit var presenter: GPServicePresenter

    private var googleMap: GoogleMap? = null

    private var lat: String? = null
    private var long: String? = null
    /**
     * Null means no number is known, and the call button then only shows a snackbar.
     */
    private var phone: String? = null
    /**
     * Read from the launching intent; when non-null, editing the GP replaces this screen instead
     * of waiting for a result.
     */
    private var calledFrom: String? = null

    private var mAnalytics: Analytics? = null

    var builder: LatLngBounds.Builder = LatLngBounds.Builder()

    override fun getLayoutResId() = R.layout.activity_gp_service

    /**
     * Only the offline case is handled here; coming back online changes nothing until the retry
     * button reloads.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
        if (!isInternetConnected) setVisibleGpServiceView(false, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        mAnalytics = Analytics(this)

        // The fetch starts before the map is requested, so surgery data may arrive while googleMap
        // is still null.
        presenter.getGPService()
        // The title and change link stay hidden until populateGPService shows them, and noGPFound
        // hides them again.
        tvChangeGPService.visibility = View.GONE
        tvTitle.visibility = View.GONE
        window.statusBarColor = Color.WHITE

        ivGpBack.setOnClickListener {
            finish()
        }

        if (intent.hasExtra(CALLED_FROM)) {
            calledFrom = intent.getStringExtra(CALLED_FROM)
        }

        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Taps on the map fragment's view are turned off, so the map works only as a location
        // preview.
        mapFragment.view?.isClickable = false
        mapFragment.getMapAsync(this)

        // With the permission already granted the dialog opens at once. Otherwise the request
        // result is handled in onRequestPermissionsResult, which opens the same dialog if the
        // permission is granted.
        btnCallGPService.setOnClickListener {
            if (phone != null) {
                if (!checkRequiredPermission(this, Manifest.permission.CALL_PHONE)) {
                    requestRequiredPermission(this, arrayOf(Manifest.permission.CALL_PHONE), REQUEST_CODE_CALL)
                } else {
                    showCallConfirmDialog()
                }
            } else setSnackBar(flGPService, string_(this, R.string.error_gp_phone_not_available))
        }

        // The change link and the empty-state button open the same screen and differ only in the
        // isForAddGp flag: false for changing, true for adding.
        tvChangeGPService.setCustomClickListener(presenter.disposables) {
            intentToAddGP(false)
        }

        btnEmptyAddContent.setCustomClickListener(presenter.disposables) {
            intentToAddGP(true)
        }

        btnRetry.setOnClickListener {
            presenter.getGPService()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter's subscriptions when the activity goes away.
        presenter.safeDispose()
    }

    override fun showGpServiceView(isNotFound: Boolean) {
        setVisibleGpServiceView(true, isNotFound)
    }

    /**
     * A false isShow always shows the offline view and ignores isNotFound. A true isShow leaves
     * the choice between empty state and details to noGPFound.
     */
    private fun setVisibleGpServiceView(isShow: Boolean, isNotFound: Boolean) {
        if (isShow) {
            noGPFound(isNotFound)
        } else {
            llGPService.gone()
            llEmptyView.gone()
            llInternetView.visible()
        }
    }

    private fun intentToAddGP(isForAddGp: Boolean) {
        if (calledFrom != null) {
            startActivity(
                NHSGpServiceActivity.newIntent(this, true, isForAddGp, true)
                    .putExtra(
                        Intent.EXTRA_TITLE, string_(this, R.string.text_edit_gp_service))
                    .putExtra(CALLED_FROM, calledFrom)
            )
            // The edit screen carries CALLED_FROM forward, and this activity leaves the back stack
            // instead of waiting for a result.
            finish()
        } else {
            // Without a caller tag, the result decides in onActivityResult whether to reload.
            startActivityForResult(
                NHSGpServiceActivity.newIntent(this, true, isForAddGp, true)
                    .putExtra(
                        Intent.EXTRA_TITLE, string_(this, R.string.text_edit_gp_service)),
                REFRESH_GP_SERVICE
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked. A reload happens only when the returned intent has the
        // isRefresh extra set to true.
        if (data != null && requestCode == REFRESH_GP_SERVICE && data.getBooleanExtra(isRefresh, false))
            presenter.getGPService()
    }

    /**
     * The layout is inflated by hand so that its cancel and call views can close the dialog and
     * start the call.
     */
    private fun showCallConfirmDialog() {
        val view = View.inflate(this, R.layout.dialog_confirm_call, null)
        val callDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        callDialog.setView(view)

        view.findViewById<TextView>(R.id.callPhoneNumber).text = phone
        view.findViewById<TextView>(R.id.cancelCall).setOnClickListener { callDialog.dismiss() }
        view.findViewById<TextView>(R.id.callNHS).setOnClickListener {
            captureAnalyticsForCallGp()
            val i = Intent(Intent.ACTION_CALL)
            // ACTION_CALL dials straight away rather than opening the dialer, which is why
            // CALL_PHONE is checked first.
            i.data = Uri.parse("tel:$phone")
            startActivity(i)
            callDialog.dismiss()
        }

        callDialog.show()
    }

    private fun captureAnalyticsForCallGp() {
        mAnalytics?.captureEvent("call_gp_service", Bundle().apply { putString("is_called", "yes") })
    }

    /**
     * Places the marker if populateGPService already stored both coordinates; otherwise
     * populateGPService places it later through googleMap.
     */
    override fun onMapReady(map: GoogleMap) {
        this.googleMap = map
        if (lat != null && long != null) {
            val latLng = LatLng(lat!!.toDouble(), long!!.toDouble())
            map.addMarker(
                MarkerOptions().position(latLng)
                    .icon(bitmapDescriptorFromVector(this, R.drawable.ic_icmap))
            )
            // Zoom level 16 centres on the surgery at street scale.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
            map.uiSettings.isCompassEnabled = false
        }
    }

    override fun getContext(): Context {
        return this
    }

    override fun internetNotAvailable() {
        setVisibleGpServiceView(false, false)
        setSnackBar(flGPService, string_(this, R.string.error_network))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        setSnackBar(flGPService, message)
    }

    override fun populateGPService(gpService: UserSurgery?) {
        tvChangeGPService.visibility = View.VISIBLE
        tvTitle.visibility = View.VISIBLE
        lat = gpService?.lat
        long = gpService?.long
        phone = gpService?.phone

        // Both coordinates must be present before they are parsed as doubles. If the map is not
        // ready yet, the marker and camera are applied in onMapReady once googleMap is set.
        if (lat != null && long != null) {
            val latLng = LatLng(lat!!.toDouble(), long!!.toDouble())
            googleMap?.addMarker(
                MarkerOptions().position(latLng)
                    .icon(bitmapDescriptorFromVector(this, R.drawable.ic_icmap))
            )
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
            googleMap?.uiSettings?.isCompassEnabled = false
        } else setSnackBar(flGPService, string_(this, R.string.error_invalid_location))

        // A null surgery or practice name leaves the name text empty.
        tvGpServiceName.text = gpService?.practiceName?.let { textCapitalize(it) }

        // Worked example: address "1 High St", city null and county "Kent" give "1 High St, null,
        // Kent". Removing "null, " then yields "1 High St, Kent". If the whole surgery is null,
        // the address text is set to null.
        tvGpServiceAddress.text = gpService?.run {
            // Missing address parts come through as "null" and are dropped
            val fullAddress = (address + ", " + city + ", " + county)
                .replace("null, ", "").replace(", null", "").replace("null", "")
            textCapitalize(fullAddress)
        }
    }

    protected fun createMarker(latitude: Double, longitude: Double, iconResID: Int): Marker? {
        val bounds = builder.build()
        val widthPixels = resources.displayMetrics.widthPixels
        val cu = CameraUpdateFactory.newLatLngBounds(
            bounds, widthPixels,
            resources.displayMetrics.heightPixels, (widthPixels * 0.1).toInt()
        )
        googleMap?.animateCamera(cu)
        googleMap?.moveCamera(cu)
        googleMap?.uiSettings?.isCompassEnabled = false
        return googleMap?.addMarker(
            MarkerOptions()
                .position(
                    LatLng(
                        latitude,
                        longitude
                    )
                ).anchor(0.5f, 0.5f)
                .icon(bitmapDescriptorFromVector(this, iconResID))
        )
    }

    /**
     * Renders a vector resource into a bitmap, because marker icons need bitmap descriptors. It
     * returns null only when getDrawable gives null.
     */
    private fun bitmapDescriptorFromVector(
        context: Context,
        vectorResId: Int
    ): BitmapDescriptor? {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        return if (vectorDrawable != null) {
            // Without bounds the drawable would draw into an empty area and the bitmap would stay
            // blank.
            vectorDrawable.setBounds(
                0,
                0,
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight
            )
            // The bitmap uses the drawable's intrinsic pixel size, so the marker appears at the
            // resource's natural size.
            val bitmap =
                Bitmap.createBitmap(
                    vectorDrawable.intrinsicWidth,
                    vectorDrawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            val canvas = Canvas(bitmap)
            vectorDrawable.draw(canvas)
            BitmapDescriptorFactory.fromBitmap(bitmap)

        } else {
            null
        }
    }

    override fun internalServer() {
        setSnackBar(flGPService, string_(this, R.string.error_internal_server))
    }

    /**
     * True shows the empty state with add-GP text and hides the details and title. False shows the
     * details. In both cases the offline view is hidden.
     */
    override fun noGPFound(isShow: Boolean) {
        llEmptyView?.visibility = if (isShow) View.VISIBLE else View.GONE
        llGPService?.visibility = if (isShow) View.GONE else View.VISIBLE
        llInternetView.gone()
        if (isShow) {
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            btnEmptyAddContent.visible()
            llPatientPermission.visible()
            tvChangeGPService.visibility = View.GONE
            tvTitle.visibility = View.GONE
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_gplisting)
            tvEmptyErrorTitle.text = string_(this, R.string.no_gp_service)
            tvEmptyErrorDesc.text = string_(this, R.string.text_no_gp_service_found_desc)
            btnEmptyAddContent.text = string_(this, R.string.text_add_gp_service)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the call request is handled. If it is denied or the results array is empty,
            // nothing is shown.
            REQUEST_CODE_CALL ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    showCallConfirmDialog()
        }
    }

    /**
     * The two request codes are distinct, so permission and activity results cannot be confused.
     * isRefresh is the extra key that onActivityResult reads from the edit screen's result.
     */
    companion object {
        const val CALLED_FROM = "CalledFrom"
        const val REQUEST_CODE_CALL = 789
        const val REFRESH_GP_SERVICE = 790
        const val isRefresh = "isRefresh"

        fun newIntent(context: Context): Intent {
            return Intent(context, GPServiceActivity::class.java).putExtra("KEY_BACK_ENABLE", true)
        }

        /**
         * Same as the plain intent, plus the caller tag that switches intentToAddGP to the
         * replace-this-screen path.
         */
        fun newIntent(context: Context, calledFrom: String): Intent {
            return Intent(context, GPServiceActivity::class.java).putExtra("KEY_BACK_ENABLE", true)
                .putExtra(CALLED_FROM, calledFrom)
        }
    }

}
