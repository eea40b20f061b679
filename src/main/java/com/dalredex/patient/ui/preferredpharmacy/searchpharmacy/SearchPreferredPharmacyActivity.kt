/*
 * Lets the user search pharmacies, page through the results, mark one as default and send the
 * choice back to the calling screen. onCreate reads the intent extras, sets up location, the
 * adapter and click handlers, then runs an initial search and starts a debounced text watcher;
 * every search goes through mPresenter.searchPharmacy, and results and errors come back through
 * the View methods here. The shared state is the adapter's mList, the isLoading and
 * isPharmacyCalled flags, and mDefaultPharmacy. Rx subscriptions are added to
 * mPresenter.disposables and released in onDestroy through safeDispose. Results leave through
 * setResult as Gson JSON extras.
 */
package com.dalredex.patient.ui.preferredpharmacy.searchpharmacy

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setVertical
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.helper.LocationHelper
import com.dalredex.patient.ui.preferredpharmacy.model.PreferredPharmacyModel
import com.google.gson.Gson
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_search_preferred_pharmacy.*

import timber.log.Timber

/**
 * Acts as the presenter's View and as the receiver of LocationHelper callbacks, which feed
 * coordinates into the adapter.
 */
class SearchPreferredPharmacyActivity :
    BaseActivity(),
    SearchPreferredPharmacyPresenter.View, LocationHelper.OnLocationResponse {

    @Inject
    lateinit var mPresenter: SearchPreferredPharmacyPresenter

    /**
     * Null when the caller gave no order id or gave 0, so 0 never reaches the presenter as a real
     * id.
     */
    private var orderId: Int? = null

    lateinit var mAdapter: SearchPreferredPharmacyAdapter

    /**
     * Set and cleared only by showLoadMoreProgress; the scroll listener checks it so that a page
     * already loading is not requested again.
     */
    private var isLoading = false // Maintain flag for paging
    private var isInternetConnected: Boolean = true
    /**
     * Becomes true on the first populatePharmacy call; the retry button uses it to choose between
     * showing an error and running the search again.
     */
    private var isPharmacyCalled: Boolean = false
    private lateinit var locationHelper: LocationHelper

    /**
     * Starts from the SELECTED_PHARMACY extra, is replaced by updateDefaultPharmacyItem, and is
     * returned to the caller whenever this screen finishes.
     */
    private var mDefaultPharmacy: PreferredPharmacyModel? = null

    private var isFromPreferredPharmacyOrProfile = false
    private var isFromPrivateMedication = false
    private var mAnalytics: Analytics? = null

    /**
     * Only reacts to losing the connection; when the connection comes back, the list is not
     * restored until the user taps retry.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        Timber.d("Internet connection $isInternetConnected")
        if (!isInternetConnected) {
            //Handle internet view
            showPharmacyView(false)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_search_preferred_pharmacy
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        mPresenter.injectView(this)
        mAnalytics = Analytics(this)
        // Intent data must be read before initView, because the adapter is built with
        // isFromPreferredPharmacyOrProfile, and initView must run before loadInitialData and
        // setupSearchListener, because both use mAdapter.
        getIntentData()
        initLocationService()
        initView()
        handleClick()
        getCurrentLatLong()
        loadInitialData()
        setupSearchListener()
    }

    private fun setupSearchListener() {
        // skip(1) drops the current text that is emitted on subscribe, so the search already
        // started by loadInitialData is not repeated; debounce means fast typing of "abc" causes a
        // single search 500 ms after the last key.
        RxTextView.textChanges(etSearchPharmacy)
            .skip(1)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Old results are cleared before each new query, so a new search never adds its
                // results below those of the previous query.
                mAdapter.clearAllListData()
                ivPharmacyMapView.gone()
                if(etSearchPharmacy.text.toString().isBlank()){
                    noPharmacyFound(false)
                }
                etSearchPharmacy.text.toString()
            }.observeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                println("SearchPreferredPharmacyActivity.handleClick searching text")
                // The map steps run only because subscribe() is called; their return values are
                // discarded. This path passes true, while loadInitialData and paging pass false.
                mPresenter.searchPharmacy(it, true, isFromPrivateMedication, orderId)
            }.subscribe()
            .let {
                mPresenter.disposables.add(it)
            }
    }

    private fun loadInitialData() {
        // Runs with whatever the search box holds at startup, usually an empty string.
        mPresenter.searchPharmacy(etSearchPharmacy.text.toString(), false, isFromPrivateMedication, orderId)
    }

    override fun onBackPressed() {
        onBackPressClick()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle item selection
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressClick()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onBackPressClick() {
        val intent = Intent()
        // Finishing with RESULT_OK on back lets the caller pick up a default changed on this
        // screen; when none is set, Gson writes the string "null".
        intent.putExtra(DEFAULT_PHARMACY, Gson().toJson(mDefaultPharmacy))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun getIntentData() {
        if (intent.hasExtra(SELECTED_PHARMACY)) {
            val jsonModel = intent.getStringExtra(SELECTED_PHARMACY)
            mDefaultPharmacy = Gson().fromJson(jsonModel, PreferredPharmacyModel::class.java)
        }
        isFromPreferredPharmacyOrProfile = intent.getBooleanExtra(IS_FROM_PREFERRED_PHARMACY, false)
        isFromPrivateMedication = intent.getBooleanExtra(IS_FROM_PRIVATE_MEDICATION, false)
        // The default of 0 stands for "no order".
        val id = intent.getIntExtra(PARAM_ORDER_ID, 0)
        orderId = if (id == 0) null else id
    }

    private fun initLocationService() {
        locationHelper = LocationHelper(this)
        locationHelper.setLocationReceiverListener(this)
    }

    private fun initView() {
        //pharmacy-list
        rvPharmacy.setVertical()
        // The adapter starts empty and is filled only by populatePharmacy.
        mAdapter = SearchPreferredPharmacyAdapter(arrayListOf(), isFromPreferredPharmacyOrProfile)
        mAdapter.setOnPreferredPharmacyListener(object : SearchPreferredPharmacyAdapter.PreferredPharmacyListener {
            override fun makeDefaultPharmacy(
                selectedPharmacy: PreferredPharmacyModel,
                position: Int
            ) {
                // Sends the previous default id, or -1 when there is none, plus the row position,
                // so that the presenter can reset the row through unCheckMakeDefaultView.
                mPresenter.updatePreferredPharmacy(selectedPharmacy, mDefaultPharmacy?.id ?: -1, position)
            }

            override fun onClick(pharmacyModel: PreferredPharmacyModel) {
                this@SearchPreferredPharmacyActivity.hideKeyboard(currentFocus)
                // In preferred or profile mode a tap makes the pharmacy the default (-1 means no
                // previous id or position); otherwise the tapped pharmacy is returned to the
                // caller at once.
                if (isFromPreferredPharmacyOrProfile) {
                    mPresenter.updatePreferredPharmacy(pharmacyModel, -1, -1)
                } else {
                    populateUpdatedPharmacy(pharmacyModel)
                }
            }
        })
        rvPharmacy.adapter = mAdapter
    }

    private fun handleClick() {
        // When online, the list comes back, and the empty view appears if nothing is loaded yet.
        // When offline after one successful load, a snackbar is shown. If no page has loaded yet,
        // the search runs again, but only when the search box is blank.
        btnRetry.setOnClickListener {
            if (isInternetConnected) {
                showPharmacyView(true)
                if (mAdapter.mList.size == 0) {
                    noPharmacyFound(true)
                }
            } else if(isPharmacyCalled) {
                internetNotAvailable()
            }
            if (!isPharmacyCalled) {
                mAdapter.mList.clear()
                if(etSearchPharmacy.text.toString().isBlank()){
                    ivPharmacyMapView.gone()
                    mPresenter.searchPharmacy(etSearchPharmacy.text.toString(), true, isFromPrivateMedication, orderId)
                }
            }
        }
        ivPharmacyMapView.setOnClickListener {
            // The map screen gets the current list; its result is handled in onActivityResult.
            startActivityForResult(
                PreferredPharmacyMapActivity.newIntent(
                    this@SearchPreferredPharmacyActivity,
                    mAdapter.mList,
                    isFromPreferredPharmacyOrProfile
                ),
                PHARMACY_ON_MAP_ACTIVITY
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The static flag means a location settings dialog was shown, so location is requested
        // again on return to the screen.
        if (LocationHelper.isDialogShowed) {
            locationHelper.getLocation(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is static and shared, so it is reset here to keep it from carrying over to a
        // later instance.
        LocationHelper.isDialogShowed = false
        mPresenter.safeDispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PHARMACY_ON_MAP_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // The map screen returns the model as a Serializable extra, while this screen returns
            // models as JSON strings.
            val pharmacyModel = data?.getSerializableExtra(SELECTED_PHARMACY) as PreferredPharmacyModel
            populateUpdatedPharmacy(pharmacyModel)
        }
    }

    override val context: Context get() = this

    override fun internetNotAvailable() {
        rlPharmacy.setSnackBar(string_(R.string.error_network))
        showPharmacyView(false)
    }

    override fun showLoadMoreProgress(isShow: Boolean) {
        if (isShow) {
            isLoading = true
            // A null entry acts as the loading row at the end of the list. It is posted so the
            // list is not changed while a scroll callback is running.
            rvPharmacy.post {
                this.mAdapter.mList.add(null)
                mAdapter.notifyItemInserted(mAdapter.mList.size - 1)
            }
        } else {
            isLoading = false
            // After removal, size equals the old index of the loading row: with 10 items plus the
            // null, size 11 becomes 10, and row 10 is the one reported as removed.
            mAdapter.mList.remove(null)
            mAdapter.notifyItemRemoved(mAdapter.mList.size)
        }
    }

    override fun displayMessage(message: String?) {
        message?.let {
            rlPharmacy.setSnackBar(it)
        }
    }

    override fun showPharmacyView(isShow: Boolean) {
        // The list and the internet error view are shown in turn, never both; the empty view is
        // always hidden here.
        rvPharmacy.visibility = if (isShow) View.VISIBLE else View.GONE
        llEmptyView.gone()
        llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override fun noPharmacyFound(isShow: Boolean) {
        rvPharmacy.visibility = if (isShow) View.GONE else View.VISIBLE
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        // The map button is shown only when results exist and the empty state is off.
        ivPharmacyMapView.visibility = if (isShow) View.GONE else if (mAdapter.mList.isNotEmpty()) View.VISIBLE else View.GONE
        if (isShow) {
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_pharmacy_empty)
            tvEmptyErrorTitle.text = string_(R.string.text_no_pharmacy)
            tvEmptyErrorDesc.text = string_(R.string.text_no_pharmacy_desc)
        }
    }

    override fun populatePharmacy(list: ArrayList<PreferredPharmacyModel>, nextPage: String?) {
        ivPharmacyMapView.visible()
        isPharmacyCalled = true
        val defaultPharmacy = mDefaultPharmacy
        if (defaultPharmacy != null) {
            // filter/map is used only for its side effect: it flags the current default inside the
            // incoming page before the page is shown.
            list.filter { it.id == defaultPharmacy.id }.map { it.isDefault = true }
        }
        mAdapter.mList.addAll(list)
        // The range starts at the old size: with 20 rows and 10 new ones, size is 30, so rows 20
        // to 29 are reported as inserted.
        mAdapter.notifyItemRangeInserted(mAdapter.mList.size - list.size, list.size)
        RxRecyclerView.scrollEvents(rvPharmacy)
            .subscribe {
                val totalItemCount = rvPharmacy.layoutManager?.itemCount ?: 0
                val visibleItemCounts = (rvPharmacy.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // The next page is requested when the last visible row is within 3 of the end:
                // with 30 items and last visible position 27, 30 <= 30 triggers it.
                if (totalItemCount > 0 && totalItemCount <= (visibleItemCounts + 3)) {
                    if (!isLoading) {
                        mPresenter.searchPharmacy(etSearchPharmacy.text.toString(), false, isFromPrivateMedication, orderId)
                    }
                }
            }.let {
                mPresenter.disposables.add(it)
            }
    }

    override fun internalServer() {
        // The safe call handles a layout that no longer holds the view.
        rlPharmacy?.setSnackBar(string_(R.string.error_internal_server))
    }

    private fun getCurrentLatLong() {
        // Before Android M, permissions are granted at install, so the code goes straight to the
        // location settings check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasRequiredPermissionForLocation()) {
                locationHelper.showLocationSettingIfNotEnabled(this)
            } else {
                requestLocationPermission()
            }
        } else {
            locationHelper.showLocationSettingIfNotEnabled(this)
        }
    }

    //check location permission for specified version
    private fun hasRequiredPermissionForLocation(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(ACCESS_FINE_LOCATION), REQUEST_ACCESS_FINE_LOCATION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_ACCESS_FINE_LOCATION) {
            // If the permission is denied, nothing further happens, and the adapter never gets
            // coordinates.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationHelper.showLocationSettingIfNotEnabled(this)
            }
        }
    }

    /**
     * A single pass finds both rows. With previous id 5 and new id 8, row 8 is set as default and
     * row 5 is cleared; when the ids match, or the previous id is -1, only the new row changes.
     * Null loading rows are skipped.
     */
    override fun updateDefaultPharmacyItem(pharmacyModel: PreferredPharmacyModel, previousPharmacyId: Int) {
        mDefaultPharmacy = pharmacyModel
        var oldPharmacyPosition = -1
        var newPharmacyPosition = -1
        mAdapter.mList.forEachIndexed { index, item ->
            if (item != null) {
                val itemId = item.id
                if (itemId == pharmacyModel.id) {
                    item.isDefault = true
                    newPharmacyPosition = index
                }
                if (previousPharmacyId != -1 && itemId == previousPharmacyId && previousPharmacyId != pharmacyModel.id) {
                    item.isDefault = false
                    oldPharmacyPosition = index
                }
            }
        }
        // Only rows found in the list are refreshed; positions left at -1 are ignored.
        rvPharmacy.post {
            if (oldPharmacyPosition != -1) mAdapter.notifyItemChanged(oldPharmacyPosition)
            if (newPharmacyPosition != -1) mAdapter.notifyItemChanged(newPharmacyPosition)
        }
    }

    override fun unCheckMakeDefaultView(adapterPosition: Int) {
        // Positions past the end, which can occur if the list shrank after the request, are
        // ignored.
        if (adapterPosition < mAdapter.mList.size) mAdapter.notifyItemChanged(adapterPosition)
    }

    override fun locationData(latitude: Double, longitude: Double) {
        mAdapter.updateLatLong(latitude, longitude)
    }

    override fun populateUpdatedPharmacy(pharmacyModel: PreferredPharmacyModel) {
        val intent = Intent()
        // Returns both the picked pharmacy and the current default, so the caller gets both in one
        // result.
        intent.putExtra(SELECTED_PHARMACY, Gson().toJson(pharmacyModel))
        intent.putExtra(DEFAULT_PHARMACY, Gson().toJson(mDefaultPharmacy))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // progress is null-safe, like rlPharmacy in internalServer.
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun captureAnalyticsForNotFoundPharmacy(keyword: String) {
        mAnalytics?.let {
            val bundle = Bundle()
            // Records the keyword that returned no pharmacy.
            bundle.putString("searched_pharmacy", keyword)
            it.captureEvent("unavailable_pharmacy_search_by_patient", bundle)
        }
    }

    companion object {
        const val SELECTED_PHARMACY = "SelectedPharmacy"
        /**
         * The request codes tell the permission result apart from the map screen result.
         */
        const val REQUEST_ACCESS_FINE_LOCATION = 99
        const val PHARMACY_ON_MAP_ACTIVITY = 100
        const val DEFAULT_PHARMACY = "DefaultPharmacy"
        const val IS_FROM_PREFERRED_PHARMACY = "IsFromPreferredPharmacy"
        /**
         * This key is private, so callers can set the flag only through newIntent.
         */
        private const val IS_FROM_PRIVATE_MEDICATION = "IsFromPrivateMedication"
        const val PARAM_ORDER_ID = "orderId"

        /**
         * selectedPharmacyStr must be a Gson JSON of PreferredPharmacyModel, because getIntentData
         * parses it with Gson.fromJson.
         */
        fun newIntent(
            context: Context,
            selectedPharmacyStr: String?,
            isFromPreferredPharmacyOrProfile: Boolean = false,
            isFromPrivateMedication: Boolean = false,
            orderId: Int? = null
        ): Intent {
            return Intent(
                context,
                SearchPreferredPharmacyActivity::class.java
            )
                .putExtra("KEY_CLOSE_ENABLE", true)
                .putExtra(IS_FROM_PREFERRED_PHARMACY, isFromPreferredPharmacyOrProfile)
                .putExtra(IS_FROM_PRIVATE_MEDICATION, isFromPrivateMedication)
                .putExtra(PARAM_ORDER_ID, orderId)
                .putExtra(SELECTED_PHARMACY, selectedPharmacyStr)
        }
    }

}
