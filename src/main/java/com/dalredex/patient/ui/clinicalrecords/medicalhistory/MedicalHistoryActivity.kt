/*
 * Shows the patient's medical conditions in two tabs, active and past, each backed by a
 * MedicalHistoryFragment. onCreate wires up the presenter and asks it for the history. The
 * presenter reports back through the View callbacks, and populateMedicalHistory stores both lists
 * and only then builds the tabs, so fragments and tabs exist only after a successful load. The
 * first time a tab is picked, its fragment is added to the shared container; after that it is only
 * shown while the other is hidden. Adding a condition or pressing retry tears down tabs, fragments
 * and lists and runs the whole load again.
 */
package com.dalredex.patient.ui.clinicalrecords.medicalhistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.model.MedicalCondition
import com.dalredex.patient.ui.clinicalrecords.model.MedicalConditionActivePast
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_medical_history.*

import javax.inject.Inject

class MedicalHistoryActivity : BaseActivity(), MedicalHistoryPresenter.View {

    companion object {

        const val isRefresh = "isRefresh"

        /**
         * Builds the launch intent; the KEY_BACK_ENABLE extra is always set to true here.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, MedicalHistoryActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }

        /**
         * Request code shared by both add buttons so onActivityResult can recognise returns from
         * AddMedicalConditionActivity.
         */
        const val REFRESH_MEDICAL_HISTORY = 555
    }

