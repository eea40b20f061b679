/*
 * Lets the user add a test investigation: they type a name to search read codes, pick one from a
 * paged result list, choose a date no later than today, add a description and save. The activity
 * injects a presenter and registers itself as its add view, so the presenter's search results,
 * load-more state, errors and save outcome all come back through the view callbacks below.
 * Debounced typing starts a first-page search, and scrolling near the end of the list asks for
 * further pages, gated by isLoading. Both subscriptions go into presenter.disposables, and
 * onDestroy calls presenter.safeDispose().
 */
package com.dalredex.patient.ui.clinicalrecords.testinvestigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.app.DatePickerDialog
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.convertTest
import com.dalredex.patient.commons.extensions.convertTesttoDate
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.ReadCodeAdapter
import com.dalredex.patient.ui.clinicalrecords.model.MedicalConditionReadCode
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_add_investigation.*

import timber.log.Timber

class AddTestInvestigationActivity : BaseActivity(), TestInvestigationPresenter.AddTestView, ReadCodeAdapter.SelectReadCode {

    @Inject
    lateinit var presenter: TestInvestigationPresenter
    lateinit var mAdapter: ReadCodeAdapter

    /**
     * Set by onReadCodeSelection and cleared by the text watcher once the typed name no longer
     * equals its description; saving needs it non-null.
     */
    private var selectedReadCode: MedicalConditionReadCode? = null
    /**
     * True between showLoadMoreProgress(true) and showLoadMoreProgress(false), so the scroll
     * listener asks for no second page while one is loading.
     */
    private var isLoading: Boolean = false

    private var mAnalytics: Analytics? = null


    companion object {

        /**
         * Builds the launch intent with KEY_BACK_ENABLE set to true.
         */
        fun newIntent(context: Context): Intent = Intent(context, AddTestInvestigationActivity::class.java).apply {
            putExtra("KEY_BACK_ENABLE", true)
        }

    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as AppApplication).component.inject(this)
        presenter.injectAddView(this)
        mAnalytics = Analytics(this)

        tvTitle.visibility = View.GONE
        statusBarColor(android.graphics.Color.WHITE)

        handleViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    override fun getLayoutResId(): Int = R.layout.activity_add_investigation

    private fun handleViews() {

        // The adapter starts empty, and this activity is its SelectReadCode listener, so tapped
        // rows come back to onReadCodeSelection.
        mAdapter = ReadCodeAdapter(ArrayList(), this, false)
        rvReadCodesResult.layoutManager = LinearLayoutManager(this)
        rvReadCodesResult.adapter = mAdapter

        // With no key listener the field takes no typing, so the date only comes from the picker,
        // opened on focus or on click.
        etDateTest.keyListener = null
        etDateTest.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                showDatePicker(etDateTest)
        }

        etDateTest.setOnClickListener {
            showDatePicker(etDateTest)
        }

        ivInvestigationCancel.setOnClickListener {
            onBackPressed()
        }

        ivInvestigationSave.setOnClickListener {
            hideKeyboard(currentFocus)

            // Only the read code is required; the date and description are sent as typed, even
            // when empty.
            if (selectedReadCode != null) {
                presenter.addInvestigation(
                        selectedReadCode!!.readCodeId.toString(),
                        etDateTest.text.toString(),
                        etDescriptionTest.text.toString()
                )
            } else
                mandatoryDetailsEmpty()
        }

        // Written by the first map stage and read by the second, so both stages see the match
        // result for the same text change.
        var isMatched = false

