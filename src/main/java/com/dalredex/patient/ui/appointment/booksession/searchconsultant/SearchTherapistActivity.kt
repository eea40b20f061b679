/*
 * Shows a searchable, paged list of clinicians and lets the patient open a profile or start a
 * booking. onCreate saves a fresh BookAppointment with the corporate ID from the intent, builds
 * the adapters, and then starts the first search. For corporate ID 65 it first subscribes to a
 * lock channel and searches only after that channel answers. Result pages reach populateTherapist,
 * which appends them and re-arms a scroll listener that asks the presenter for the next page. A
 * null row in an adapter list is the loading footer, and the isLoading and isLangLoading flags
 * stop duplicate page requests while it is shown.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.location.LocationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lujun.androidtagview.TagContainerLayout
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.appointment.booksession.DisclaimerActivity
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.GenderAdapter
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.LanguageAdapter
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.SearchTherapistAdapter
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.gpservice.GPServiceActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Consumer
import com.hosopy.actioncable.Subscription
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search_consultant.*
import java.net.URI
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

/**
 * Acts as the presenter's view and as the result adapter's click handler, so it is wired in both
 * directions once onCreate has run.
 */
class SearchTherapistActivity : BaseActivity(), SearchTherapistPresenter.View,
    SearchTherapistAdapter.BookSessionClicked {

    /**
     * Result adapter; populateTherapist and the progress methods change its mList directly and
     * then send the matching notify calls.
     */
    private lateinit var mAdapter: SearchTherapistAdapter
    @Inject
    lateinit var presenter: SearchTherapistPresenter
    private var therapistData: ArrayList<SearchTherapistData> = ArrayList()
    /**
     * True while the loading footer is in the result list; the scroll listener sends no page
     * request while it is set.
     */
    private var isLoading: Boolean = false
    /**
     * Same guard for the language list in the filter's language dialog.
     */
    private var isLangLoading: Boolean = false
    /**
     * The current scroll subscription, kept so the next populateTherapist can remove it first;
     * otherwise each page would add one more listener firing on every scroll.
     */
    private var therapistScroll: Disposable? = null
    private var languageScroll: Disposable? = null
    /**
     * Comma-joined gender filter sent to the presenter, built on Apply from selectedGender, e.g.
     * ["A", "B"] becomes "A,B"; the reset button sets it back to empty.
     */
    var genderStr: String = ""
    var language: String = ""
    /**
     * Durations from the latest page whose aptDuration was non-null; it stays empty until such a
     * page arrives.
     */
    private var appointmentDuration = ArrayList<String>()
    /**
     * Assigned only when the filter dialog is built; the gender and language pickers write chips
     * into these, so they may only open from that dialog.
     */
    private lateinit var tagsLanguage: TagContainerLayout
    private lateinit var tagsGender: TagContainerLayout
    private lateinit var genderRV: RecyclerView
    private lateinit var languagesList: RecyclerView
    private lateinit var etSelectLanguage: EditText
    private lateinit var mGenderAdapter: GenderAdapter
    private lateinit var mLanguageAdapter: LanguageAdapter
    /**
     * Names toggled by the language checkboxes; unchecking removes one equal entry, so the list
     * follows the checked rows.
     */
    val selectedLanguage: ArrayList<String> = ArrayList()
    val selectedGender: ArrayList<String> = ArrayList()
    val modifiedGender: ArrayList<String> = ArrayList()
    private lateinit var appointment: BookAppointment
    var filterLocation: String? = null
    /**
     * Set once a location fix arrives; every later search sends its latitude and longitude, or
     * nulls before any fix.
     */
    var savedLocation: SingleShotLocationProvider.GPSCoordinates? = null

    //Locked parameters
    private var isLocked: Boolean = false
    /**
     * Filled from the lock channel message; lockPatient flags the result row with this ID, and it
     * is null when not locked.
     */
    private var lockedClinicianID: Int? = null

    @Inject
    lateinit var userHolder: UserHolder

    companion object {
        /**
         * Request codes matched in onRequestPermissionsResult and onActivityResult to tell these
         * results apart from others.
         */
        const val REQUEST_CODE_LOCATION = 586
        const val REQUEST_ENABLE_LOCATION = 588

        const val CALLED_FROM = "CalledFrom"
        const val CORPORATE_ID = "CorporateID"

        /**
         * The corporate ID must be put here: onCreate reads the extras with !! and throws if the
         * intent has none.
         */
        fun newIntent(context: Context, calledFrom: String, corporateIdPriory: Int): Intent {
            return Intent(context, SearchTherapistActivity::class.java).putExtra(
                "KEY_BACK_ENABLE",
                true
            )
                .putExtra(CALLED_FROM, calledFrom)
                .putExtra(CORPORATE_ID, corporateIdPriory)
        }
    }

    /**
     * Created with the activity; it connects only in handlePatientLockChannel and is disconnected
     * in onStop.
     */
    private val consumer: Consumer =
        ActionCable.createConsumer(URI(com.dalredex.patient.BuildConfig.ACTION_URL))

    /**
     * The saved theme has to be applied before super.onCreate so it takes effect, and the views
     * are used only after that call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val preference =
            getSharedPreferences("themePreferenceFile", Context.MODE_PRIVATE)
        // -1 means no theme was saved, so the default theme stays.
        val themeResId = preference.getInt("themeResId", -1)
        if (themeResId != -1) {
            setTheme(themeResId)
        }
        super.onCreate(savedInstanceState)
        tvTitle.visibility = View.GONE
        ivLogoInTitle.visible()
        tvCancel.visible()
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)

        toolbar.backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.bg_light_grey, null)

        // The appointment is saved here with only the corporate ID; onClickBookSession later reads
        // it back and adds the clinician's details.
        appointment = BookAppointment()
        // getInt returns 0 when the key is absent, and then none of the ID-based branches below
        // match.
        intent.extras!!.getInt(CORPORATE_ID).let {
            appointment.corporateId = it
        }


        userHolder.saveBookAppointmentData(appointment)

        // IDs 65 and 66 swap in their own title and search hint; any other ID keeps the texts from
        // the layout.
        when (appointment.corporateId) {
            65 -> {
                tvSearchTherapistTitle.text = string_(R.string.search_counsellor)
                etSearchTherapist.hint = string_(R.string.search_hint_counsellor)
            }
            66 -> {
                tvSearchTherapistTitle.text = string_(R.string.search_clinician)
                etSearchTherapist.hint = string_(R.string.search_hint_clinician)
            }
        }

// Language Adapter

        val languageList = ArrayList<LanguageData?>()

        // Keeps selectedLanguage in step with each checkbox toggle in the language dialog; a row
        // without a name is not added.
        val listenerLanguage: ((LanguageData?, Boolean) -> Unit) = { currentLanguage, isChecked ->
            if (isChecked) {
                currentLanguage?.language_name?.let {
                    selectedLanguage.add(it)
                }
            } else
                selectedLanguage.remove(currentLanguage?.language_name)
        }

        // Starts empty; populateLanguage fills it page by page once the language dialog is open.
        mLanguageAdapter = LanguageAdapter(languageList, listenerLanguage)

// Gender Adapter

        val gender = resources.getStringArray(R.array.gender_list)
        // One GenderData for each string in the gender array, so the picker has the same rows on
        // every open.
        val genderList = ArrayList<GenderData>()
        gender.forEach {
            genderList.add(
                GenderData(it)
            )
        }

        val listenerGender: ((GenderData?, Boolean) -> Unit) = { currentGender, isChecked ->
            if (isChecked) {
                currentGender?.genderName?.let {
                    selectedGender.add(it)
                }
            } else
                selectedGender.remove(currentGender?.genderName)
        }

        mGenderAdapter = GenderAdapter(genderList, listenerGender)

        // Shared with the adapter: rows are added to mList from here, so this list and the
        // adapter's view of it stay the same.
        val mList = ArrayList<SearchTherapistData?>()
        mAdapter = SearchTherapistAdapter(this, this, mList)
        rvSearchConsultant.layoutManager = LinearLayoutManager(this)
        rvSearchConsultant.setHasFixedSize(true)
        rvSearchConsultant.adapter = mAdapter
        handleClickEvent()
        // For 65 the search waits for the lock channel, so the lock state is known when the first
        // page is marked; onCreate itself never asks for a location.
        if (appointment.corporateId == 65) {
            handlePatientLockChannel()
        } else therapistWithoutLocation()
    }

    /**
     * Takes one location fix, stores it, and searches with no text or filters but with its
     * coordinates; the false fourth argument asks for the next page rather than a restart.
     */
    private fun initializeLocation() {
        requestSingleUpdate(this, object : SingleShotLocationProvider.LocationCallback {

            override fun onNewLocationAvailable(location: SingleShotLocationProvider.GPSCoordinates?) {
                savedLocation = location
                presenter.searchTherapist(null,null,null, false,location?.latitude, location?.longitude,null)
            }
        })
    }

    /**
     * Clears the adapter-wide header flag before searching, so no row stays marked as the locked
     * clinician until lockPatient sets it again; the presenter's default arguments give a search
     * with no text, filters or location.
     */
    fun therapistWithoutLocation(){
        SearchTherapistAdapter.isHeader = false
        presenter.searchTherapist()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults means the request was interrupted; then nothing is searched here.
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (grantResults.isNotEmpty()) {
                // Both requested permissions must be granted. Any denial falls back to the search
                // without location.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    initializeLocation()
                else therapistWithoutLocation()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a non-null result is handled; location is checked again because the system dialog
        // may have switched it on.
        if (data != null) {
            if (requestCode == REQUEST_ENABLE_LOCATION) {
                if (isLocationEnabled(this)) {
                    initializeLocation()
                } else therapistWithoutLocation()
            }
        }
    }

    private fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Asks whether device location is on at all, whatever the provider.
        return LocationManagerCompat.isLocationEnabled(manager);
    }

    /**
     * Prefers the network provider with coarse accuracy, then GPS with fine accuracy; if neither
     * is on, it checks the location settings instead of waiting for a fix. The loading footer is
     * shown before waiting, and the null looper makes the single callback arrive on the calling
     * thread's looper.
     */
    fun requestSingleUpdate(context: Context, callback: SingleShotLocationProvider.LocationCallback) {

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showProgressTherapist()
            val criteria = Criteria();
            criteria.accuracy = Criteria.ACCURACY_COARSE;
            locationManager.requestSingleUpdate(criteria, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    callback.onNewLocationAvailable(
                        SingleShotLocationProvider.GPSCoordinates(location.latitude, location.longitude)
                    )
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            }, null)
        } else if (isGPSEnabled) {
            showProgressTherapist()
            val criteria = Criteria();
            criteria.accuracy = Criteria.ACCURACY_FINE;
            locationManager.requestSingleUpdate(criteria, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    callback.onNewLocationAvailable(
                        SingleShotLocationProvider.GPSCoordinates(location.latitude, location.longitude)
                    )
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            }, null)
        } else {
            // No fix is asked for on this path; the search starts only from onActivityResult after
            // the settings dialog returns.
            setLocationAccuracy()

        }
    }


    /**
     * Asks Play services whether the high-accuracy settings are met. If the failure is resolvable,
     * it opens the system dialog, whose result returns under REQUEST_ENABLE_LOCATION; on success
     * or any other failure nothing further happens.
     */
    private fun setLocationAccuracy() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client: SettingsClient = LocationServices.getSettingsClient(this)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener {
            // Location settings are already satisfied
        }
        task.addOnFailureListener { e ->
            if (e is ResolvableApiException) {
                try {
                    e.startResolutionForResult(this, REQUEST_ENABLE_LOCATION)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }


    /**
     * Sets up retry, typed search and filter; each subscription goes into presenter.disposables,
     * so they end when that container is cleared.
     */
    private fun handleClickEvent() {

        // throttleFirst ignores further taps within one second, so a double tap sends one search.
        RxView.clicks(btnRetry).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            therapistWithoutLocation()
        }.addTo(presenter.disposables)

        // Text change Observable
        RxTextView.textChanges(etSearchTherapist)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.computation())
            .filter { it.isNotBlank() }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // The list is emptied before the new search, so the first page of results is not
                // added after older rows.
                mAdapter.clearAllListData()
                // The fourth argument starts the search from page 1, as the filter does.
                presenter.searchTherapist(it.trim().toString(),genderStr,language,true,savedLocation?.latitude,savedLocation?.longitude,filterLocation)
            }
            .subscribe()
            .let {
                presenter.disposables.add(it)
            }

        // Filter Click Observable
        RxView.clicks(ivFilter)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                // A new filter dialog is built on every click, and its chips are refilled from the
                // current selections so earlier choices show again.
                val filterView = View.inflate(this, R.layout.custom_filter_dialog, null)
                val filterSheetDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
                filterSheetDialog.setView(filterView)

                tagsGender = filterView.findViewById(R.id.tagsGender)
                tagsLanguage = filterView.findViewById(R.id.tagsLanguage)
                etSelectLanguage = filterView.findViewById(R.id.etSelectLanguage)
                addNewChip(tagsGender, selectedGender)
                addNewChip(tagsLanguage, selectedLanguage)

                filterView.findViewById<View>(R.id.etSelectGender).setOnClickListener {
                    showGenderPicker()
                }
                etSelectLanguage.setOnClickListener {
                    showLanguage()
                }
                // Apply turns the selections into comma-joined strings, empties the results, and
                // searches again with the current text and filters.
                filterView.findViewById<TextView>(R.id.btnApplyFilter).setOnClickListener {
                    genderStr = selectedGender.joinToString(",")
                    language = selectedLanguage.joinToString(",")
                    mAdapter.clearAllListData()
                    presenter.searchTherapist(etSearchTherapist.text.toString(), genderStr, language, true, savedLocation?.latitude, savedLocation?.longitude, filterLocation)
                    filterSheetDialog.dismiss()
                }

                filterSheetDialog.show()
            }
            .addTo(presenter.disposables)
    }

    /**
     * Holds the coordinate type and the callback used by initializeLocation and
     * requestSingleUpdate.
     */
    object SingleShotLocationProvider {
        /**
         * Stores both values as Float; the -1 values are always replaced in init, so they are
         * never seen.
         */
        class GPSCoordinates(theLatitude: Double, theLongitude: Double) {
            var longitude: Float = -1.toFloat()
            var latitude: Float = -1.toFloat()

            init {
                longitude = theLongitude.toFloat()
                latitude = theLatitude.toFloat()
            }
        }

        interface LocationCallback {
            fun onNewLocationAvailable(location: GPSCoordinates?)
        }
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // Controls only the screen-wide progress view; the list footers are managed by the
        // progress methods below.
        progress.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun getLayoutResId(): Int = R.layout.activity_search_consultant

    override fun handleInternetAccess(isInternetConnected: Boolean) {

    }

    override fun displayMessage(message: String) {
        charToast(message)
    }

    /**
     * For 65 the page first goes through lockPatient, then it is appended after the existing rows.
     * Next-page loading fires when the last visible position is within three of the item count:
     * with 20 items and position 17 visible, 20 <= 20 asks for a page, while at 16 it does not.
     */
    override fun populateTherapist(
        therapistList: ArrayList<SearchTherapistData>,
        page: String,
        aptDuration: ArrayList<String>?
    ) {
        var mList = therapistList
        if(appointment.corporateId == 65)
             mList = lockPatient(therapistList)
        llInternetView.visibility = View.GONE
        hideKeyboard(this.currentFocus)
        displayEmptyDataError(false)
        // A page without durations keeps the ones already stored.
        aptDuration?.let {
            appointmentDuration = it
        }
        // The count before adding gives the first new position, e.g. 10 rows plus 10 new ones
        // inserts at positions 10 to 19.
        val insertStart = mAdapter.mList.size
        mAdapter.mList.addAll(mList)
        mAdapter.notifyItemRangeInserted(insertStart, mList.size)
        // CompositeDisposable.remove also disposes the old listener, so only one scroll
        // subscription is active.
        therapistScroll?.let { presenter.disposables.remove(it) }
        presenter.disposables.add(
            RxRecyclerView.scrollEvents(rvSearchConsultant)
                .subscribe {

                    val itemCount = rvSearchConsultant.layoutManager?.itemCount ?: 0

                    val lastVisibleItem =
                        (rvSearchConsultant.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if (itemCount > 0) {
                        if (itemCount <= lastVisibleItem + 3) {
                            // isLoading, set by showProgressTherapist, stops further scroll events
                            // from sending the same request again.
                            if (!isLoading) {
                                //update
                                presenter.searchTherapist(etSearchTherapist.text.toString(), genderStr, language,false,savedLocation?.latitude,savedLocation?.longitude,filterLocation)

                            }
                        }
                    }
                }
                .also { therapistScroll = it }
        )
    }

    override fun getContext(): Context = this

    /**
     * Hides the list and shows the offline view; the retry button searches again without location.
     */
    override fun internetNotAvailable() {
        rvSearchConsultant.visibility = View.GONE
        llInternetView.visibility = View.VISIBLE
    }

    override fun showMedicalHistoryView() {
    }

    override fun internalServer() {
    }

    override fun showLockScreen() {
    }

    /**
     * Hides the list while the empty view shows and the other way round; the title text is set
     * only for IDs 64 to 66, so other IDs keep the previous text.
     */
    override fun displayEmptyDataError(isShow: Boolean) {
        tvEmptyErrorTitle.visibility = if (isShow) View.VISIBLE else View.GONE
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        rvSearchConsultant.visibility = if (isShow) View.GONE else View.VISIBLE

        when (appointment.corporateId) {
            64 -> {
                tvEmptyErrorTitle.text = string_(R.string.therapist_noData)
            }
            65 -> {
                tvEmptyErrorTitle.text = string_(R.string.counsellor_noData)
            }
            66 -> {
                tvEmptyErrorTitle.text = string_(R.string.clinician_noData)
            }
        }

    }

    /**
     * The flag is set at once but the footer row is posted, so it is added after the current
     * layout pass; languagesList must already be set by showLanguage.
     */
    override fun showProgress() {
        isLangLoading = true
        languagesList.post {
            mLanguageAdapter.mList.add(null)
            mLanguageAdapter.notifyItemInserted(mLanguageAdapter.mList.size - 1)
        }
    }

    /**
     * remove(null) takes out the first null; because the footer was added last, its old index
     * equals the new size, e.g. 11 rows with footer leave 10 and notify position 10.
     */
    override fun hideProgress() {
        isLangLoading = false
        mLanguageAdapter.mList.remove(null)
        mLanguageAdapter.notifyItemRemoved(mLanguageAdapter.mList.size)
    }

    /**
     * Same pattern for the result list: isLoading is set now, and the footer row is added on a
     * later frame.
     */
    override fun showProgressTherapist() {
        isLoading = true
        rvSearchConsultant.post {
            mAdapter.mList.add(null)
            mAdapter.notifyItemInserted(mAdapter.mList.size - 1)
        }
    }

    override fun hideProgressTherapist() {
        isLoading = false
        mAdapter.mList.remove(null)
        mAdapter.notifyItemRemoved(mAdapter.mList.size)
    }

    /**
     * The dialog cannot be cancelled, so only its three buttons close it. Checkbox changes already
     * reach selectedGender through the listener, so OK and Cancel both just redraw the chips;
     * reset clears the selection, the checkboxes, the joined string and the chips.
     */
    fun showGenderPicker() {
        val genderView =
            View.inflate(this, R.layout.custom_dialog_select_gender, null)
        val selectGenderDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        selectGenderDialog.setView(genderView)
        selectGenderDialog.setCancelable(false)

        genderRV = genderView.findViewById(R.id.rvGender)
        genderRV.layoutManager = LinearLayoutManager(this)
        genderRV.setHasFixedSize(true)
        genderRV.adapter = mGenderAdapter

        genderView.findViewById<TextView>(R.id.selectGenderCancel).setOnClickListener {
            addNewChip(tagsGender, selectedGender)
            selectGenderDialog.dismiss()
        }
        genderView.findViewById<TextView>(R.id.selectGenderOk).setOnClickListener {
            addNewChip(tagsGender, selectedGender)
            selectGenderDialog.dismiss()
        }

        genderView.findViewById<TextView>(R.id.btnResetGender).setOnClickListener {
            selectedGender.clear()
            genderStr = ""
            for (i in 0 until mGenderAdapter.mList.size) {
                mGenderAdapter.mList[i].isChecked = false
            }
            tagsGender.removeAllTags()
            selectGenderDialog.dismiss()
        }

        selectGenderDialog.show()
    }

    /**
     * Shares the single language adapter across openings, so loaded pages and checked states stay
     * between dialogs; the first page is asked for after the dialog is shown. Reset works as in
     * the gender picker, and the null loading row is skipped by the safe call.
     */
    fun showLanguage() {

        val customTitlePlan =
            layoutInflater.inflate(R.layout.custom_language_dialog, null)

        val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        alertDialog.setView(customTitlePlan)
        alertDialog.setCancelable(false)

        val selectLanguageOk =
            customTitlePlan.findViewById<TextView>(R.id.selectLanguageOk)
        val selectLanguageCancel =
            customTitlePlan.findViewById<TextView>(R.id.selectLanguageCancel)
        val languageReset =
            customTitlePlan.findViewById<TextView>(R.id.btnResetLanguage)
        languagesList =
            customTitlePlan.findViewById(R.id.rvLanguages)

        languagesList.layoutManager = LinearLayoutManager(this)
        languagesList.setHasFixedSize(true)
        languagesList.adapter = mLanguageAdapter

        selectLanguageOk.setOnClickListener {
            addNewChip(tagsLanguage, selectedLanguage)
            alertDialog.dismiss()
        }

        selectLanguageCancel.setOnClickListener {
            addNewChip(tagsLanguage, selectedLanguage)
            alertDialog.dismiss()
        }

        languageReset.setOnClickListener {
            selectedLanguage.clear()
            language = ""
            val mList = mLanguageAdapter.mList
            if (mList.isNotEmpty()) {
                for (i in 0 until mList.size) {
                    // The null loading row is skipped.
                    mList[i]?.isChecked = false
                }
            }

            tagsLanguage.removeAllTags()
            alertDialog.dismiss()
        }


        alertDialog.show()

        if (alertDialog.isShowing) {

            presenter.getLanguage()
        }

    }


    /**
     * Appends a page of languages and re-arms the scroll listener the same way as the results, but
     * with a margin of two: with 15 items, position 13 visible gives 15 <= 15 and asks for more.
     */
    override fun populateLanguage(data: ArrayList<LanguageData>) {
        val insertStart = mLanguageAdapter.mList.size
        mLanguageAdapter.mList.addAll(data)
        mLanguageAdapter.notifyItemRangeInserted(insertStart, data.size)
        languageScroll?.let { presenter.disposables.remove(it) }
        presenter.disposables.add(
            RxRecyclerView.scrollEvents(languagesList)
                .subscribe {

                    val itemCount = languagesList.layoutManager?.itemCount ?: 0

                    val lastVisibleItem =
                        (languagesList.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if (itemCount > 0) {
                        if (itemCount <= lastVisibleItem + 2) {
                            if (!isLangLoading) {
                                //update
                                presenter.getLanguage()

                            }
                        }
                    }
                }
                .also { languageScroll = it }
        )

    }

    /**
     * Replaces every chip with the given list, each shown in the app font and limited to 40
     * characters.
     */
    fun addNewChip(tagContainer: TagContainerLayout, tags: List<String>) {
        val typeface = ResourcesCompat.getFont(this, R.font.poppins_regular)
        tagContainer.tagTypeface = typeface
        tagContainer.setTagMaxLength(40)
        tagContainer.tags = tags
    }

    /**
     * Reads back the appointment stored in onCreate, so its corporate ID still chooses the route,
     * and adds the clinician's ID, name, address and next session. Durations from the search are
     * used when any arrived, else 15, 30 and 45. With a non-zero surgery ID it opens the
     * disclaimer screen; otherwise it opens the GP service screen with a flag for IDs 64 to 66,
     * and other IDs go nowhere.
     */
    override fun onClickBookSession(data: SearchTherapistData) {
        //Save therapist information to SharedPreference
        val data1 = userHolder.bookAppointmentData

        data1.therapistId = data.id
        data1.therapistName = data.first_name + " " + data.last_name
        data.usualAddress?.let { address ->
            data1.therapistAddress =
                address.addressLine1 + ", " + address.addressLine2 + ", " + address.town + ", " + address.pincode
        }
        appointmentDuration?.let {
            if (appointmentDuration.size > 0)
                data1.appointmentDuration = appointmentDuration
            else
                data1.appointmentDuration = arrayListOf("15", "30", "45")
        } ?: run {
            data1.appointmentDuration = arrayListOf("15", "30", "45")
        }
        data.nextAvailableSession?.let { nextAvailableSession->
            data1.nextAvailableSession = nextAvailableSession
        }

        userHolder.saveBookAppointmentData(data1)

        if (userHolder.userSurgeryData.surgeryId != 0) {
            startActivity(DisclaimerActivity.newIntent(this))
        } else {
            when (data1.corporateId) {
                64 -> {
                    intentToGP("IsFromPriory")
                }
                65 -> {
                    intentToGP("IsFromCareFirst")
                }
                66 -> {
                    intentToGP("IsFromAllDayDr")
                }
            }
        }
    }

    /**
     * Fills in the default durations if none arrived and stores the clinician's next session, even
     * when it is null, before opening the profile with those durations.
     */
    override fun onViewProfile(data: SearchTherapistData) {


        if (appointmentDuration.isEmpty()) appointmentDuration = arrayListOf(
            "15",
            "30",
            "45"
        )

        val data1 = userHolder.bookAppointmentData
        data1.nextAvailableSession = data.nextAvailableSession


        userHolder.saveBookAppointmentData(data1)


        startActivity(ConsultantProfileActivity.newIntent(this, data, appointmentDuration))
    }

    override fun onBlocked(data: SearchTherapistData) {
        showInfoDialog()
    }

    /**
     * The dialog can be closed only with its OK button, not by touching outside it or pressing
     * back.
     */
    fun showInfoDialog() {
        val informView =
            View.inflate(this, R.layout.dialog_info, null)
        val infoDialog = AlertDialog.Builder(
            this,
            R.style.AlertDialogTheme
        ).create()
        infoDialog.setView(informView)
        informView.findViewById<Button>(R.id.btnOk).setOnClickListener {
            infoDialog.dismiss()
        }
        infoDialog.setCanceledOnTouchOutside(false)
        infoDialog.setCancelable(false)
        infoDialog.show()
    }

    /**
     * The toolbar's up arrow, like onBackPressed, opens HomeActivity and finishes this screen
     * instead of returning to the previous one.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                intentToHomeScreen()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun intentToHomeScreen() {
        val intent = HomeActivity.newIntent(this)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        intentToHomeScreen()
    }

    private fun intentToGP(isFrom: String) {
        startActivity(GPServiceActivity.newIntent(this, isFrom))
    }

    /**
     * Subscribes to the lock channel with the user's auth token and shows the loading footer until
     * the channel answers. Each received message sets the lock state and starts a new search; a
     * failure also searches, while a rejection only hides the footer. View changes are posted with
     * runOnUiThread.
     */
    private fun handlePatientLockChannel() {
        val channel = Channel("PatientLockChannel")
        channel.addParam(
            "auth_token",
            AppApplication.tokenHolder.token
        )
        val subscription: Subscription = consumer.subscriptions.create(channel)
        showProgressTherapist()
        subscription.onConnected {
                Timber.d("cableDebug onConnected")
            }
            .onRejected {
                hideProgressTherapist()
                Timber.d("cableDebug onRejected")
            }.onReceived { data ->
                Timber.d("cableDebug onReceived")
                runOnUiThread {
                    hideProgressTherapist()
                    val response = data.asJsonObject
                    // A missing is_locked counts as not locked, and then the clinician ID is
                    // cleared.
                    isLocked = response.get("is_locked")?.asBoolean ?: false
                    lockedClinicianID = if (isLocked) response.get("clinician_id")?.asInt else null
                    therapistWithoutLocation()
                }
            }
            .onDisconnected {
                Timber.d("cableDebug onDisconnected")
            }
            .onFailed {
                Timber.d("cableDebug onFailed")
                runOnUiThread {
                    hideProgressTherapist()
                    therapistWithoutLocation()
                }
            }
        consumer.connect()

    }

    override fun onStop() {
        super.onStop()
        // Disconnects the cable each time the activity stops, and nothing here connects it again
        // on restart.
        consumer.disconnect()

    }

    /**
     * Flags the first row whose ID equals lockedClinicianID and sets the adapter-wide header flag;
     * the labelled return stops the loop at that first match. The same list is returned with that
     * change, e.g. IDs [4, 7, 9] with 7 locked flag only the second row.
     */
    fun lockPatient(searchTherapistData: ArrayList<SearchTherapistData>): ArrayList<SearchTherapistData> {
        run outerloop@{
            searchTherapistData.forEach { it1 ->
                if (it1.id == lockedClinicianID) {
                    SearchTherapistAdapter.isHeader = true
                    it1.isLockedClinician = true
                    return@outerloop
                }
            }
        }
        return searchTherapistData
    }
}
