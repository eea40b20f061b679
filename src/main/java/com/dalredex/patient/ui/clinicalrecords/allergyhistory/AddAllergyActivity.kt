/*
 * Lets the user add an allergy by typing a name, choosing a matching read code from a paged search
 * list, or saving the typed text as it is. Text changes are debounced and sent to
 * ReadCodePresenter. Its results fill a ReadCodeAdapter, and scrolling near the end of the list
 * asks for the next page. A chosen result is kept in selectedReadCode. On save,
 * AllergyHistoryPresenter.addAllergy gets either that code's id or the free text, and its
 * callbacks show snackbars, toggle progress, or return a result and finish.
 */
package com.dalredex.patient.ui.clinicalrecords.allergyhistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.gotham_book
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.ReadCodeAdapter
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.ReadCodePresenter
import com.dalredex.patient.ui.clinicalrecords.model.MedicalConditionReadCode
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.jakewharton.rxbinding2.support.v7.widget.RecyclerViewScrollEvent
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_add_allergy_history.*

import timber.log.Timber

class AddAllergyActivity : BaseActivity(), AllergyHistoryPresenter.AddView, ReadCodePresenter.View,
        ReadCodeAdapter.SelectReadCode {

    /**
     * Supplied by the component injection in onCreate, so it must not be touched before that call.
     */
    @Inject
    lateinit var presenter: AllergyHistoryPresenter

    @Inject
    lateinit var readCodePresenter: ReadCodePresenter

    @Inject
    lateinit var userHolder: UserHolder

    private var mAnalytics: Analytics? = null

    @Inject
    lateinit var api: AppEndPoint

    /**
     * True while a load-more page is being fetched, as set by showLoadMoreProgress; the scroll
     * listener skips paging while it is set, so one page is not requested twice.
     */
    private var isLoading: Boolean = false
    /**
     * Set when the user picks a result and cleared by the text watcher once the field no longer
     * equals its description; while it is non-null, save sends its id instead of the typed text.
     */
    private var selectedReadCode: MedicalConditionReadCode? = null

    private var allergyAutocompleteResult: ArrayList<MedicalConditionReadCode>? = null

    /**
     * When true, the currently-active checkbox stays hidden and no Analytics is created, so
     * captureAnalyticsForAddAllergy does nothing.
     */
    private var isFromQuestions = false

    lateinit var mAdapter: ReadCodeAdapter

    companion object {
        /**
         * onCreate reads the IS_FROM_QUESTIONS extra with a non-null assertion, so the screen
         * should be started through this intent, which always carries extras.
         */
        fun newIntent(context: Context, isFromQuestion: Boolean): Intent {
            val intent = Intent(context, AddAllergyActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            intent.putExtra(IS_FROM_QUESTIONS, isFromQuestion)
            return intent
        }

        private const val IS_FROM_QUESTIONS = "isFromQuestions"
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_allergy_history
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as AppApplication).component.inject(this)

        // Both presenters need this view before handleViews starts searches that call back into
        // it.
        presenter.injectAddView(this)
        readCodePresenter.injectView(this)

        mAdapter = ReadCodeAdapter(arrayListOf(), this, false)
        rvReadCodesResult.layoutManager = LinearLayoutManager(context)
        rvReadCodesResult.adapter = mAdapter

        tvTitle.visibility = View.GONE

        val intent = intent.extras
        // Throws if the intent has no extras at all; if the key is absent, getBoolean yields
        // false.
        isFromQuestions = intent?.getBoolean(IS_FROM_QUESTIONS)!!

        if (!isFromQuestions)
            mAnalytics = Analytics(context)


        chkCurrentlyActive.gotham_book()
        chkCurrentlyActive.visibility = if (isFromQuestions) View.GONE else View.VISIBLE

        handleViews()
    }

    override fun captureAnalyticsForAddAllergy() {
        mAnalytics?.let {
            val bundle = Bundle()
            bundle.putString("is_added", "yes")
            it.captureEvent("allergy_added", bundle)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing readCodePresenter.disposables also stops the text and scroll subscriptions made
        // in handleViews.
        presenter.safeDispose()
        readCodePresenter.disposables.clear()
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }

    override fun internetNotAvailable() {
        rlAddAllergy.setSnackBar(string_(R.string.error_network))
    }

    /**
     * With true, the result list is hidden and the checkbox is shown unless the screen came from
     * questions; with false, the list is shown and the checkbox hidden.
     */
    override fun noReadCodeFound(isShow: Boolean) {
        rvReadCodesResult.visibility = if (isShow) View.GONE else View.VISIBLE
        chkCurrentlyActive.visibility = if (isShow && !isFromQuestions) View.VISIBLE else View.GONE
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.let { it.visibility = if (isShow) View.VISIBLE else View.GONE }
    }

    /**
     * A blank placeholder row is added or removed at the end of the list, posted so it runs
     * outside the RecyclerView's current layout pass.
     */
    override fun showLoadMoreProgress(isShow: Boolean) {
        if (isShow) {
            isLoading = true
            rvReadCodesResult.post(Runnable { mAdapter.insertBlankData() })
        } else {
            isLoading = false
            rvReadCodesResult.post(Runnable { mAdapter.removeBlankData() })
        }
    }

    override fun successAllergyAdd() {
        val intent = Intent()
        intent.putExtra("isRefresh", true)
        // The caller gets result code 666 with isRefresh set to true, so it can reload its allergy
        // list.
        setResult(666, intent)
        finish()
    }

    override fun mandatoryDetailsEmpty() {
        rlAddAllergy.setSnackBar(string_(R.string.error_mandatory_details_empty))
    }

    override fun displayMessage(message: String) {
        rlAddAllergy.setSnackBar(message)
    }

    override fun displayMessageFromReadCode(message: String?) {
        message?.let { rlAddAllergy.setSnackBar(it) }
    }

    override fun populateReadCodeResult(medicineAutocompleteResult: ArrayList<MedicalConditionReadCode>, nextPage: String?) {
        // Page "1" means a fresh search, so the whole list is replaced; a null or any other page
        // value appends to the current list.
        if (nextPage != null && nextPage == "1")
            mAdapter.updateWholeList(medicineAutocompleteResult)
        else
            mAdapter.updateList(medicineAutocompleteResult)
    }

    override fun internalServer() {
        rlAddAllergy.setSnackBar(string_(R.string.error_internal_server))
    }

    override val context: Context
        get() = this

    private fun handleViews() {

        var isMatched = false
        // After 500 ms without typing, the list is cleared and the text is compared with the
        // selected code's description. On a mismatch the selection is dropped, and empty text
        // stops there with no search.
        RxTextView.textChanges(etAddAllergy)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    mAdapter.clearAllListData()
                    isMatched = (selectedReadCode != null && selectedReadCode?.description != null &&
                            selectedReadCode?.description == etAddAllergy.text.toString()).also {
                        if (!it) selectedReadCode = null
                    }
                    etAddAllergy.text.toString()
                }
                .observeOn(Schedulers.computation())
                .filter { it.isNotEmpty() }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // A match means the text came from a selection, so the list stays hidden and
                    // no search runs; otherwise the list is shown and a search starts with the
                    // flag true.
                    if(isMatched)
                        noReadCodeFound(true)
                    else {
                        noReadCodeFound(false)
                        readCodePresenter.searchReadCodes(it ,true )
                    }
                }
                .subscribe().also { readCodePresenter.disposables.add(it) }

        RxRecyclerView.scrollEvents(rvReadCodesResult)
                .subscribe(object : Consumer<RecyclerViewScrollEvent> {
                    override fun accept(t: RecyclerViewScrollEvent?) {
                        // Example: 20 items with item 17 last visible gives 20 <= 17 + 3, so the
                        // next page is requested unless a load is already running.
                        val totalItemCount = rvReadCodesResult.layoutManager?.itemCount ?: 0
                        val lastVisibleItemPosition = (rvReadCodesResult.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        // Request the next page once the list is scrolled to within 3 items of its end
                        if (totalItemCount > 0 && totalItemCount <= lastVisibleItemPosition + 3 && !isLoading) {
                                // Passes false, unlike the text watcher's true, to ask for a
                                // further page of the same query.
                                readCodePresenter.searchReadCodes(etAddAllergy.text.toString(),  false)
                        }
                    }
                }).also { readCodePresenter.disposables.add(it) }

        ivAllergySave.setOnClickListener {
            hideKeyboard(this, currentFocus)
            // Empty text shows the mandatory-details snackbar instead of calling the presenter.
            if (etAddAllergy.text.toString() != "") {
                if (selectedReadCode != null)
                    // A selected code sends its id with empty text; otherwise the id is empty and
                    // the typed text is sent.
                    presenter.addAllergy(selectedReadCode!!.readCodeId.toString(), "", chkCurrentlyActive.isChecked)
                else
                    presenter.addAllergy("", etAddAllergy.text.toString(), chkCurrentlyActive.isChecked)

            } else {
                mandatoryDetailsEmpty()
            }
        }
    }

    /**
     * setText fires the text watcher, but selectedReadCode is assigned before the 500 ms debounce
     * ends, so the watcher sees a match and skips a new search. A null selection clears the choice
     * and leaves the text unchanged.
     */
    override fun onReadCodeSelection(readCodeData: MedicalConditionReadCode?) {
        readCodeData?.let {
            etAddAllergy.setText(readCodeData.description)
            noReadCodeFound(true)
        }
        selectedReadCode = readCodeData
    }

    /**
     * Shows the message as a toast, opens the security check screen, and finishes this one.
     */
    override fun tokenExpired(message: String) = context.run {
        charToast(this, message)
        startActivity(SecurityCheckActivity.newIntent(this))
        finish()
    }


}