    @Inject lateinit var presenter: MedicalHistoryPresenter
    private var mAnalytics: Analytics? = null
    private var mCurrentTabPosition: Int = 0
    private var isInternetConnected = true

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
    }

    /**
     * Holds the two tab fragments in tab order: index 0 is active and index 1 is past. showHide
     * and setCurrentTabFragment index into it directly, so it must hold exactly two entries before
     * any tab is selected.
     */
    private val mMedicalFragments = ArrayList<Fragment>()
    /**
     * Tab positions whose fragment has already been added to the container, so a later selection
     * only shows it instead of adding it again.
     */
    private val fragmentList = ArrayList<Int>()
    private val activeMedication = ArrayList<MedicalCondition>()
    private val pastMedication = ArrayList<MedicalCondition>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab fragments are added again, so restored ones are dropped first.
        removeRestoredFragments<MedicalHistoryFragment>(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        mAnalytics = Analytics(this)
        toolbar.backgroundTintList = resources.getColorStateList(R.color.bg_light_grey)
        initMedicalHistory()
        // The add button stays hidden until a load outcome decides which view to show.
        ivAddNewMedicalCondition.gone()
        tvTitle.visibility = View.GONE
        ivAddNewMedicalCondition.setCustomClickListener(presenter.disposables) {
            startActivityForResult(AddMedicalConditionActivity.newIntent(this, false, false, false), REFRESH_MEDICAL_HISTORY)
        }
        btnEmptyAddContent.setCustomClickListener(presenter.disposables) {
            startActivityForResult(AddMedicalConditionActivity.newIntent(this, false, false, false), REFRESH_MEDICAL_HISTORY)
        }
        btnRetry.setOnClickListener {
            clearTabAndGetMedicalHistory()
        }
    }

    private fun initMedicalHistory() {
        presenter.getMedicalHistory()
    }

    /**
     * On true the empty view gets its icon, texts and add button and the content and tabs are
     * hidden; on false those empty-state views are hidden and the toolbar add button comes back.
     */
    override fun displayEmptyDataError(isShow: Boolean) {
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        rlContentBg.visibility = if (isShow) View.GONE else View.VISIBLE
        tabMedical?.visibility = if (isShow) View.GONE else View.VISIBLE
        if (isShow) {
            ivAddNewMedicalCondition.gone()
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            btnEmptyAddContent.visible()
            btnEmptyAddContent.text = string_(R.string.add_medical_history)
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_icnomedicationhistory)
            tvEmptyErrorTitle.text = string_(R.string.text_no_medical_history)
            tvEmptyErrorDesc.text = string_(R.string.text_no_medical_history_desc)

        } else {
            ivAddNewMedicalCondition.visible()
            ivEmptyErrorIcon.gone()
            tvEmptyErrorTitle.gone()
            tvEmptyErrorDesc.gone()
            btnEmptyAddContent.gone()
        }
    }

    /**
     * true shows the content, tabs and add button and hides the no-internet view; false does the
     * reverse.
     */
    private fun setMedicalHistoryView(isVisible: Boolean) {
        llInternetView.visibility = if (isVisible) View.GONE else View.VISIBLE
        rlContentBg.visibility = if (isVisible) View.VISIBLE else View.GONE
        tabMedical?.visibility = if (isVisible) View.VISIBLE else View.GONE
        ivAddNewMedicalCondition.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showMedicalHistoryView() {
        setMedicalHistoryView(true)
    }

    override fun showLockScreen() {
        //not any affect
    }

    override fun onResume() {
        super.onResume()
        mAnalytics?.captureCurrentScreen(this, "My Medical History",
                MedicalHistoryActivity::class.java.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    /**
     * Refreshes only when the returned intent carries isRefresh set to true; the result code is
     * not checked, and a null intent leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REFRESH_MEDICAL_HISTORY) {
            if (data != null && data.getBooleanExtra(isRefresh, false)) {
                clearTabAndGetMedicalHistory()
            }
        }
    }

    /**
     * Resets every piece of tab state before reloading. The old fragments are removed from the
     * manager, and fragmentList is cleared so the newly created fragments get added rather than
     * merely shown. Without clearing the condition lists, populateMedicalHistory would append the
     * same conditions a second time.
     */
    private fun clearTabAndGetMedicalHistory() {
        (0 until mMedicalFragments.size).forEach { supportFragmentManager.beginTransaction().remove(mMedicalFragments[it]).commit() }
        mMedicalFragments.clear()
        fragmentList.clear()
        tabMedical?.removeAllTabs()
        activeMedication.clear()
        pastMedication.clear()
        presenter.getMedicalHistory()
    }

    /**
     * Creates the active fragment with argument 301 and the past one with 302, then adds the two
     * tabs with the first one selected.
     */
    private fun setupTabs() {
        toolbar.backgroundTintList = resources.getColorStateList(R.color.bg_light_grey)
        mMedicalFragments.add(MedicalHistoryFragment.newInstance(301))
        mMedicalFragments.add(MedicalHistoryFragment.newInstance(302))
        tabMedical.apply {
            addTab(tabMedical.newTab().setText(string_(R.string.active_text)), true)
            addTab(tabMedical.newTab().setText(string_(R.string.past_text)))
            tabMode = TabLayout.MODE_FIXED
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    setCurrentTabFragment(tab.position)
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }
            })
        }
        // The first tab was selected before the listener was attached, so its fragment is shown
        // here directly.
        setCurrentTabFragment(0)
    }

    override val context: Context get() = this

    override fun internetNotAvailable() {
        setMedicalHistoryView(false)
        rlMedicalHistory setSnackBar string_(R.string.error_network)
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        rlMedicalHistory.setSnackBar(message)
    }

    /**
     * Appends both lists and then builds the tabs; when reloading, clearTabAndGetMedicalHistory
     * must already have emptied the lists and fragments.
     */
    override fun populateMedicalHistory(medicalConditions: MedicalConditionActivePast) {
        ivAddNewMedicalCondition.visible()
        this.activeMedication.addAll(medicalConditions.activeMedical)
        this.pastMedication.addAll(medicalConditions.pastMedical)
        setupTabs()
    }

    /**
     * Shows the message, sends the user to SecurityCheckActivity and closes this screen.
     */
    override fun tokenExpired(message: String) {
        charToast(message)
        startActivity(SecurityCheckActivity.newIntent(this))
        finish()
    }

    override fun internalServer() {
        rlMedicalHistory setSnackBar string_(R.string.error_internal_server)
    }

    /**
     * For example, picking the past tab for the first time shows index 1, hides index 0, records
     * position 1 and adds mMedicalFragments[1] to the container; picking it again only runs
     * showHide. Positions other than 0 or 1 are recorded but add nothing.
     */
    private fun setCurrentTabFragment(tabPosition: Int) {
        this.mCurrentTabPosition = tabPosition
        if (fragmentList.contains(tabPosition)) {
            showHide(tabPosition)
        } else {
            showHide(tabPosition)
            fragmentList.add(tabPosition)
            when (tabPosition) {
                0 -> {
                    addFragment(mMedicalFragments[0], R.id.frame_container_medical_history)
                }
                1 -> {
                    addFragment(mMedicalFragments[1], R.id.frame_container_medical_history)
                }
            }
        }
    }

    /**
     * Runs one transaction per fragment, showing the one at tabPosition and hiding the other;
     * commitAllowingStateLoss lets this run even after the activity state has been saved.
     */
    private fun showHide(tabPosition: Int) {
        (0..1).forEach {
            if (it == tabPosition) {
                supportFragmentManager.beginTransaction().apply {
                    show(mMedicalFragments[it])
                    commitAllowingStateLoss()
                }
            } else {
                supportFragmentManager.beginTransaction().apply {
                    hide(mMedicalFragments[it])
                    commitAllowingStateLoss()
                }
            }

        }
    }

    /**
     * Returns the live list itself, not a copy, so callers see later clears and additions.
     */
    fun getActiveMedication() = activeMedication

    fun getPastMedication() = pastMedication


    /**
     * Adds the fragment to the given container in its own transaction, also committed with state
     * loss allowed.
     */
    fun addFragment(
            fragment: androidx.fragment.app.Fragment,
            layout: Int
    ) {
        supportFragmentManager.beginTransaction().apply {
            add(layout, fragment)
            commitAllowingStateLoss()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_medical_history

}
