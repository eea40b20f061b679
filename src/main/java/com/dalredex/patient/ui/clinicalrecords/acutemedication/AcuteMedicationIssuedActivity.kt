/*
 * Shows a patient's acute medications in two tabs, current and past, each backed by an
 * AcuteMedicationIssuedFragment. onCreate injects the presenter, binds this view to it and asks it
 * to load; the presenter answers through the View callbacks such as populateMedication,
 * showLoadingIndicator, displayEmptyDataError and internetNotAvailable. The first result fills the
 * two public lists and builds the tabs, and the fragments read those same list instances. Later
 * results refill the lists in place and refresh only the visible tab. Tab fragments are added to
 * one container on first selection and then switched with show and hide.
 */
package com.dalredex.patient.ui.clinicalrecords.acutemedication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.model.AcuteMedicationResponse
import com.dalredex.patient.ui.clinicalrecords.model.Medication
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.google.android.material.tabs.TabLayout

import javax.inject.Inject

class AcuteMedicationIssuedActivity : BaseActivity(), AcuteMedicationIssuedPresenter.View {

    @Inject
    lateinit var presenter: AcuteMedicationIssuedPresenter

    private lateinit var tabMedical: TabLayout
    private var isInternetConnected = true
    /**
     * Stays false until setupTabs has run; populateMedication uses it to choose between building
     * the tabs and refreshing them in place.
     */
    private var isTabInitiated = false
    /**
     * Holds the two tab fragments in tab order, index 0 current and 1 past, so a tab position
     * indexes straight into this list.
     */
    private val mMedicationFragments = ArrayList<Fragment>()
    /**
     * Tab positions whose fragment has already been added to the container, so each fragment is
     * added at most once.
     */
    private val fragmentList = ArrayList<Int>()
    private var mCurrentTabPosition = 0
    /**
     * Public so the fragments can bind their adapters to these exact instances; the lists are
     * cleared and refilled, never reassigned, so those adapters keep seeing current data.
     */
    val currentMedication = ArrayList<Medication>()
    val pastMedication = ArrayList<Medication>()
    private var mAnalytics: Analytics? = null


    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        mAnalytics = Analytics(this)
        // Tabs are rebuilt when the data loads again, so restored tab fragments are dropped first.
        removeRestoredFragments<AcuteMedicationIssuedFragment>(savedInstanceState)
        initAcuteMedications()
        // Retry sends the same load request that onCreate sends.
        findViewById<TextView>(R.id.btnRetry).setOnClickListener {
            presenter.getAcuteMedications()
        }
        findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        findViewById<Toolbar>(R.id.toolbar).setBackgroundTintList(resources.getColorStateList(R.color.bg_light_grey))
    }

    private fun initAcuteMedications() {
        presenter.getAcuteMedications()
    }

    override fun onResume() {
        super.onResume()
        mAnalytics?.captureCurrentScreen(
            this,
            "Acute Medication Issued",
            AcuteMedicationIssuedActivity::class.java.simpleName
        )
    }


    /**
     * When isShow is true, the content area is hidden and the placeholder shows the no-medication
     * icon, title and description; when false, the reverse.
     */
    override fun displayEmptyDataError(isShow: Boolean) {
        findViewById<RelativeLayout>(R.id.rlContentBg).visibility = if (isShow) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.llEmptyView).visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow) {
            findViewById<ImageView>(R.id.ivEmptyErrorIcon).visible()
            findViewById<TextView>(R.id.tvEmptyErrorTitle).visible()
            findViewById<TextView>(R.id.tvEmptyErrorDesc).visible()
            findViewById<ImageView>(R.id.ivEmptyErrorIcon).setImageResource(R.drawable.ic_icnomedicationissued)
            findViewById<TextView>(R.id.tvEmptyErrorTitle).text = this.string_(R.string.text_no_medication_issue)
            findViewById<TextView>(R.id.tvEmptyErrorDesc).text = this.string_(R.string.text_no_medication_issue_desc)
        } else {
            findViewById<ImageView>(R.id.ivEmptyErrorIcon).gone()
            findViewById<TextView>(R.id.tvEmptyErrorTitle).gone()
            findViewById<TextView>(R.id.tvEmptyErrorDesc).gone()
        }
    }


    override fun showAcuteMedication() {
        setAcuteMedicationView(true)
    }

    /**
     * True shows the content area and hides the offline view; false does the opposite.
     */
    private fun setAcuteMedicationView(isVisible: Boolean) {
        findViewById<LinearLayout>(R.id.llInternetView).visibility = if (isVisible) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlContentBg).visibility = if (isVisible) View.VISIBLE else View.GONE
    }


    override fun getLayoutResId()= R.layout.activity_acute_medications_issued

    override fun getContext(): Context = this

    override fun internetNotAvailable() {
        setAcuteMedicationView(false)
        setSnackBar(findViewById<RelativeLayout>(R.id.rlAcuteMedications), string_(R.string.error_network))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // Looked up as nullable and changed only when the layout contains it.
        val progress = findViewById<LinearLayout?>(R.id.progress)
        if (progress!=null)
            progress.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        setSnackBar(findViewById<RelativeLayout>(R.id.rlAcuteMedications), message)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }


    /**
     * On the first result, the lists are filled and the tabs are built. After that, the lists are
     * refilled and only the fragment at the current tab position is told to redraw.
     */
    override fun populateMedication(medications: AcuteMedicationResponse) {
       if (!isTabInitiated) {
           currentMedication.addAll(medications.currentMedication)
           pastMedication.addAll(medications.pastMedication)
            setupTabs()
       }
        else{
           currentMedication.clear()
           pastMedication.clear()
           currentMedication.addAll(medications.currentMedication)
           pastMedication.addAll(medications.pastMedication)
           // Guards the index in case the fragments list is shorter than the stored position.
           if (mCurrentTabPosition < mMedicationFragments.size) {
               val page: AcuteMedicationIssuedFragment =
                   mMedicationFragments[mCurrentTabPosition] as AcuteMedicationIssuedFragment
               page.renderUpdatedData()
           }
       }

    }

    override fun internalServer() {
        setSnackBar(findViewById<RelativeLayout>(R.id.rlAcuteMedications), string_(R.string.error_internal_server))
    }

    /**
     * Both fragments are created before any tab is added, so every tab position already has a
     * fragment. addTab with true selects the first tab before the listener is attached, and that
     * selection never reaches the listener, so setCurrentTabFragment(0) is called explicitly
     * afterwards.
     */
    private fun setupTabs() {
        tabMedical = findViewById(R.id.tab_layout_acute_medication)
        mMedicationFragments.add(
            AcuteMedicationIssuedFragment.newInstance(
                AcuteMedicationIssuedFragment.TAB_CURRENT
            )
        )
        mMedicationFragments.add(
            AcuteMedicationIssuedFragment.newInstance(
                AcuteMedicationIssuedFragment.TAB_PAST
            )
        )
        tabMedical.addTab(
            tabMedical.newTab().setText(string_(R.string.current_acute_text)), true
        )
        tabMedical.addTab(tabMedical.newTab().setText(string_(R.string.past_acute_text)))
        tabMedical.tabMode = TabLayout.MODE_FIXED
        tabMedical.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setCurrentTabFragment(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}

        })
        setCurrentTabFragment(0)
        isTabInitiated = true
    }

    /**
     * Example: setupTabs calls this with 0, which records 0 and adds fragment 0. Selecting the
     * past tab passes 1, which hides fragment 0, records 1 and adds fragment 1. Going back to 0
     * finds it in fragmentList and only toggles visibility.
     */
    private fun setCurrentTabFragment(tabPosition: Int) {
        mCurrentTabPosition = tabPosition
        if (fragmentList.contains(tabPosition)) {
            showHide(tabPosition)
        } else {
            showHide(tabPosition)
            fragmentList.add(tabPosition)
            when (tabPosition) {
                0 -> addFragment(mMedicationFragments[0], R.id.frame_container_acute_medication)
                1 -> addFragment(mMedicationFragments[1], R.id.frame_container_acute_medication)

            }
        }
    }

    /**
     * Loops over exactly the two tab positions, showing the chosen fragment and hiding the other,
     * each in its own transaction. commitAllowingStateLoss avoids the exception a plain commit
     * throws once the activity's state has been saved.
     */
    private fun showHide(fragmentPosition: Int) {
        for (i in 0..1) {
            if (i == fragmentPosition) {
                supportFragmentManager.beginTransaction().show(mMedicationFragments[i])
                    .commitAllowingStateLoss();
            } else {
                supportFragmentManager.beginTransaction().hide(mMedicationFragments[i])
                    .commitAllowingStateLoss();
            }
        }
    }
    fun addFragment(fragment: Fragment, layout: Int) {
        supportFragmentManager.beginTransaction().add(layout, fragment).commitAllowingStateLoss()
    }

    override fun showLockScreen() {
        //do nothing
    }
    /**
     * Shows the message and opens the security check, then finishes so that Back does not return
     * to this screen.
     */
    override fun tokenExpired(message: String) {
        charToast(message)
        startActivity(SecurityCheckActivity.newIntent(this))
        finish()
    }
    companion object {
        /**
         * Adds a boolean extra "KEY_BACK_ENABLE" set to true to the launch intent.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, AcuteMedicationIssuedActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }
}
