/*
 * Shows a patient's allergy history as two tabs, active and past, driven by an injected presenter.
 * onCreate binds the presenter and starts the fetch. The presenter answers through the View
 * methods: populateAllergyHistory fills the two lists held here and builds the tabs, while the
 * empty, offline and error callbacks switch which panels are visible. Each tab's fragment is added
 * to one shared container the first time its tab is selected, and is only shown or hidden after
 * that. Returning from the add screen with the refresh flag set, or pressing retry, removes the
 * fragments, tabs and lists before fetching again.
 */
package com.dalredex.patient.ui.clinicalrecords.allergyhistory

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
import com.dalredex.patient.ui.clinicalrecords.model.AllergyHistory
import com.dalredex.patient.ui.clinicalrecords.model.AllergyHistoryResponse
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.google.android.material.tabs.TabLayout
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_allergy_history.*

class AllergyHistoryActivity : BaseActivity(), AllergyHistoryPresenter.View {

    // Set by the component injection in onCreate; it must be in place before injectView or any
    // click listener uses presenter.disposables.
    @Inject
    lateinit var presenter: AllergyHistoryPresenter
    private var mTabAllergy: TabLayout? = null
    // Last connectivity state reported through handleInternetAccess.
    private var internetConnected: Boolean = true
    // Index of the tab selected last: 0 is active, 1 is past.
    private var mCurrentTabPosition = 0
    // After setupTabs this holds exactly two fragments. Index 0 pairs with the first tab and index
    // 1 with the second, and setCurrentTabFragment and showHide rely on that order.
    private val mAllergyFragments = ArrayList<Fragment>()
    // Tab positions whose fragment has already been added to the container, so that no fragment is
    // added twice.
    private var mIntentFragmentCall: ArrayList<Int> = ArrayList()
    private var mAnalytics: Analytics? = null

    // Both lists are filled by populateAllergyHistory with addAll and emptied only by
    // clearTabsAndGetAllergyData. A second populate without a clear in between would duplicate
    // every entry.
    private var currentAllergy: ArrayList<AllergyHistory> = ArrayList()
    private var pastAllergy: ArrayList<AllergyHistory> = ArrayList()

