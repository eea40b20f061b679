/*
 * Shows the patient's family-history entries in a paged list. A FamilyHistoryPresenter fetches the
 * data and calls back through the View interface to show progress, append a page, or switch to the
 * empty, offline or error state. onCreate must inject the presenter and attach this view before
 * initFamilyHistory starts the first fetch. Paging depends on the isLoading flag and on a null
 * placeholder row in the adapter list, which showProgress adds and hideProgress removes. A scroll
 * near the end asks for another page only while no load is running.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory

import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.AddFamilyHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.model.FamilyHistory
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_family_history.*
import javax.inject.Inject

class FamilyHistoryActivity : BaseActivity(), FamilyHistoryPresenter.View {

    @Inject
    lateinit var presenter: FamilyHistoryPresenter
    /**
     * Set by handleInternetAccess and read only by the retry button to choose between restoring
     * the list and showing the offline view.
     */
    private var isInternetConnected: Boolean = true
    private lateinit var mAdapter: FamilyHistoryAdapter
    /**
     * True between showProgress and hideProgress. It blocks scroll-triggered fetches and cancels a
     * pending placeholder insert.
     */
    private var isLoading: Boolean = false
    /**
     * Holds the current scroll listener so that the next call to populateFamilyHistory can dispose
     * it before adding a new one.
     */
    private var scrollSubscription: Disposable? = null
    /**
     * Becomes true once any page arrives. After that, retry no longer refetches and may show the
     * offline view.
     */
    private var isGetHistoryCalled = false
    private var mAnalytics: Analytics? = null

    companion object {
        fun newIntent(context: Context) = Intent(context, FamilyHistoryActivity::class.java).apply {
            putExtra("KEY_BACK_ENABLE", true)
        }

        /**
         * Request code used by both add buttons and matched in onActivityResult.
         */
        const val REFRESH_FAMILY_HISTORY = 666
        const val isRefresh = "isRefresh"
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        mAnalytics = Analytics(this)

        initFamilyHistory()

        tvTitle.gone()
        window.statusBarColor = Color.WHITE
        toolbar.backgroundTintList = resources.getColorStateList(R.color.white)

        ivAddFamilyHistory.setCustomClickListener(presenter.disposables) {
            startActivityForResult(
                AddFamilyHistoryActivity.newIntent(this),
                REFRESH_FAMILY_HISTORY
            )
        }

        btnEmptyAddContent.setCustomClickListener(presenter.disposables) {
            startActivityForResult(
                AddFamilyHistoryActivity.newIntent(this),
                REFRESH_FAMILY_HISTORY
            )
        }

        // With a connection, retry restores the list, or shows the empty state if nothing was
        // loaded. Offline, it shows the offline view only after an earlier page had loaded. It
        // fetches again only while no page has arrived.
        btnRetry.setCustomClickListener(presenter.disposables) {
            if (isInternetConnected) {
                setFamilyHistoryView(true)
                if (mAdapter.mList.size == 0)
                    displayEmptyDataError(true)
            } else {
                if (isGetHistoryCalled)
                    internetNotAvailable()
            }
            if (!isGetHistoryCalled)
                presenter.getFamilyHistory()
        }
    }

    private fun initFamilyHistory() {
        mAdapter = FamilyHistoryAdapter(arrayListOf())
        rvFamilyHistory.layoutManager = LinearLayoutManager(this)
        rvFamilyHistory.adapter = mAdapter
        presenter.getFamilyHistory()
    }

    override fun showLockScreen() {}

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    override fun onResume() {
        super.onResume()
        mAnalytics?.captureCurrentScreen(
            this, "My Family History",
            FamilyHistoryActivity::class.java.simpleName
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent, or a missing or false isRefresh extra, leaves the list as it is.
        if (requestCode == REFRESH_FAMILY_HISTORY && data != null) {
            if (data.getBooleanExtra(isRefresh, false)) {
                // The list is cleared and nextPage reset to "1" before fetching, so page one
                // replaces the old entries instead of being appended after them.
                mAdapter.mList.clear()
                mAdapter.notifyDataSetChanged()
                llEmptyView.gone()
                presenter.nextPage = "1"
                presenter.getFamilyHistory()
            }
        }
    }


    override fun showFamilyHistoryView() {
        setFamilyHistoryView(true)

    }

    override fun internalServer() {
        setSnackBar(rlFamilyHistory, string_(this, R.string.error_internal_server))
    }

    private fun setFamilyHistoryView(isShow: Boolean) {
        rlContentBg.visibility = if (isShow) View.VISIBLE else View.GONE
        ivAddFamilyHistory.visibility = if (isShow) View.VISIBLE else View.GONE
        rvFamilyHistory.visibility = if (isShow) View.VISIBLE else View.GONE
        // The offline panel is always the inverse of the content views.
        llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override val context: Context get() = this

    override fun internetNotAvailable() {
        setFamilyHistoryView(false)
        setSnackBar(rlFamilyHistory, string_(this, R.string.error_network))

    }

    override fun showProgress() {
        isLoading = true
        progress?.apply {
            visible()
        }
        // The insert runs on a later post, so it checks isLoading again. If hideProgress already
        // ran, no stray placeholder is left behind.
        rvFamilyHistory.post {
            if (!isLoading) return@post
            // The null entry is the loading row that hideProgress later removes.
            mAdapter.mList.add(null)
            mAdapter.notifyItemInserted(mAdapter.mList.size - 1)
        }
    }

    override fun hideProgress() {
        isLoading = false
        progress?.apply {
            gone()
        }
        // remove(null) drops the first null. The new size then equals the old index of a trailing
        // placeholder: for example, 10 items plus the placeholder gives 11, and after removal the
        // size is 10, which is the removed position.
        mAdapter.mList.remove(null)
        mAdapter.notifyItemRemoved(mAdapter.mList.size)
    }

    override fun displayMessage(message: String?) {
        message?.let { setSnackBar(rlFamilyHistory, it) }
    }

    /**
     * true hides the list and the add icon and fills the empty panel with the family-history
     * texts. false restores both views and hides the empty panel.
     */
    override fun displayEmptyDataError(isShow: Boolean) {
        rvFamilyHistory.visibility = if (isShow) View.GONE else {
            View.VISIBLE
        }
        rlContentBg.visibility = if (isShow) View.GONE else {
            View.VISIBLE
        }
        llEmptyView.visibility = if (isShow) View.VISIBLE else {
            View.GONE
        }
        if (isShow) {
            ivAddFamilyHistory.gone()
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            btnEmptyAddContent.visible()
            btnEmptyAddContent.text = string_(this, R.string.add_family_history)
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_icnofamilyadded)
            tvEmptyErrorTitle.text = string_(this, R.string.text_no_family_history)
            tvEmptyErrorDesc.text = string_(this, R.string.text_no_family_history_desc)
        } else
            ivAddFamilyHistory.visible()
    }

    override fun populateFamilyHistory(familyHistories: ArrayList<FamilyHistory>) {
        isGetHistoryCalled = true
        rlContentBg.visible()
        mAdapter.mList.addAll(familyHistories)
        // The start index is the size after adding minus the page length. For example, 10 existing
        // plus 5 new gives a size of 15, so the inserted range starts at 10 with a count of 5.
        mAdapter.notifyItemRangeInserted(mAdapter.mList.size - familyHistories.size, familyHistories.size)
        // Loads the next page once the list is scrolled within three items of its end
        scrollSubscription?.dispose()
        presenter.disposables.add(RxRecyclerView.scrollEvents(rvFamilyHistory).subscribe {
            val totalItemCount = rvFamilyHistory.layoutManager?.itemCount ?: 0
            val lastVisibleItem =
                (rvFamilyHistory.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

            if (totalItemCount > 0) {
                // For example, with 20 items and the last visible position at 17, 20 <= 20
                // triggers a fetch. At position 16 it does not.
                if (totalItemCount <= lastVisibleItem + 3) {
                    if (!isLoading)
                        presenter.getFamilyHistory()
                }
            }
        }.also { scrollSubscription = it })
    }

    /**
     * The user is sent to the security check, and this screen finishes so Back cannot return to
     * the list with an expired token.
     */
    override fun tokenExpired(message: String) {
        charToast(this, message)
        startActivity(SecurityCheckActivity.newIntent(this))
        finish()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_family_history
    }

}
