/*
 * Lets the user search medical condition read codes by typing, pick one from a paged result list,
 * and save it as a family history entry. Typed text is debounced and, when it no longer matches
 * the current selection and has at least two characters, sent to ReadCodePresenter; results come
 * back through populateReadCodeResult into ReadCodeAdapter. Picking a result stores it in
 * selectedReadCode, fills the text field, shows it as a single tag and hides the list. The save
 * button sends the selected code's id to FamilyHistoryPresenter, whose success callback returns a
 * refresh flag to the caller and closes the screen. Both presenters are given this view in
 * onCreate before handleViews subscribes to input and scrolling.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import co.lujun.androidtagview.TagView

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.familyhistory.FamilyHistoryPresenter
import com.dalredex.patient.ui.clinicalrecords.model.MedicalConditionReadCode
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_add_family_history.*

import timber.log.Timber

class AddFamilyHistoryActivity : BaseActivity(), FamilyHistoryPresenter.AddView, ReadCodePresenter.View, ReadCodeAdapter.SelectReadCode {

    @Inject lateinit var presenter: FamilyHistoryPresenter
    @Inject lateinit var readCodePresenter: ReadCodePresenter

    private var mAnalytics: Analytics? = null
    lateinit var mAdapter: ReadCodeAdapter

    /**
     * Set only by onReadCodeSelection and cleared by the text-change stream once the field text
     * stops equalling its description; saving is refused while it is null.
     */
    private var selectedReadCode: MedicalConditionReadCode? = null
    /**
     * Holds at most one description, because each selection clears the list before adding.
     */
    var tags: ArrayList<String> = ArrayList()

    /**
     * True while a next page is loading, so scroll events don't request the same page again; set
     * only by showLoadMoreProgress.
     */
    private var isLoading = false

    companion object {
        /**
         * successFamilyHistoryAdd reports back through setResult, so the caller sees the refresh
         * flag only if it starts this intent for a result.
         */
        fun newIntent(context: Context) = Intent(context, AddFamilyHistoryActivity::class.java).apply {
            putExtra("KEY_BACK_ENABLE", true)
        }
    }

    override fun getLayoutResId() = R.layout.activity_add_family_history

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectAddView(this)
        readCodePresenter.injectView(this)

        gone(tvTitle)
        window.statusBarColor = Color.WHITE
        mAnalytics = Analytics(this)
        handleViews()
    }

    override fun captureAnalyticsForAddFamilyHistory() {
        if (mAnalytics != null) {
            val bundle = Bundle()
            bundle.putString("is_added", "yes")
            mAnalytics!!.captureEvent("family_history_added", bundle)
        }
    }

    override val context: Context get() = this

    override fun internetNotAvailable() {
        setSnackBar(rlAddFamilyHistory, string_(R.string.error_network))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String?) {
        // A null message is dropped: the elvis return leaves the method before any snackbar is
        // shown.
        setSnackBar(rlAddFamilyHistory, message ?: return)
    }

    override fun displayMessageFromReadCode(message: String?) {
        setSnackBar(rlAddFamilyHistory, message ?: return)
    }

    override fun successFamilyHistoryAdd() {
        val intent = Intent().apply {
            putExtra("isRefresh", true)
        }
        // Result code 666 with isRefresh set to true tells the launching screen that a record was
        // added.
        setResult(666, intent)
        finish()
    }

    override fun internalServer() {
        setSnackBar(rlAddFamilyHistory, string_(R.string.error_internal_server))
    }

    override fun tokenExpired(message: String) {
        charToast(this, message)
        // The user is sent to SecurityCheckActivity and this screen is finished so it is removed
        // from the back stack.
        startActivity(SecurityCheckActivity.newIntent(this))
        finish()
    }

    override fun mandatoryDetailsEmpty() {
        setSnackBar(rlAddFamilyHistory, string_(R.string.error_mandatory_details_empty))
    }

    override fun showLoadMoreProgress(isShow: Boolean) {
        if (isShow) {
            isLoading = true
            // Posted to the RecyclerView's queue so the adapter change runs after pending view
            // work; the blank row is present only while a page is loading.
            rvReadCodesResult.post(Runnable { mAdapter.insertBlankData() })
        } else {
            isLoading = false
            rvReadCodesResult.post(Runnable { mAdapter.removeBlankData() })
        }
    }

    override fun onReadCodeSelection(readCodeData: MedicalConditionReadCode?) {
        selectedReadCode = readCodeData
        if (tags.size > 0) {
            tags.clear()
        }
        etAddFamilyHistory.setText(readCodeData?.description)
        // A null description leaves tags empty, so addNewChip then shows no tag.
        readCodeData?.description?.let { tags.add(it) }
        showOtherData(true)
        addNewChip(tags)
    }

    override fun populateReadCodeResult(medicineAutocompleteResult: ArrayList<MedicalConditionReadCode>, nextPage: String?) {
        // Page "1" marks a fresh search and replaces the list; any other value, including null,
        // appends to the items already shown.
        if (nextPage != null && nextPage == "1") {
            mAdapter.updateWholeList(medicineAutocompleteResult)
        } else {
            mAdapter.updateList(medicineAutocompleteResult)
        }
    }

    override fun noReadCodeFound(isShow: Boolean) {}

    private fun handleViews() {
        mAdapter = ReadCodeAdapter(ArrayList(), this, false)
        rvReadCodesResult.apply {
            layoutManager = LinearLayoutManager(this@AddFamilyHistoryActivity)
            adapter = mAdapter
        }

        // Shared by the two map stages: the first decides whether the text still matches the
        // selection, the second uses that to skip a search.
        var isMatched = false
        val disposable = RxTextView.textChanges(etAddFamilyHistory)
                .debounce(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Runs once typing pauses for 500 ms. Example: after selecting "Asthma",
                    // typing "Asthmas" makes the texts differ, so selectedReadCode becomes null
                    // and save shows the invalid-condition error.
                    mAdapter.clearAllListData()
                    isMatched = if (selectedReadCode?.description != null) {
                        if (selectedReadCode?.description == etAddFamilyHistory.text.toString()) {
                            true
                        } else {
                            selectedReadCode = null
                            false
                        }
                    } else {
                        selectedReadCode = null
                        false
                    }
                    etAddFamilyHistory.text.toString()
                }
                .observeOn(Schedulers.computation())
                .filter { it.length >= 2 }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (isMatched) {
                        showOtherData(true)
                    } else {
                        showOtherData(false)
                        // The second argument is true here for a new query and false in the scroll
                        // handler for the next page.
                        readCodePresenter.searchReadCodes(it, true)
                    }
                }
                .subscribe()

        // Adding to the presenter's disposables lets readCodePresenter.safeDispose in onDestroy
        // end this subscription.
        readCodePresenter.disposables.add(disposable)

        val disposable1 = RxRecyclerView.scrollEvents(rvReadCodesResult).subscribe {
            val totalItemCount = rvReadCodesResult.layoutManager?.itemCount ?: 0
            val lastVisibleItem = (rvReadCodesResult.layoutManager as LinearLayoutManager)
                    .findLastVisibleItemPosition()
            // Request the next page once the list is scrolled to within three items of its end
            if (totalItemCount > 0 && totalItemCount <= lastVisibleItem + 3 && !isLoading) {
                // Example: 20 items loaded and last visible position 17 gives 20 <= 20, so the
                // next page for the current text is requested unless one is already loading.
                readCodePresenter.searchReadCodes(etAddFamilyHistory.text.toString(), false)
            }
        }

        readCodePresenter.disposables.add(disposable1)

        ivFamilyHistorySave.setOnClickListener {
            hideKeyboard(this, currentFocus)
            // Only a chosen read code can be saved; free text with no selection gets an error
            // instead.
            if (selectedReadCode != null) {
                presenter.addFamilyHistory(selectedReadCode?.readCodeId.toString())
            } else {
                setSnackBar(rlAddFamilyHistory, string_(R.string.error_invalid_medical_condition))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the presenters' work, including both subscriptions added in handleViews.
        presenter.safeDispose()
        readCodePresenter.safeDispose()
    }

    private fun addNewChip(tags: List<String>) {
        // Each call replaces all tags and attaches a new listener; tag text is limited to 40
        // characters.
        tagContainerSpecialities.setTagMaxLength(40)
        tagContainerSpecialities.tags = tags
        tagContainerSpecialities.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String) {
            }

            override fun onTagLongClick(position: Int, text: String) {
            }

            fun onSelectedTagDrag(position: Int, text: String) {
            }

            override fun onTagCrossClick(position: Int) {
                tagContainerSpecialities.removeTag(position)
                // Emptying the field makes the debounced stream clear selectedReadCode, since ""
                // no longer matches its description, so a later save is refused.
                etAddFamilyHistory.setText("")
            }
        })
    }

    private fun showOtherData(isShow: Boolean) {
        // The flag is inverted: true hides the results after a selection or match, false shows
        // them for a new search.
        rvReadCodesResult.visibility = if (isShow) View.GONE else View.VISIBLE
    }
}
