/*
 * Shows a consultant's profile, with tabs for details and availability, and lets the patient start
 * booking a session with them. onCreate applies a stored theme, reads the therapist and the
 * appointment durations from the launching intent, wires the book button, fills the header views
 * and then builds the tabs. Each tab fragment is created once, added to one shared container the
 * first time its tab is selected, and after that only shown or hidden. Booking writes the
 * therapist's id, name, address and durations into the booking data held by baseUserHolder and
 * saves it. It then opens the disclaimer screen when the user has a GP surgery, or otherwise the
 * GP service screen.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.appointment.booksession.DisclaimerActivity
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.SearchTherapistAdapter
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.fragment.AvailabilityFragment
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.gpservice.GPServiceActivity
import com.google.android.material.tabs.TabLayout

class ConsultantProfileActivity : BaseActivity() {

    private var mCurrentTabPosition = 0
    /**
     * Assigned in onCreate from the intent before any other method reads it.
     */
    private lateinit var searchTherapistData: SearchTherapistData
    private var tabTherapist: TabLayout? = null
    /**
     * Tab positions whose fragment has already been added to the container, so a fragment is never
     * added twice.
     */
    private val fragmentList = ArrayList<Int>()
    /**
     * Starts empty; initView replaces it with the intent's list, which is then handed to both
     * fragments and saved with the booking.
     */
    private var appointmentDuration = ArrayList<String>()
    /**
     * Index equals tab position: 0 is the details tab and 1 is the availability tab.
     */
    private val mTherapistFragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that it applies to the views inflated
        // there; -1 means no theme was stored, and the default is kept.
        val prefs = this.getSharedPreferences("themePreferenceFile", Context.MODE_PRIVATE)
        val resId = prefs.getInt("themeResId", -1)
        if (resId != -1) setTheme(resId)
        super.onCreate(savedInstanceState)
        // The tab fragments are added again, so restored ones are dropped first.
        removeRestoredFragments<AvailabilityFragment>(savedInstanceState)

        // Set custom logo instead of title
        findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        findViewById<ImageView>(R.id.ivLogoInTitle).visible()
        findViewById<TextView>(R.id.tvCancel).visible()
        val title = findViewById<Toolbar>(R.id.toolbar)
        title.backgroundTintList = resources.getColorStateList(R.color.bg_light_grey)

        // The cast throws if the extra is missing, so this screen needs an intent from the
        // three-argument newIntent.
        searchTherapistData = intent.getSerializableExtra(KEY_SEARCH_THERAPIST) as SearchTherapistData
        handleClickEvent()
        initView()
        // Must run after initView, which replaces appointmentDuration with the intent's list;
        // otherwise the fragments would get the empty initial list.
        setupTabs()
    }

    private fun setupTabs() {
        tabTherapist = findViewById(R.id.tab_layout_appointment)
        // The order of these two adds must match the tab order, because setCurrentTabFragment and
        // showHide index this list by tab position.
        mTherapistFragments.add(
            AvailabilityFragment.newInstance(
                301,
                searchTherapistData,
                appointmentDuration
            )
        )
        mTherapistFragments.add(
            AvailabilityFragment.newInstance(
                302,
                searchTherapistData,
                appointmentDuration
            )
        )

        // The first tab's title depends on the corporate id; with `true` it is added already
        // selected.
        tabTherapist?.let { tab ->

            when (baseUserHolder.bookAppointmentData.corporateId) {
                //Priory
                64 -> {
                    tab.addTab(
                        tab.newTab().setText(string_(R.string.text_about_therapist)), true
                    )
                }
                //CareFirst
                65 ->{
                    tab.addTab(
                        tab.newTab().setText(string_(R.string.text_about_counsellor)), true
                    )
                }
                66 ->{
                    tab.addTab(
                        tab.newTab().setText(string_(R.string.text_about_clinician)), true
                    )
                }
            }

            tab.addTab(tab.newTab().setText(string_(R.string.text_availability)))
            tab.tabMode = TabLayout.MODE_FIXED

            // TabSelection Listener
            tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    setCurrentTabFragment(tab.position) // This is the position on which we click
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

            // The listener is registered after the tabs are added, so their initial selection
            // never reached it; this call attaches and shows the first fragment.
            setCurrentTabFragment(0)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_consultant_profile

    override fun handleInternetAccess(isInternetConnected: Boolean) {}

    private fun initView() {

        findViewById<TextView>(R.id.tvTherapistName).text = "${searchTherapistData.first_name} " + searchTherapistData.last_name

        // When there is no designation, the view keeps its layout text.
        if (!searchTherapistData.designation.isNullOrEmpty())
            findViewById<TextView>(R.id.tvDocDesignation).text = searchTherapistData.designation

        // Without this extra, the duration list stays empty.
        if (intent.hasExtra(KEY_DURATION))
            appointmentDuration = intent.getStringArrayListExtra(KEY_DURATION)!!
        // A placeholder shows while the image loads; the loaded image is center-cropped and given
        // corners with a radius of 12 pixels.
        Glide.with(this)
            .load(searchTherapistData.image)
            .apply(RequestOptions().placeholder(R.drawable.ic_user_placeholder).transform(RoundedCorners(12)))
            .transform(CenterCrop(), RoundedCorners(12))
            .into(findViewById(R.id.ivUserAvatar))
    }

    private fun handleClickEvent() {
        // A locked clinician is booked directly. Otherwise, when SearchTherapistAdapter.isHeader
        // is set at click time, only the info dialog is shown; if not, the booking proceeds
        // exactly as for a locked clinician.
        findViewById<Button>(R.id.btnBookSession).setOnClickListener {
            if (searchTherapistData != null) {
                if (searchTherapistData.isLockedClinician) {
                    val bookAppointmentData = baseUserHolder.bookAppointmentData
                    bookAppointmentData.therapistId = searchTherapistData.id
                    bookAppointmentData.therapistName =
                        "${searchTherapistData.first_name} ${searchTherapistData.last_name}"
                    // The address is a comma-joined string of four parts; with no usual address,
                    // any earlier therapistAddress in the booking data is left unchanged.
                    searchTherapistData.usualAddress?.let {
                        bookAppointmentData.therapistAddress =
                            "${it.addressLine1}, ${it.addressLine2}, ${it.town}, ${it.pincode}"
                    }
                    bookAppointmentData.appointmentDuration = appointmentDuration
                    // The booking data is saved before leaving, so the next screens can read the
                    // therapist chosen here.
                    baseUserHolder.saveBookAppointmentData(bookAppointmentData)

                    // A non-zero surgeryId means the user has a GP registered.
                    if (baseUserHolder.userSurgeryData.surgeryId != 0) {
                        // If a GP exists, proceed to the next screen
                        startActivity(DisclaimerActivity.newIntent(this))
                        finish()
                    } else {
                        // Handle corporate-specific intent logic
                        when (bookAppointmentData.corporateId) {
                            64 -> intentToGP("IsFromPriory")
                            65 -> intentToGP("IsFromCareFirst")
                            66 -> intentToGP("IsFromAllDayDr")
                        }
                    }
                } else {
                    // If not locked, check for special conditions
                    if (SearchTherapistAdapter.isHeader) {
                        showInfoDialog()
                    } else {
                        val bookAppointmentData = baseUserHolder.bookAppointmentData
                        bookAppointmentData.therapistId = searchTherapistData.id
                        bookAppointmentData.therapistName =
                            "${searchTherapistData.first_name} ${searchTherapistData.last_name}"
                        searchTherapistData.usualAddress?.let {
                            bookAppointmentData.therapistAddress =
                                "${it.addressLine1}, ${it.addressLine2}, ${it.town}, ${it.pincode}"
                        }
                        bookAppointmentData.appointmentDuration = appointmentDuration
                        baseUserHolder.saveBookAppointmentData(bookAppointmentData)

                        if (baseUserHolder.userSurgeryData.surgeryId != 0) {
                            startActivity(DisclaimerActivity.newIntent(this))
                            finish()
                        } else {
                            when (bookAppointmentData.corporateId) {
                                64 -> intentToGP("IsFromPriory")
                                65 -> intentToGP("IsFromCareFirst")
                                66 -> intentToGP("IsFromAllDayDr")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog can be closed only through its OK button, because back presses and outside
     * touches are disabled below.
     */
    fun showInfoDialog() {
        val dialogBinding = View.inflate(this, R.layout.dialog_info, null)
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        dialog.setView(dialogBinding)

        // Handle the Ok button click to dismiss the dialog
        dialogBinding.findViewById<Button>(R.id.btnOk).setOnClickListener {
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * On the first visit to a position, the fragments are shown or hidden and the position is
     * recorded, then the fragment is added. For example, selecting tab 1 for the first time leaves
     * fragmentList as [0, 1] and adds mTherapistFragments[1]. Later visits only show or hide.
     */
    private fun setCurrentTabFragment(tabPosition: Int) {
        this.mCurrentTabPosition = tabPosition
        if (fragmentList.contains(tabPosition)) {
            showHide(tabPosition)
        } else {
            showHide(tabPosition)
            fragmentList.add(tabPosition)
            when (tabPosition) {
                0 -> addFragment(mTherapistFragments[0], R.id.frameContentBooking)
                1 -> addFragment(mTherapistFragments[1], R.id.frameContentBooking)
            }
        }
    }

    fun addFragment(fragment: Fragment, layout: Int) {
        // commitAllowingStateLoss lets the commit run even after the state has been saved, at the
        // risk of the change being lost on restore.
        supportFragmentManager.beginTransaction().add(layout, fragment).commitAllowingStateLoss()
    }

    /**
     * The tab count is fixed at two: each fragment gets its own transaction, and only the selected
     * one is shown.
     */
    private fun showHide(tabPosition: Int) {
        for (i in 0..1) {
            if (i == tabPosition) {
                supportFragmentManager.beginTransaction().show(mTherapistFragments[i])
                    .commitAllowingStateLoss()
            } else {
                supportFragmentManager.beginTransaction().hide(mTherapistFragments[i])
                    .commitAllowingStateLoss()
            }
        }
    }

    private fun intentToGP(isFrom: String) {
        startActivity(
            GPServiceActivity.newIntent(this, isFrom)
        )
        // Finishing here means going back from the GP service screen skips this profile.
        finish()
    }

    companion object {
        const val KEY_DURATION: String = "KEY_DURATION"
        const val KEY_SEARCH_THERAPIST: String = "KEY_SEARCH_THERAPIST"

        /**
         * Sets only the back flag and the caller tag; the therapist and duration extras that
         * onCreate and initView read are supplied by the other overload.
         */
        fun newIntent(context: Context, calledFrom: String): Intent {
            return Intent(context, ConsultantProfileActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra("CalledFrom", calledFrom)
        }

        /**
         * Supplies the therapist that onCreate casts from the intent, and the durations that
         * initView reads.
         */
        fun newIntent(
            context: Context,
            searchTherapistData: SearchTherapistData,
            appointmentDuration: ArrayList<String>
        ): Intent {
            return Intent(context, ConsultantProfileActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(KEY_DURATION, appointmentDuration)
                .putExtra(KEY_SEARCH_THERAPIST, searchTherapistData)

        }
    }
}
