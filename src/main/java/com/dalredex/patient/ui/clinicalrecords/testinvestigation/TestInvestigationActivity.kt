/*
 * Shows the user's investigations as a paged RecyclerView list, driven by
 * TestInvestigationPresenter, which calls back through its View interface. onCreate injects
 * dependencies, binds the presenter to this view and asks for the first page. Each
 * populateInvestigations call appends a page and re-subscribes a scroll listener that asks for the
 * next page near the end of the list. showProgress and hideProgress set the shared isLoading flag,
 * which blocks scroll requests, and add or remove a null footer row. Returning from the add screen
 * with isRefresh true clears the list, resets presenter.nextPage to "1" and reloads; empty,
 * offline, server-error and expired-token cases switch panels or leave the screen.
 */
package com.dalredex.patient.ui.clinicalrecords.testinvestigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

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
import com.dalredex.patient.ui.clinicalrecords.model.Investigation
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_test_investigation.*

import javax.inject.Inject

class TestInvestigationActivity : BaseActivity(), TestInvestigationPresenter.View {

  @Inject lateinit var presenter: TestInvestigationPresenter

  companion object {
    /**
     * Request code used by both add buttons; onActivityResult only reloads for this code.
     */
    const val REFRESH_INVESTIGATION = 151
    /**
     * Extra key read from the add screen's result intent; true triggers a full reload from page
     * one.
     */
    const val isRefresh = "isRefresh"

    fun newIntent(context: Context): Intent {
      val intent = Intent(context, TestInvestigationActivity::class.java)
      intent.putExtra("KEY_BACK_ENABLE", true)
      return intent
    }
  }

  lateinit private var mAdapter: TestInvestigationAdapter
  /**
   * True from showProgress until hideProgress; it blocks scroll-triggered requests and cancels a
   * footer insert that has not run yet.
   */
  private var isLoading: Boolean = false
  /**
   * Holds the current scroll listener so each new page replaces it instead of stacking another
   * listener.
   */
  private var scrollSubscription: Disposable? = null

  private var isInternetConnected = true
  /**
   * Set on the first delivered page; the retry button refetches only while it is still false.
   */
  private var isInvestigationCalled = false
  private var mAnalytics: Analytics? = null

  /**
   * Only records the flag here; the retry button reads it later.
   */
  override fun handleInternetAccess(isInternetConnected: Boolean) {
    this.isInternetConnected = isInternetConnected
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    (application as AppApplication).component.inject(this)
    presenter.injectView(this)
    mAnalytics = Analytics(this)
    tvTitle.visibility = View.GONE
    toolbar.backgroundTintList = resources.getColorStateList(R.color.bg_light_grey)

    initInvestigation()

    setCustomClickListener(btnEmptyAddContent, presenter.disposables, {
      startActivityForResult(AddTestInvestigationActivity.newIntent(this), REFRESH_INVESTIGATION)
    })

    setCustomClickListener(ivAddInvestigation, presenter.disposables, {
      startActivityForResult(AddTestInvestigationActivity.newIntent(this), REFRESH_INVESTIGATION)
    })

    // Online: show the list panel, plus the empty state if there are no rows. Offline after data
    // has loaded: show the offline panel again. Example: offline at launch with nothing loaded, so
    // the flag is false and getInvestigations runs either way.
    setCustomClickListener(btnRetry, presenter.disposables, {
      if (isInternetConnected) {
        setTestInvestigationView(true)
        // A pending null footer row counts toward this size.
        if (mAdapter.mList.size==0) displayEmptyDataError(true)
      } else if (isInvestigationCalled) {
        internetNotAvailable()
      }
      if (!isInvestigationCalled) {
        presenter.getInvestigations()
      }
    })
  }

  private fun initInvestigation() {
    // The list starts empty; pages are appended to it in place.
    mAdapter = TestInvestigationAdapter(ArrayList())
    rvInvestigationData.layoutManager = LinearLayoutManager(this)
    rvInvestigationData.adapter = mAdapter
    presenter.getInvestigations()
  }

  override fun onResume() {
    super.onResume()
    mAnalytics?.captureCurrentScreen(this, "My Investigation", TestInvestigationActivity::class.java.simpleName)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases the presenter's disposables, including the click and scroll subscriptions added to
    // them here.
    presenter.safeDispose()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // A null result intent, as when the add screen closes without setting one, leaves the list
    // untouched.
    if (requestCode == REFRESH_INVESTIGATION && data != null) {
      if(data!!.getBooleanExtra(isRefresh, false))
      {
        mAdapter.mList.clear()
        mAdapter.notifyDataSetChanged()
        llEmptyView.gone()
        // Resets paging so the next request fetches the first page into the cleared list.
        presenter.nextPage = "1"
        presenter.getInvestigations()
      }
    }
  }

