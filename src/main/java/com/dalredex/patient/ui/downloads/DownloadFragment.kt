/*
 * Shows a scrolling list of downloadable documents for one tab type, with an empty panel and a
 * no-internet panel as alternatives to the list card. newInstance stores the tab type, onCreate
 * reads it back, and onViewCreated injects the presenter, attaches this view, builds the adapter
 * and asks for the first page. The View callbacks below append pages, add or remove a loading row
 * and switch which panel is visible. isLoading, isDownloadDocCalled and isInternetConnected are
 * shared between these callbacks, the scroll listener and the retry button. Tapping an item opens
 * DownloadPreviewActivity with a title chosen from the file type.
 */
package com.dalredex.patient.ui.downloads

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.getFragmentView
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setVertical
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.downloads.model.DownloadModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_download.*
import kotlinx.android.synthetic.main.fragment_download.view.*
import javax.inject.Inject

class DownloadFragment : Fragment(), DownloadPresenter.View {

    companion object {

        /**
         * Argument key for the tab type
         */
        const val KEY_TYPE = "TabType"

        /**
         * Download doc types
         */
        const val DOWNLOAD_TYPE_PRESCRIPTION = "prescription"
        const val DOWNLOAD_TYPE_SICK_NOTE = "fit_note"
        const val DOWNLOAD_TYPE_REFERRAL_NOTE = "referral_letter"
        /**
         * Membership, test results and fit-to-fly have no branch of their own in this class, so
         * they get the default preview title and the generic empty panel.
         */
        const val DOWNLOAD_TYPE_MEMBERSHIP = "membership"
        const val DOWNLOAD_TYPE_INVOICE = "invoice"
        const val DOWNLOAD_TYPE_TEST_RESULTS = "test_results"
        const val DOWNLOAD_TYPE_FIT_TO_FLY = "fit_to_fly_certificate"

        /**
         * The tab type goes into the arguments bundle rather than a field, so onCreate can read it
         * back after the framework recreates the fragment.
         */
        fun newInstance(tabType: String): DownloadFragment {
            val args = Bundle()
            args.putString(KEY_TYPE, tabType)
            val fragment = DownloadFragment()
            fragment.arguments = args
            return fragment
        }
    }

    @Inject
    lateinit var mPresenter: DownloadPresenter

    private lateinit var mAdapter: DownloadAdapter

    /**
     * Becomes null if the arguments lack KEY_TYPE; it keeps "" only when there are no arguments at
     * all.
     */
    private var mTabType: String? = ""
    /**
     * True from showProgress until hideProgress; while it is true, the scroll listener requests no
     * further page.
     */
    private var isLoading = false
    /**
     * Set by the first populateDownloadData and never cleared; retry refetches only while it is
     * false.
     */
    private var isDownloadDocCalled = false
    private var isInternetConnected = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mTabType = it.getString(KEY_TYPE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        getFragmentView(inflater, R.layout.fragment_download)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity?.application as AppApplication).component.inject(this)
        mPresenter.injectView(this)

        // The adapter must exist before the first fetch, since populateDownloadData appends to its
        // mList.
        initAdapter()

        mPresenter.getDownloadFiles(mTabType)

        /**
         * handle internet error view retry button
         */
        requireView().btnRetry.setOnClickListener {

            // If connected, the list card comes back, or the empty panel if nothing is loaded. If
            // offline with data already loaded, only the error is shown. If no page has arrived
            // yet, the list is cleared and the first page is requested again, whatever the
            // connection state.
            if (isInternetConnected) {
                showDownloadView(true)
                if (mAdapter.mList.size == 0) {
                    emptyDownloadData(true)
                }
            } else {
                if (isDownloadDocCalled) {
                    noInternetConnection()
                }
            }

            if (!isDownloadDocCalled) {
                mAdapter.mList.clear()
                mPresenter.getDownloadFiles(mTabType)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter.safeDispose()
    }

    /**
     * Handle internet access changes
     */
    fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        // Only loss of connection changes the views; when the connection returns, nothing changes
        // until retry is pressed.
        if (!isInternetConnected) {
            showDownloadView(false)
        }
    }

    /**
     * Method to initialize the downloads adapter
     */
    private fun initAdapter() {
        // The click handler serialises the whole model with Gson so it can travel in the intent,
        // and passes the file URL separately.
        mAdapter = DownloadAdapter(arrayListOf()) { downloadModel ->
            activity?.let {
                val downloadTitle = when (downloadModel.fileType) {
                    DOWNLOAD_TYPE_REFERRAL_NOTE -> string_(it, R.string.text_download_referral_note)
                    DOWNLOAD_TYPE_SICK_NOTE -> string_(it, R.string.text_download_sick_note)
                    DOWNLOAD_TYPE_PRESCRIPTION -> string_(it, R.string.text_download_prescription)
                    // Invoices use the "other" title string, not an invoice-specific one.
                    DOWNLOAD_TYPE_INVOICE -> string_(it, R.string.text_download_other)
                    else -> string_(it, R.string.text_title_download_preview)
                }
                val downloadJson = Gson().toJson(downloadModel)
                startActivity(DownloadPreviewActivity.newIntentForDownload(it, downloadTitle, downloadJson, downloadModel.fileUrl))
            }
        }

        rvDownloads.setVertical()
        rvDownloads.adapter = mAdapter
    }

