package com.dalredex.patient.ui.gpservice

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.gpservice.model.UserSurgery
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_nhs_gp_service.*

import timber.log.Timber

/**
 * Search screen for the user's NHS GP surgery. Results come a page at a time from
 * GPServicePresenter.searchGPServices; the map button shows the loaded surgeries on
 * NHSGPMapViewActivity. Opened from GPServiceActivity the chosen surgery is saved as the user's
 * GP; opened from elsewhere it is handed back to the caller under SELECTED_GP_SERVICE.
 */
class NHSGpServiceActivity : BaseActivity(), GPServicePresenter.AddView,
    SearchGPServiceAdapter.SearchGpInterface {

    @Inject
    lateinit var presenter: GPServicePresenter

    private lateinit var mAdapter: SearchGPServiceAdapter

    // True while a page is being fetched, so scrolling does not ask for it twice.
    private var isLoading = false
    private var isInternetConnected = true

    private var isAddGPScreen = false
    private var isForAddGp = false
    private var isEditGpService = false
    private var isQuestion = false
    private var calledFrom: String? = null

    private var mAnalytics: Analytics? = null

    override fun getLayoutResId(): Int = R.layout.activity_nhs_gp_service

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
        this.isInternetConnected = isInternetConnected
        if (!isInternetConnected) showGpServicesView(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)

        isAddGPScreen = intent.getBooleanExtra(NHSGPMapViewActivity.isAddGP, false)
        isForAddGp = intent.getBooleanExtra(IS_FOR_ADD_GP, false)
        isEditGpService = intent.getBooleanExtra(NHSGPMapViewActivity.IS_EDIT_GP_SERVICE, false)
        isQuestion = intent.getBooleanExtra(NHSGPMapViewActivity.IS_FROM_QUESTION, false)
        calledFrom = intent.getStringExtra(GPServiceActivity.CALLED_FROM)
        // As on the map screen, a change of GP is recorded but a first GP is not.
        if (!isForAddGp) mAnalytics = Analytics(this)

        rvGPServices.layoutManager = LinearLayoutManager(this)
        mAdapter = SearchGPServiceAdapter(this, arrayListOf())
        rvGPServices.adapter = mAdapter
        rvGPServices.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val total = mAdapter.itemCount
                val lastVisible = (rvGPServices.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // The next page is asked for when the last row comes within 3 of the end.
                if (!isLoading && total > 0 && total <= lastVisible + 3) {
                    presenter.searchGPServices(etSearchGPService.text.toString(), false)
                }
            }
        })

        ivGPServicesMapView.setOnClickListener {
            startActivityForResult(
                NHSGPMapViewActivity.newIntent(
                    this,
                    ArrayList(mAdapter.mList.filter { it.surgeryId != -1 }),
                    isEditGpService,
                    isAddGPScreen,
                    isForAddGp,
                    isQuestion
                ),
                GPServiceActivity.REFRESH_GP_SERVICE
            )
        }

        btnRetry.setOnClickListener {
            if (isInternetConnected) {
                showGpServicesView(true)
                searchFromStart()
            } else {
                internetNotAvailable()
            }
        }

        presenter.disposables.add(
            RxTextView.textChanges(etSearchGPService)
                .skip(1)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { searchFromStart() }
        )
        searchFromStart()
    }

    /** Clears the list and asks for the first page of the current search text. */
    private fun searchFromStart() {
        mAdapter.clearAllListData()
        ivGPServicesMapView.gone()
        presenter.searchGPServices(etSearchGPService.text.toString(), true)
    }

    private fun showGpServicesView(isShow: Boolean) {
        rvGPServices.visibility = if (isShow) View.VISIBLE else View.GONE
        llEmptyView.gone()
        llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The map screen saved the GP itself: pass its result on to whoever opened this screen.
        if (requestCode == GPServiceActivity.REFRESH_GP_SERVICE && data != null &&
            data.getBooleanExtra(GPServiceActivity.isRefresh, false)
        ) {
            finishWithSavedGp(data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    override fun selectGpService(userSurgery: UserSurgery) {
        hideKeyboard(currentFocus)
        val dialogView = View.inflate(this, R.layout.dialog_confirm_gp_service, null)
        val gpServiceDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create().apply {
            setView(dialogView)
        }
        dialogView.findViewById<TextView>(R.id.tvConfirmGPName).text = userSurgery.practiceName
        dialogView.findViewById<TextView>(R.id.tvConfirmGPAddress).text =
            ("${userSurgery.address}, ${userSurgery.city}, ${userSurgery.county}")
                .replace("null, ", "").replace(", null", "").replace("null", "")
        dialogView.findViewById<TextView>(R.id.tvGpCancel).setOnClickListener { gpServiceDialog.dismiss() }
        dialogView.findViewById<TextView>(R.id.tvGpConfirm).setOnClickListener {
            gpServiceDialog.dismiss()
            if (isAddGPScreen) {
                // Answered through successAddUpdateGpService.
                presenter.addUpdateGPService(userSurgery.surgeryId)
            } else {
                setResult(Activity.RESULT_OK, Intent().putExtra(SELECTED_GP_SERVICE, userSurgery))
                finish()
            }
        }
        gpServiceDialog.show()
    }

    override fun successAddUpdateGpService() {
        finishWithSavedGp(Intent().putExtra(GPServiceActivity.isRefresh, true))
    }

    /**
     * GPServiceActivity closed itself when it handed on CALLED_FROM, so it is opened again to show
     * the new GP; otherwise it is waiting for this result.
     */
    private fun finishWithSavedGp(result: Intent) {
        calledFrom?.let {
            startActivity(GPServiceActivity.newIntent(this, it))
        }
        setResult(GPServiceActivity.REFRESH_GP_SERVICE, result)
        finish()
    }

    override fun populateGPServices(gpServices: ArrayList<UserSurgery>, nextPage: String?) {
        // nextPage is the page just loaded: the first one replaces the list, later ones append.
        if (nextPage == "1") mAdapter.updateWholeList(gpServices) else mAdapter.updateList(gpServices)
        ivGPServicesMapView.visible()
    }

    override fun noGPServicesFound(isShow: Boolean) {
        rvGPServices.visibility = if (isShow) View.GONE else View.VISIBLE
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        llInternetView.gone()
        if (isShow) {
            ivGPServicesMapView.gone()
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_gplisting)
            tvEmptyErrorTitle.text = string_(R.string.no_gp_service)
            tvEmptyErrorDesc.text = string_(R.string.text_no_gp_service_found_desc)
        }
    }

    override fun showLoadMore(isShow: Boolean) {
        isLoading = isShow
        // The blank row is the adapter's loading footer. Its insert is posted, since paging starts
        // inside a scroll callback.
        if (isShow) rvGPServices.post { if (isLoading) mAdapter.insertBlankData() } else if (mAdapter.mList.any { it.surgeryId == -1 }) mAdapter.removeBlankData()
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun mandatoryDetailsEmpty() {
        rlGpService.setSnackBar(string_(R.string.error_mandatory_details_empty))
    }

    override fun displayMessage(message: String?) {
        message?.let { rlGpService.setSnackBar(it) }
    }

    override fun internalServer() {
        rlGpService.setSnackBar(string_(R.string.error_internal_server))
    }

    override fun internetNotAvailable() {
        showGpServicesView(false)
        rlGpService.setSnackBar(string_(R.string.error_network))
    }

    override fun getContext(): Context = this

    override fun captureAnalyticsForGpService() {
        mAnalytics?.captureEvent("change_gp_service", Bundle().apply { putString("is_changed", "yes") })
    }

    companion object {
        private const val IS_FOR_ADD_GP = "IsForAddGp"
        const val SELECTED_GP_SERVICE = "SelectedGpService"

        /**
         * callFromGpService: the chosen surgery is saved as the user's GP (as from GPServiceActivity).
         * forAddGpService: the user has no GP yet. isBackEnable: the toolbar shows a back arrow.
         */
        fun newIntent(
            context: Context,
            callFromGpService: Boolean,
            forAddGpService: Boolean,
            isBackEnable: Boolean = false
        ): Intent {
            return Intent(context, NHSGpServiceActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", isBackEnable)
                .putExtra(NHSGPMapViewActivity.isAddGP, callFromGpService)
                .putExtra(IS_FOR_ADD_GP, forAddGpService)
        }
    }
}
