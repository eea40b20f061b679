/*
 * Shows the user's saved pharmacy with its name, address and a map marker, and lets them phone it
 * or pick a different one. onCreate injects the presenter, binds this activity as its view and
 * asks it for the saved pharmacy. The presenter answers through the View callbacks, chiefly
 * populatePharmacy, noPharmacyFound and showPharmacyView. populatePharmacy stores the coordinates
 * and phone in fields that the call button and onMapReady read later. Changing pharmacy opens the
 * search screen for a result, and the pick comes back as JSON.
 */
package com.dalredex.patient.ui.preferredpharmacy

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.checkRequiredPermission
import com.dalredex.patient.commons.extensions.requestRequiredPermission
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.inVisible
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.preferredpharmacy.model.PreferredPharmacyModel
import com.dalredex.patient.ui.preferredpharmacy.searchpharmacy.SearchPreferredPharmacyActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_preferred_pharmacy.*
import kotlinx.android.synthetic.main.dialog_confirm_call.view.*
import java.util.Calendar
import javax.inject.Inject

class PreferredPharmacyActivity : BaseActivity(),OnMapReadyCallback, PreferredPharmacyPresenter.View {
    override fun getContext(): Context = this
    @Inject
    lateinit var mPresenter: PreferredPharmacyPresenter
    /**
     * Last pharmacy shown, either loaded by the presenter or returned from search; it is sent to
     * the search screen as JSON.
     */
    private var mSelectedPharmacy: PreferredPharmacyModel? = null
    private var mLatitude: String? = null
    private var mLongitude: String? = null
    /**
     * Stays null until populatePharmacy runs, so the call button shows an error snackbar instead
     * of dialling before a pharmacy is loaded.
     */
    private var mPhone: String? = null

