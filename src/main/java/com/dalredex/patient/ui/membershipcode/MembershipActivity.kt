/*
 * Shows the membership codes that MembershipPresenter fetches, with an empty state, an offline
 * panel with retry, and a button that opens the add-code screen. The activity is injected, then
 * registers itself with the presenter as its View. The presenter fetches on each resume and calls
 * back into the View methods here, which switch visibility, fill the list adapter or show
 * snackbars. Click subscriptions are stored in the presenter's disposables, so they last until
 * onDestroy calls safeDispose.
 */
package com.dalredex.patient.ui.membershipcode

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.membershipcode.adapter.MemberShipAdapter
import com.dalredex.patient.ui.membershipcode.addmembershipcode.AddMemberCodeActivity
import com.dalredex.patient.ui.membershipcode.model.MembershipData
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_membership.*

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class MembershipActivity : BaseActivity(), MembershipPresenter.View {

    private var mAdapter: MemberShipAdapter? = null
    override fun getLayoutResId() = R.layout.activity_membership

    @Inject
    lateinit var presenter: MembershipPresenter
    private var mAnalytics: Analytics? = null
    private var internetConnected: Boolean = true
    private var currentPosition = -1

    /**
     * Stores the flag and, when offline, swaps the content for the internet panel; a true value
     * only stores the flag, and content becomes visible again only when a later fetch reaches
     * populateCards.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        internetConnected = isInternetConnected
        if (!internetConnected) {
            setVisibleCardView(false)
        }
    }

    /**
     * Method to show/hide card view
     */
    private fun setVisibleCardView(isShow: Boolean) {
        // Content and the offline panel are always set opposite each other, so exactly one of them
        // is visible after a call.
        flContentBg.visibility = if (isShow) android.view.View.VISIBLE else android.view.View.GONE
        llInternetView.visibility = if (isShow) android.view.View.GONE else android.view.View.VISIBLE
    }

    companion object {
        /**
         * Builds the launch intent, always with KEY_BACK_ENABLE set to true.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, MembershipActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        tvTitle.gone()
        toolbar.backgroundTintList = resources.getColorStateList(R.color.bg_light_grey)
    }

    private fun handleClickEvent() {
        // throttleFirst passes the first tap and drops any others in the next 1000 ms, so a double
        // tap opens AddMemberCodeActivity once.
        RxView.clicks(ivAddNewCode).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            startActivity(AddMemberCodeActivity.newIntent(this))
        }.addTo(presenter.disposables)

        RxView.clicks(btnEmptyAddContent).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            // Reuses the add-code handler by clicking the header icon, so both buttons share one
            // throttled path.
            ivAddNewCode.performClick()
        }.addTo(presenter.disposables)

        RxView.clicks(btnRetry).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            // Retry runs the same fetch again with no corporate id.
            presenter.getMembershipList()
        }.addTo(presenter.disposables)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here instead of in onCreate reloads the list each time the screen returns to
        // the front, including after AddMemberCodeActivity closes.
        presenter.getMembershipList()
        // Click handlers are subscribed on every resume and added to the presenter's disposables,
        // which are released only in onDestroy.
        handleClickEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends every subscription, including the click handlers; the presenter cannot run new ones
        // after this.
        presenter.safeDispose()
    }

    override fun getContext(): Context = this

    /**
     * Method to show progress bar
     *
     */
    override fun showLoadingIndicator(isShow: Boolean) {
        progress.visibility = if (isShow) android.view.View.VISIBLE else android.view.View.GONE
    }

    /**
     * true hides the list and header add icon and shows the empty view with its button; false does
     * the reverse. The offline panel is hidden either way, and the empty texts are set on each
     * call.
     */
    override fun showMembershipCardNotFoundError(isShow: Boolean) {
        llInternetView.gone()
        flContentBg.visibility = if (isShow) android.view.View.GONE else android.view.View.VISIBLE
        ivAddNewCode.visibility = if (isShow) android.view.View.GONE else android.view.View.VISIBLE
        llEmptyView.visibility = if (isShow) android.view.View.VISIBLE else android.view.View.GONE
        btnEmptyAddContent.visibility = if (isShow) android.view.View.VISIBLE else android.view.View.GONE
        ivEmptyErrorIcon.setImageResource(R.drawable.ic_nomembership)
        tvEmptyErrorTitle.text = string_(R.string.text_no_membership_found)
        tvEmptyErrorDesc.text = string_(R.string.text_no_membership_found_desc)
        btnEmptyAddContent.text = string_(R.string.add_membership)
    }

    override fun displaySuccessMessage(message: String?) {
    }

    override fun internetNotAvailable() {
        setVisibleCardView(false)
        // Hides the content before the snackbar, so the offline panel with its retry button is
        // what remains on screen.
        setSnackBar(rlCode, string_(R.string.error_network))
    }

    override fun internalServer() {
        setSnackBar(rlCode, string_(R.string.error_internal_server))
    }

    override fun codeEmpty() {
    }

    /**
     * Each call first shows the content over the offline panel, then builds a new adapter and
     * layout manager from the given list, replacing any earlier ones.
     */
    override fun populateCards(memberData: List<MembershipData>) {
        setVisibleCardView(true)
        mAdapter = MemberShipAdapter(memberData)
        rvMemberCode.layoutManager = LinearLayoutManager(this)
        rvMemberCode.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()
    }

    override fun displayMessage(message: String?) {
        // A null message shows nothing.
        message?.let { setSnackBar(rlCode, it) }
    }

}