    companion object {
        const val isRefresh = "isRefresh"
        // Request code for the add screen; onActivityResult matches on it to decide whether to
        // reload.
        const val REFRESH_ALLERGIES = 666
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, AllergyHistoryActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        internetConnected = isInternetConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab fragments are added again, so restored ones are dropped first.
        removeRestoredFragments<AllergyHistoryFragment>(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // The view is bound before initAllergy starts the fetch, so every callback the presenter
        // makes reaches this activity.
        presenter.injectView(this)
        mAnalytics = Analytics(this)
        initAllergy()
        toolbar.backgroundTintList =
            resources.getColorStateList(R.color.bg_light_grey)
        tvTitle.visibility = View.GONE
        // The toolbar icon and the empty-state button open the same add screen with the same
        // request code, so both paths end in onActivityResult.
        setCustomClickListener(ivAddNewAllergy, presenter.disposables) {
            startActivityForResult(AddAllergyActivity.newIntent(this, false), REFRESH_ALLERGIES)
        }
        setCustomClickListener(btnEmptyAddContent, presenter.disposables) {
            startActivityForResult(AddAllergyActivity.newIntent(this, false), REFRESH_ALLERGIES)
        }
        setCustomClickListener(btnRetry, presenter.disposables) {
            clearTabsAndGetAllergyData()
        }
    }

    private fun initAllergy() {
        presenter.getUserAllergies()
    }

    override fun onResume() {
        super.onResume()
        mAnalytics?.captureCurrentScreen(this,"My Allergy History", AllergyHistoryActivity::class.java.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REFRESH_ALLERGIES -> {
                // Only a result intent carrying isRefresh set to true triggers a reload. The
                // result code is ignored, and a return with no data leaves the screen as it is.
                if (data != null && data.getBooleanExtra(isRefresh, false))
                    clearTabsAndGetAllergyData()
            }
        }
    }

    // Everything is torn down before the new fetch so the next populateAllergyHistory starts from
    // empty lists and new fragments. If mIntentFragmentCall kept position 0, setCurrentTabFragment
    // would only show the old entry and never add the new fragment.
    private fun clearTabsAndGetAllergyData() {
        for (i in mAllergyFragments.indices) {
            supportFragmentManager.beginTransaction().remove(mAllergyFragments[i]).commit()
        }
        mAllergyFragments.clear()
        mIntentFragmentCall.clear()
        mTabAllergy?.removeAllTabs()
        currentAllergy.clear()
        pastAllergy.clear()
        presenter.getUserAllergies()
    }

    override fun showAllergyHistory() {
        setAllergyHistoryView(true)
    }

    // true shows the content and the add icon and hides the offline view; false does the reverse.
    private fun setAllergyHistoryView(isVisible: Boolean) {
        llInternetView.visibility = if (isVisible) View.GONE else View.VISIBLE
        rlContentBg.visibility = if (isVisible) View.VISIBLE else View.GONE
        ivAddNewAllergy.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override val context: Context get() = this

    override fun internetNotAvailable() {
        setAllergyHistoryView(false)
        setSnackBar(rlAllergyHistory, string_(R.string.error_network))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showLockScreen() {
    }

    override fun displayMessage(message: String) {
        setSnackBar(rlAllergyHistory, message)
    }

    override fun populateAllergyHistory(allergyList: AllergyHistoryResponse) {
        visible(ivAddNewAllergy)
        // A null or empty group is skipped, so its list stays empty, but both tabs are still
        // built.
        if(!allergyList.currentAllergy.isNullOrEmpty()) {
            currentAllergy.addAll(allergyList.currentAllergy)
        }
        if(!allergyList.pastAllergy.isNullOrEmpty())
            pastAllergy.addAll(allergyList.pastAllergy)
        setupTabs()
    }

    override fun populateEmptyAllergy(isShow: Boolean) {
        // When isShow is true, the empty-state panel with its add button replaces the content
        // area; false restores the content and the toolbar add icon.
        rlContentBg.visibility = if (isShow) View.GONE else View.VISIBLE
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow) {
            gone(ivAddNewAllergy)
            visible(ivEmptyErrorIcon)
            visible(tvEmptyErrorTitle)
            visible(tvEmptyErrorDesc)
            visible(btnEmptyAddContent)
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_icnoallergy)
            tvEmptyErrorTitle.text = string_(R.string.text_no_allergy)
            tvEmptyErrorDesc.text = getString(R.string.text_desc_allergy_history)
            btnEmptyAddContent.text = string_(R.string.add_allergy)
        } else {
            visible(ivAddNewAllergy)
            gone(ivEmptyErrorIcon)
            gone(tvEmptyErrorTitle)
            gone(tvEmptyErrorDesc)
            gone(btnEmptyAddContent)
        }
    }

    override fun internalServer() {
        setSnackBar(rlAllergyHistory, string_(R.string.error_internal_server))
    }

    private fun setupTabs() {
        mTabAllergy = findViewById(R.id.tab_layout_allergy)

        mAllergyFragments.add(AllergyHistoryFragment.newInstance(301))
        mAllergyFragments.add(AllergyHistoryFragment.newInstance(302))

        mTabAllergy?.let {
            mTabAllergy?.addTab(mTabAllergy!!.newTab().setText(string_(R.string.active_text)), true)
            mTabAllergy?.addTab(mTabAllergy!!.newTab().setText(string_(R.string.past_text)))
            mTabAllergy?.tabMode = TabLayout.MODE_FIXED
            mTabAllergy?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {}
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabSelected(tab: TabLayout.Tab) {
                    setCurrentTabFragment(tab.position)
                }
            })
            setCurrentTabFragment(0)
        }
    }

    // Example: after setup the list holds [0]. Selecting the past tab runs showHide(1), records 1
    // and adds fragment 1. Going back to the active tab finds 0 and only runs showHide.
    private fun setCurrentTabFragment(tabPosition: Int) {
        mCurrentTabPosition = tabPosition
        if (mIntentFragmentCall.contains(tabPosition)) {
            showHide(tabPosition)
        } else {
            showHide(tabPosition)
            mIntentFragmentCall.add(tabPosition)
            when (tabPosition) {
                0 -> {
                    addFragment(mAllergyFragments[0], R.id.frame_container_allergy)
                }
                1 -> {
                    addFragment(mAllergyFragments[1], R.id.frame_container_allergy)
                }
            }
        }
    }

    // The range is fixed at 0..1 to match the two fragments. Each show or hide is its own
    // transaction and uses commitAllowingStateLoss, so it does not throw when it runs after the
    // state has been saved.
    private fun showHide(tabPosition: Int) {
        for (i in 0..1) {
            if (i == tabPosition) {
                val ft = supportFragmentManager.beginTransaction()
                ft.show(mAllergyFragments[i])
                ft.commitAllowingStateLoss()
            } else {
                val ft = supportFragmentManager.beginTransaction()
                ft.hide(mAllergyFragments[i])
                ft.commitAllowingStateLoss()
            }
        }
    }

    // Returns the live list rather than a copy, so a later clearTabsAndGetAllergyData also empties
    // what a caller holds.
    fun getCurrentAllergies(): ArrayList<AllergyHistory> {
        return currentAllergy
    }

    fun getPastAllergies(): ArrayList<AllergyHistory> {
        return pastAllergy
    }

    // Adds the fragment to the given container with no tag and no back-stack entry, so the back
    // button does not undo it.
    fun addFragment(fragment: Fragment, layout: Int) {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(layout, fragment)
        ft.commitAllowingStateLoss()
    }

    override fun getLayoutResId(): Int = R.layout.activity_allergy_history

    // Shows the message, opens the security check screen, and finishes this activity so that back
    // does not return to it.
    override fun tokenExpired(message: String) {
        charToast(this, message)
        startActivity(SecurityCheckActivity.newIntent(this@AllergyHistoryActivity))
        finish()
    }
}
