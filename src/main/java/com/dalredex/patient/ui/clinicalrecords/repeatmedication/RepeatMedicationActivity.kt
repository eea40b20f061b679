/*
 * Shows a patient's repeat medications in two tabs, active and past. After injection in onCreate
 * the activity asks the presenter for data, and the presenter answers through the View callbacks
 * here: loading state goes to the progress view, network and server errors go to snackbars, and
 * data goes to populateMedication. The first response fills the two public lists and builds the
 * tabs, and later responses refill the same list objects in place. Each tab fragment reads one of
 * these lists by reference, so the lists must be filled before a fragment's view is created.
 */
package com.dalredex.patient.ui.clinicalrecords.repeatmedication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.model.RepeatMedication
import com.dalredex.patient.ui.clinicalrecords.model.RepeatMedicationResponse
import com.google.android.material.tabs.TabLayout
import javax.inject.Inject

class RepeatMedicationActivity : BaseActivity(), RepeatMedicationPresenter.View {

    /**
     * Lateinit and set by the injection in onCreate, so any use before that line throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: RepeatMedicationPresenter

    /**
     * Stays false until setupTabs has run once; it decides whether populateMedication builds the
     * tabs or only refreshes them.
     */
    private var isTabInitiated = false
    private lateinit var tabMedical: TabLayout
    /**
     * Index 0 holds the active-tab fragment and index 1 the past-tab fragment, matching the tab
     * positions; filled once in setupTabs.
     */
    private val mMedicationFragments = ArrayList<Fragment>()
    private var mAnalytics: Analytics? = null
    /**
     * Tab positions whose fragment has already been added to the container, so each fragment is
     * added at most once.
     */
    private val fragmentList = ArrayList<Int>()
    private var mCurrentTabPosition = 0
    /**
     * Fragments and their adapters hold these exact list objects, so updates clear and refill them
     * instead of assigning new lists.
     */
    val currentMedication = ArrayList<RepeatMedication>()
    val pastMedication = ArrayList<RepeatMedication>()

    companion object {
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, RepeatMedicationActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_repeat_medications

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab fragments are added again, so restored ones are dropped first.
        removeRestoredFragments<RepeatMedicationFragment>(savedInstanceState)

        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        presenter.getRepeatMedications()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }


    override fun handleInternetAccess(isInternetConnected: Boolean) {

    }

    override fun showRepeatMedication() {
        setRepeatMedicationView(true)
    }

    /**
     * True shows the content and hides the offline view; false does the reverse.
     */
    private fun setRepeatMedicationView(isShowRepeatMedication: Boolean) {
        findViewById<LinearLayout>(R.id.llInternetView).visibility = if (isShowRepeatMedication) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlContentBg).visibility = if (isShowRepeatMedication) View.VISIBLE else View.GONE

    }

    override val context: Context get() = this

    override fun internetNotAvailable() {
        setRepeatMedicationView(false)
        findViewById<RelativeLayout>(R.id.rlRepeatMedications).setSnackBar(this.string_(R.string.error_network))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // The safe call lets this do nothing if the layout has no view with this id.
        findViewById<LinearLayout>(R.id.progress)?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        findViewById<RelativeLayout>(R.id.rlRepeatMedications).setSnackBar(message)
    }

    /**
     * The first response fills the lists and creates the tabs; each later one replaces the list
     * contents and asks only the selected tab's fragment to redraw.
     */
    override fun populateMedication(medications: RepeatMedicationResponse) {
        if(!isTabInitiated){
            currentMedication.addAll(medications.activeMedication)
            pastMedication.addAll(medications.pastMedication)
            setupTabs()
        }else {
            currentMedication.clear()
            pastMedication.clear()
            currentMedication.addAll(medications.activeMedication)
            pastMedication.addAll(medications.pastMedication)
            // The index check guards the cast and lookup against a tab position with no fragment
            // in the list.
            if (mCurrentTabPosition < mMedicationFragments.size)
                (mMedicationFragments[mCurrentTabPosition] as RepeatMedicationFragment).renderUpdatedData()
        }
    }

    override fun internalServer() {
        findViewById<RelativeLayout>(R.id.rlRepeatMedications).setSnackBar(this.string_(R.string.error_internal_server))
    }

    private fun setupTabs() {
        this.tabMedical = findViewById(R.id.tab_layout_repeat_medication)
        mMedicationFragments.add(RepeatMedicationFragment.newInstance(RepeatMedicationFragment.TAB_CURRENT))
        mMedicationFragments.add(RepeatMedicationFragment.newInstance(RepeatMedicationFragment.TAB_PAST))

        // Passing true selects this tab before the listener is attached, so no selection callback
        // fires; that is why setCurrentTabFragment(0) is called explicitly below.
        this.tabMedical.addTab(this.tabMedical.newTab().setText(this@RepeatMedicationActivity.string_(R.string.active_text)), true)
        this.tabMedical.addTab(this.tabMedical.newTab().setText(this@RepeatMedicationActivity.string_(R.string.past_text)))

        // Replace each tab's default view with the custom tab layout
        val tabCount = this.tabMedical.tabCount
        for (i in 0 until tabCount) {
            val tabAt = this.tabMedical.getTabAt(i)
            // Inflated with attachToRoot false so the view can be handed to the tab as its
            // customView instead of being added to the TabLayout directly.
            val view = LayoutInflater.from(this).inflate(R.layout.tab_layout_view, this.tabMedical, false)
            view.findViewById<TextView>(R.id.tab_title).text = tabAt?.text
            tabAt?.customView = view
        }
        this.tabMedical.tabMode = TabLayout.MODE_FIXED
        this.tabMedical.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                this@RepeatMedicationActivity.setCurrentTabFragment(tab.position)
            }

        })

        // Shows and adds the active-tab fragment, because the initial selection above happened
        // before the listener existed.
        this@RepeatMedicationActivity.setCurrentTabFragment(0)

        isTabInitiated = true
    }

    /**
     * On the first visit to a position the fragments are shown or hidden, then the fragment is
     * added; on later visits only show and hide run. Example: first tap on the past tab finds 1
     * missing from fragmentList, shows index 1, hides index 0, records 1, then adds the past
     * fragment.
     */
    private fun setCurrentTabFragment(tabPosition: Int) {
        mCurrentTabPosition = tabPosition
        if (fragmentList.contains(tabPosition)) {
            showHide(tabPosition)
        } else {
            showHide(tabPosition)
            fragmentList.add(tabPosition)
            when (tabPosition) {
                0 -> addFragment(mMedicationFragments[0], R.id.frame_container_repeat_medication)
                1 -> addFragment(mMedicationFragments[1], R.id.frame_container_repeat_medication)
            }
        }
    }

    private fun showHide(tabPosition: Int) {
        // The range covers exactly the two fragments; each show or hide is committed in its own
        // transaction, and commitAllowingStateLoss avoids an exception if state was already saved.
        for (i in 0..1) {
            if (i == (tabPosition)) {
                this@RepeatMedicationActivity.supportFragmentManager.beginTransaction().run {
                    show(mMedicationFragments[i])
                    commitAllowingStateLoss()
                }
            } else {
                this@RepeatMedicationActivity.supportFragmentManager.beginTransaction().run {
                    hide(mMedicationFragments[i])
                    commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Adds the fragment to the given container through a transaction committed with
     * commitAllowingStateLoss.
     */
    fun addFragment(fragment: Fragment, layout: Int) {
        supportFragmentManager.beginTransaction().apply {
            add(layout, fragment)
            commitAllowingStateLoss()
        }
    }

}