    /**
     * Returns the hosting activity, so it is null once the fragment is detached.
     */
    override fun getContext(): Context? {
        return activity
    }

    override fun emptyDownloadData(isShow: Boolean) {

        // When isShow is true, the card is hidden and the empty panel shown; the internet panel is
        // hidden in both cases.
        cardDownloads.visibility = if (isShow) View.GONE else View.VISIBLE
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        llInternetView.gone()

        if (isShow) {
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            // If mTabType is null, the panel becomes visible but its icon and texts keep whatever
            // they held before.
            if (mTabType != null) {
                when (mTabType) {
                    DOWNLOAD_TYPE_PRESCRIPTION -> {
                        ivEmptyErrorIcon.setImageResource(R.drawable.ic_no_prescription)
                        tvEmptyErrorTitle.text = string_(activity!!, R.string.text_no_prescription)
                        tvEmptyErrorDesc.text = string_(activity!!, R.string.text_no_download_desc)
                    }
                    DOWNLOAD_TYPE_REFERRAL_NOTE -> {
                        ivEmptyErrorIcon.setImageResource(R.drawable.ic_no_referral)
                        tvEmptyErrorTitle.text = string_(activity!!, R.string.text_no_referral)
                        tvEmptyErrorDesc.text = string_(activity!!, R.string.text_no_download_desc)
                    }
                    DOWNLOAD_TYPE_SICK_NOTE -> {
                        ivEmptyErrorIcon.setImageResource(R.drawable.ic_no_fitnote)
                        tvEmptyErrorTitle.text = string_(activity!!, R.string.text_no_fitnote)
                        tvEmptyErrorDesc.text = string_(activity!!, R.string.text_no_download_desc)
                    }
                    else -> {
                        ivEmptyErrorIcon.setImageResource(R.drawable.ic_no_other_invoice)
                        tvEmptyErrorTitle.text = string_(activity!!, R.string.text_no_download)
                        tvEmptyErrorDesc.text = string_(activity!!, R.string.text_no_download_desc)
                    }
                }
            }
        }
    }

    override fun populateDownloadData(downloadData: ArrayList<DownloadModel>) {
        isDownloadDocCalled = true
        mAdapter.mList.addAll(downloadData)
        // The insert start is the new size minus the page size. For example, with 10 items and a
        // page of 5, the size becomes 15 and the insert starts at 10 with a count of 5.
        mAdapter.notifyItemRangeInserted(mAdapter.mList.size - downloadData.size, downloadData.size)

        // The listener is replaced with each page. It fetches once scrollY passes the content
        // height minus the viewport minus 1000; with 5000 of content and a 1500 viewport, that
        // point is 2500.
        nsvDownloads.setOnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY > v.getChildAt(0).measuredHeight - v.measuredHeight - 1000) {
                if (!isLoading) {
                    mPresenter.getDownloadFiles(mTabType)
                }
            }
        }
    }

    /**
     * Toggle between the downloads card and the no-internet view
     */
    override fun showDownloadView(isShow: Boolean) {
        // The empty panel is always hidden here, so this switches only between the card and the
        // no-internet panel.
        cardDownloads.visibility = if (isShow) View.VISIBLE else View.GONE
        llEmptyView.gone()
        llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    /**
     * Method to handle no internet connection
     */
    override fun noInternetConnection() {
        rlRootView.setSnackBar(string_(activity!!, R.string.error_network))
        showDownloadView(false)
    }

    /**
     * isLoading is set and the null loading row added at once, as hideProgress removes it.
     */
    override fun showProgress() {
        isLoading = true
        // A null entry at the end of mList stands for the loading row.
        mAdapter.mList.add(null)
        mAdapter.notifyItemInserted(mAdapter.mList.size - 1)
    }

    override fun hideProgress() {
        isLoading = false
        // remove(null) drops the first null. Notifying at the new size gives the position the row
        // had as the last entry: with 16 entries the row is at 15, and after removal the size is
        // 15.
        mAdapter.mList.remove(null)
        mAdapter.notifyItemRemoved(mAdapter.mList.size)
    }

    override fun displayMessage(message: String) {
        rlRootView.setSnackBar(message)
    }

    override fun internalServer() {
        // Server failures only raise a snackbar, leaving the current panel and list as they are.
        rlRootView.setSnackBar(string_(activity!!, R.string.error_internal_server))
    }
}