        presenter.disposables.add(RxTextView.textChanges(etNameTest)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Each settled change clears the list, then checks the text against the chosen
                    // description; picking "Full blood count" sets exactly that text, so it
                    // matches, while deleting one letter drops the selection.
                    mAdapter.clearAllListData()
                    isMatched = if (selectedReadCode != null && selectedReadCode?.description != null) {
                        if (selectedReadCode?.description == etNameTest.text.toString()) {
                            true
                        } else {
                            selectedReadCode = null
                            false
                        }
                    } else {
                        selectedReadCode = null
                        false
                    }
                    etNameTest.text.toString()
                }
                .observeOn(Schedulers.computation())
                .filter { it.length >= 2 }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // A matched selection keeps the list hidden with no search; otherwise the list
                    // is shown and the first page is requested, with true marking a new search.
                    if (isMatched) {
                        showOtherData(true)
                    } else {
                        showOtherData(false)
                        presenter.searchReadCodes(it, true)
                    }
                }
                .subscribe())

        // Paging rule: with 20 items and the last visible index at 17, 20 <= 17 + 3 holds, so the
        // next page of the current text is requested with false.
        presenter.disposables.add(RxRecyclerView.scrollEvents(rvReadCodesResult).subscribe {
            val totalItemCount = rvReadCodesResult.layoutManager?.itemCount ?: 0
            val lastVisibleItem = (rvReadCodesResult.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            // Load the next page once the last visible item is within three of the end
            if (totalItemCount > 0) {
                if (totalItemCount <= (lastVisibleItem + 3) && !isLoading) {
                    presenter.searchReadCodes(etNameTest.text.toString(), false)
                }
            }
        })
    }

    private fun showOtherData(isShow: Boolean) {
        // True hides the result list, false shows it.
        rvReadCodesResult.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    private fun showDatePicker(etDate: EditText) {
        val c = Calendar.getInstance()

        // The picker opens on the date already in the field, or on today when it is empty.
        if (etDate.text.toString().isNotEmpty())
            c.time = etDate.text.toString().convertTesttoDate()

        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog =
                DatePickerDialog(this, R.style.DialogTheme, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    c.set(year, month, dayOfMonth)
                    val date = c.time
                    etDate.setText(date.convertTest())
                }, year, month, day)

        val newCalendar = Calendar.getInstance()
        // Caps the picker at the current moment, so no future date can be chosen.
        datePickerDialog.datePicker.maxDate = newCalendar.timeInMillis

        datePickerDialog.show()
    }

    override fun internetNotAvailable() {
        rlAddInvestigation.setSnackBar(
                string_(R.string.error_network)
        )
    }

    override fun internalServer() {
        rlAddInvestigation.setSnackBar(
                string_(R.string.error_internal_server)
        )
    }

    override fun mandatoryDetailsEmpty() {
        rlAddInvestigation.setSnackBar(
                string_(R.string.error_mandatory_details_empty)
        )
    }

    override fun displayMessageFromReadCode(message: String?) {
        rlAddInvestigation.setSnackBar(message!!)
    }

    override fun displayMessage(message: String) {
        rlAddInvestigation.setSnackBar(message)
    }

    /**
     * Returns result code 151 with isRefresh set to true to the calling screen, then closes.
     */
    override fun successInvestigationAdded() {
        val intent = Intent()
        intent.putExtra("isRefresh", true)
        setResult(151, intent)
        finish()
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showLoadMoreProgress(isShow: Boolean) {
        if (isShow) {
            // The blank row goes in through post, so the adapter changes after the list's current
            // pass rather than during it.
            isLoading = true
            rvReadCodesResult.post { mAdapter.insertBlankData() }
        } else {
            isLoading = false
            rvReadCodesResult.post { mAdapter.removeBlankData() }
        }
    }

    /**
     * Shows the message, opens SecurityCheckActivity and finishes this screen so back does not
     * return to it.
     */
    override fun tokenExpired(message: String) {
        charToast(message)
        startActivity(SecurityCheckActivity.newIntent(this))
        finish()
    }

    override fun captureAnalyticsForAddInvestigation() {
        // mAnalytics is only null before onCreate sets it.
        mAnalytics?.let { analytics ->
            Bundle().also {
                it.putString("is_added", "yes")
                analytics.captureEvent("investigation_added", it)
            }
        }
    }

    override fun populateReadCodeResult(medicineAutocompleteResult: ArrayList<MedicalConditionReadCode>, nextPage: String?) {
        // Page "1" replaces the whole list; any other value, null included, appends the results.
        if (nextPage != null && nextPage == "1") {
            mAdapter.updateWholeList(medicineAutocompleteResult)
        } else {
            mAdapter.updateList(medicineAutocompleteResult)
        }
    }

    /**
     * Nothing is shown when no read code is found.
     */
    override fun noReadCodeFound(isShow: Boolean) {}

    override val context: Context get() = this


    /**
     * A null selection clears selectedReadCode and changes nothing else; a real one fills the name
     * field, which fires the text watcher, and after the debounce the text matches, so the list
     * stays hidden.
     */
    override fun onReadCodeSelection(readCodeData: MedicalConditionReadCode?) {
        selectedReadCode = readCodeData
        readCodeData?.let {
            etNameTest.setText(it.description)
            showOtherData(true)
        }
    }
}