  override fun showLockScreen() {

  }

  override fun showInvestigationView() {
    setTestInvestigationView(true)
  }

  /**
   * true shows the list panel and add icon and hides the offline panel; false reverses all three.
   */
  private fun setTestInvestigationView(isShow: Boolean) {
    llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE
    ivAddInvestigation.visibility = if (isShow) View.VISIBLE else View.GONE
    rlInvest.visibility = if (isShow) View.VISIBLE else View.GONE
  }

  override fun showProgress() {
    isLoading = true

    if (progress != null) {
      progress.visible()
    }

    // A null item acts as the loading footer row
    rvInvestigationData.post {
      // Added inside post, and skipped when hideProgress has already run before the post executes.
      if (!isLoading) return@post
      mAdapter.mList.add(null)
      mAdapter.notifyItemInserted(mAdapter.mList.size - 1)
    }
  }

  override fun hideProgress() {
    isLoading = false

    if (progress != null) {
      progress.gone()
    }

    // remove(null) drops only the first null. The index is the new size: 5 rows plus footer make
    // 6, so after removal size 5 is the footer's old position.
    mAdapter.mList.remove(null)
    mAdapter.notifyItemRemoved(mAdapter.mList.size)
  }

  /**
   * true hides the list, its panels and the add icon, and fills the empty panel with the
   * no-investigation texts and add button; false reverses those visibilities.
   */
  override fun displayEmptyDataError(isShow: Boolean) {
    rvInvestigationData.visibility = if (isShow) View.GONE else View.VISIBLE
    rlInvest.visibility = if (isShow) View.GONE else View.VISIBLE
    llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE
    llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
    if (isShow) {
      ivAddInvestigation.gone()
      ivEmptyErrorIcon.visible()
      tvEmptyErrorTitle.visible()
      tvEmptyErrorDesc.visible()
      btnEmptyAddContent.visible()

      btnEmptyAddContent.text = string_(this, R.string.text_add_investigation)
      ivEmptyErrorIcon.setImageResource(R.drawable.ic_icnoinvestigation)
      tvEmptyErrorTitle.text = string_(this, R.string.text_no_investigation)
      tvEmptyErrorDesc.text = string_(this, R.string.text_no_investigation_desc)
    } else {
      ivAddInvestigation.visible()
    }
  }

  override val context: Context get() = this

  override fun internetNotAvailable() {
    setTestInvestigationView(false)
    rlTestInvestigation.setSnackBar(string_(this, R.string.error_network))
  }

  override fun showLoadingIndicator(isShow: Boolean) {
    if (progress != null) {
      progress.visibility = if (isShow) View.VISIBLE else View.GONE
    }
  }

  override fun displayMessage(message: String?) {
    if (message != null) {
      rlTestInvestigation.setSnackBar(message)
    }
  }

  override fun populateInvestigations(investigations: ArrayList<Investigation>) {
    rlInvest.visible()
    rvInvestigationData.visible()
    isInvestigationCalled = true
    ivAddInvestigation.visible()

    // Example: 10 rows held and a page of 10 arrives, so positions 10 to 19 are announced as
    // inserted.
    val positionStart = mAdapter.mList.size
    mAdapter.mList.addAll(investigations)
    mAdapter.notifyItemRangeInserted(positionStart, investigations.size)

    // Load the next page when the user scrolls within 3 items of the end
    scrollSubscription?.dispose()
    val disposable = RxRecyclerView.scrollEvents(rvInvestigationData).subscribe {
      // With no layout manager the count is 0, which blocks any request below.
      val totalItemCount = rvInvestigationData.layoutManager?.itemCount ?: 0
      val lastVisibleItemPostion = (rvInvestigationData.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
      // Example: 20 items with the last visible at 17 gives 20 <= 20, so the next page is
      // requested unless a load is running.
      if (totalItemCount > 0 && (totalItemCount <= lastVisibleItemPostion + 3) && !isLoading) {
        presenter.getInvestigations()
      }
    }
    scrollSubscription = disposable
    // Also registered with the presenter so onDestroy disposes it.
    presenter.disposables.add(disposable)
  }

  override fun internalServer() {
    rlTestInvestigation.setSnackBar(string_(this, R.string.error_internal_server))
  }

  /**
   * Toasts the message, opens the security check and finishes this screen so Back does not return
   * to it.
   */
  override fun tokenExpired(message: String) {
    charToast(this, message)
    startActivity(SecurityCheckActivity.newIntent(this))
    finish()
  }

  override fun getLayoutResId(): Int {
    return R.layout.activity_test_investigation
  }
}