    override fun getLayoutResId(): Int = R.layout.activity_preferred_pharmacy
    private var isInternetConnected = true
    /**
     * A false value swaps in the offline view; a true value only stores the flag, and nothing here
     * reloads the pharmacy then.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        if (!isInternetConnected)
            showPharmacyView(isShow = false, isNotFound = false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // The view is bound before getUserPharmacy so the presenter's callbacks have somewhere to
        // land.
        mPresenter.injectView(this)
        tvTitle.text = string_(R.string.text_preferred_pharmacy)

        mPresenter.getUserPharmacy()

        handleClick()
    }

    private fun handleClick(){
        // Each listener is registered with the presenter's disposables, the same presenter whose
        // safeDispose runs in onDestroy.
        ivGpBack.setCustomClickListener(mPresenter.disposables) {
            finish()
        }

        btnCallPharmacyService.setCustomClickListener(mPresenter.disposables) {
            if (mPhone != null) {
                // When CALL_PHONE is missing, this tap only requests it with code 789; the confirm
                // dialog opens on a tap made once it is granted.
                if (!checkRequiredPermission(Manifest.permission.CALL_PHONE))
                    requestRequiredPermission(arrayOf(Manifest.permission.CALL_PHONE), 789)
                else {
                    showCallConfirmDialog()
                }
            } else {
                flPharmacyService.setSnackBar(string_(R.string.error_pharmacy_phone_not_available))
            }
        }

        tvChangePharmacyService.setCustomClickListener(mPresenter.disposables) {
            intentToAddPharmacy()
        }

        btnEmptyAddContent.setCustomClickListener(mPresenter.disposables) {
            intentToAddPharmacy()
        }

        btnRetry.setCustomClickListener(mPresenter.disposables) {
            mPresenter.getUserPharmacy()
        }
    }

    private fun showCallConfirmDialog() {
        val view = View.inflate(this, R.layout.dialog_confirm_call, null)
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        dialog.setView(view)
        view.tvCallNHSService.text = string_(R.string.call_pharmacy_service)
        view.callPhoneNumber.text = mPhone
        view.cancelCall.setCustomClickListener(mPresenter.disposables) {
            dialog.dismiss()
        }
        // ACTION_CALL places the call straight away without the dialer, which is why CALL_PHONE is
        // checked before this dialog can appear.
        view.callNHS.setCustomClickListener(mPresenter.disposables) {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:$mPhone")
            startActivity(intent)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun intentToAddPharmacy() {
        // Null when nothing has loaded yet, so the search screen gets no pharmacy to start from.
        val selectedPharmacy = if (mSelectedPharmacy != null) Gson().toJson(mSelectedPharmacy) else null
        startActivityForResult(SearchPreferredPharmacyActivity.newIntent(this, selectedPharmacy,
                isFromPreferredPharmacyOrProfile = true), CALL_CHANGE_PHARMACY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other results are ignored and the current view stays as it is.
        if (requestCode == CALL_CHANGE_PHARMACY && resultCode == Activity.RESULT_OK) {
            val selectedPharmacy = data?.getStringExtra("SelectedPharmacy")
            // Gson returns null for a null string, and that case falls back to fetching the saved
            // pharmacy from the presenter again.
            mSelectedPharmacy = Gson().fromJson(selectedPharmacy, PreferredPharmacyModel::class.java)
            if (mSelectedPharmacy != null) {
                showPharmacyView(isShow = true, isNotFound = false)
                populatePharmacy(mSelectedPharmacy!!)
            } else mPresenter.getUserPharmacy()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.safeDispose()
    }
    
    override fun internetNotAvailable() {
        flPharmacyService.setSnackBar(string_(R.string.error_network))
        showPharmacyView(isShow = false, isNotFound = false)
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String?) {
        message?.let { flPharmacyService.setSnackBar(message)
        }
    }

    /**
     * true shows the empty state and hides the details; false does the reverse. The offline view
     * is hidden in both cases.
     */
    override fun noPharmacyFound(isShow: Boolean) {
        llEmptyView?.visibility = if(isShow) View.VISIBLE else View.GONE
        llPharmacyService?.visibility = if (isShow) View.GONE else View.VISIBLE
        llInternetView.gone()
        if (isShow) {
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            btnEmptyAddContent.visible()
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_pharmacy_empty)
            tvEmptyErrorTitle.text = string_(R.string.text_no_pharmacy)
            tvEmptyErrorDesc.text = string_(R.string.text_pharmacy_add_desc)
            btnEmptyAddContent.text = string_(R.string.text_add_pharmacy_service)
        }
    }

    /**
     * When isShow is false the offline view wins whatever isNotFound is; otherwise isNotFound
     * picks between the empty state and the details.
     */
    override fun showPharmacyView(isShow: Boolean, isNotFound: Boolean) {
        if (isShow) noPharmacyFound(isNotFound)
        else {
            llPharmacyService.gone()
            llEmptyView.gone()
            llInternetView.visible()
        }
    }

    override fun populatePharmacy(pharmacy: PreferredPharmacyModel) {
        mSelectedPharmacy = pharmacy
        mLatitude = pharmacy.latitude
        mLongitude = pharmacy.longitude
        mPhone = pharmacy.phone

        tvPharmacyServiceName.text = pharmacy.name
        // Missing address parts come through as "null" and are stripped out
        var address = pharmacy.line1.plus(", ").plus(pharmacy.line2).plus(", ").plus(pharmacy.line3)
                .plus(", ").plus(pharmacy.town).plus(", ").plus(pharmacy.pinCode).replace("null", "").replace(" ,", "")
        // After the replacements a missing line1 leaves a leading separator. For example, null,
        // "Flat 2", null, "Leeds", "LS1" becomes ", Flat 2, Leeds, LS1", and this step trims it to
        // "Flat 2, Leeds, LS1".
        if (address.indexOf(", ") == 0) address = address.replaceFirst(", ", "")
        // When every part is null the text shrinks to ", ", which the step above strips to blank,
        // so the field is emptied.
        tvPharmacyServiceAddress.text = if (address.isNotBlank()) address else ""

        tvTodayTime.inVisible()

        // The map is requested after the coordinates are stored because onMapReady reads mLatitude
        // and mLongitude. This runs on each populate, and onMapReady clears the old marker first.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    private fun getDayOfWeek(): String{
        return when(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)){
            Calendar.MONDAY-> "Mon"
            Calendar.TUESDAY -> "Tue"
            Calendar.WEDNESDAY -> "Wed"
            Calendar.THURSDAY -> "Thu"
            Calendar.FRIDAY -> "Fri"
            Calendar.SATURDAY -> "Sat"
            else -> "Sun"
        }
    }

    override fun internalServer() {
        flPharmacyService.setSnackBar(string_(R.string.error_internal_server))
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        if (mLatitude != null && mLongitude != null) {
            // The coordinates arrive as strings and must parse as decimal numbers here.
            val locationPlace = LatLng(mLatitude!!.toDouble(), mLongitude!!.toDouble())
            googleMap?.clear()
            googleMap?.addMarker(MarkerOptions().position(locationPlace))
            // Zoom 16 frames the streets around the marker.
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(locationPlace, 16.0f))
            googleMap?.uiSettings?.isCompassEnabled = false
        } else
            flPharmacyService.setSnackBar(string_(R.string.error_invalid_location))
    }

    companion object {
        /**
         * Request code for the search screen, matched in onActivityResult.
         */
        const val CALL_CHANGE_PHARMACY = 199
        fun newIntent(context: Context) = Intent(context, PreferredPharmacyActivity::class.java)
    }
}
