/*
 * Lets the user add a medical condition by searching read codes, picking one, choosing a start
 * month and year (and, for a past problem, an end month and year), then sending it through
 * MedicalHistoryPresenter. Text typed into the disease field is debounced into ReadCodePresenter
 * searches, and the results are shown in ReadCodeAdapter; scrolling near the end requests more
 * pages. The chosen code comes back through onReadCodeSelection and is kept in selectedReadCode,
 * which the text watcher clears once the text no longer matches it. The three launch flags decide
 * which date fields and extra sections are shown. On success the screen returns a result and
 * finishes.
 */
package com.dalredex.patient.ui.clinicalrecords.medicalhistory

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.convertAndChangeDateFormat
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.ReadCodeAdapter
import com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory.ReadCodePresenter
import com.dalredex.patient.ui.clinicalrecords.model.MedicalConditionReadCode
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_add_medical_condition.*
import timber.log.Timber

/**
 * Acts as the view for both presenters and as the adapter's selection callback, so results, errors
 * and selections all arrive here.
 */
class AddMedicalConditionActivity : BaseActivity(),
    MedicalHistoryPresenter.AddView,
    ReadCodePresenter.View,
    ReadCodeAdapter.SelectReadCode {
    @Inject
    lateinit var presenter: MedicalHistoryPresenter
    @Inject
    lateinit var readCodePresenter: ReadCodePresenter
    /**
     * The only source of the id that is saved; it is null until the user picks a search result,
     * and it is cleared whenever the field text stops matching its description.
     */
    private var selectedReadCode: MedicalConditionReadCode? = null
    private var isFromQuestions: Boolean = false
    private var isOperations: Boolean = false
    private var isDisorder: Boolean = false
    /**
     * Created only when the screen is not opened from questions, so analytics events are skipped
     * in that mode.
     */
    private var mAnalytics: Analytics? = null

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectAddView(this)
        tvTitle.visibility = View.GONE
        statusBarColor(this, Color.WHITE)

        // These extras are read with !! and so expect the launch intent to carry extras, as
        // newIntent does.
        isFromQuestions = intent.extras?.getBoolean(IS_FROM_QUESTIONS)!!
        isOperations = intent.extras?.getBoolean(IS_OPERATIONS)!!
        isDisorder = intent.extras?.getBoolean(IS_DISORDER)!!
        readCodePresenter.injectView(this)
        if (!isFromQuestions) {
            mAnalytics = Analytics(this)
        }
        // The adapter must exist before handleViews subscribes to text and scroll events, because
        // both handlers touch mAdapter.
        mAdapter = ReadCodeAdapter(ArrayList(), this, false)
        rvReadCodesResult.layoutManager = LinearLayoutManager(this)
        rvReadCodesResult.adapter = mAdapter
        handleViews()
        handleStartDateAndDate()
    }

    private fun handleStartDateAndDate() {
        val mSpMonthList = resources.getStringArray(R.array.array_month).toCollection(ArrayList())
        val monthAdapter = getAdapter(mSpMonthList)
        handleSpinnerSelection(spDdStartMonth, monthAdapter)
        handleSpinnerSelection(spDdEndMonth, monthAdapter)

        val mMedicationList = ArrayList<String>()
        val mCurrentYear = Calendar.getInstance().get(Calendar.YEAR)
        mMedicationList.add(string_(this, R.string.select_year))
        // Builds the year list newest first, from the current year Y down to 1950, behind a
        // placeholder, giving [select_year, Y, Y-1, ..., 1950].
        for (i in mCurrentYear downTo 1950 step 1) {
            mMedicationList.add(i.toString())
        }

        val yearAdapter = getAdapter(mMedicationList)
        // Start and end spinners share one adapter per list, so both show identical entries.
        handleSpinnerSelection(spDdStartYear, yearAdapter)
        handleSpinnerSelection(spDdEndYear, yearAdapter)

        // Ticking "active problem" hides the end-date fields, and the save handler then ignores
        // the end spinners.
        chkActiveProblem.setOnCheckedChangeListener { _, isChecked ->
            tvEndDate.visibility = if (isChecked) View.GONE else View.VISIBLE
            llDdEndMonth.visibility = if (isChecked) View.GONE else View.VISIBLE
            llDdEndYear.visibility = if (isChecked) View.GONE else View.VISIBLE
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_medical_condition
    }

    override fun captureAnalyticsForAddMedicalCondition() {
        // Does nothing when mAnalytics was never created, which is the case when the screen is
        // opened from questions.
        mAnalytics?.let {
            val params = Bundle()
            params.putString("is_added", "yes")
            it.captureEvent("medical_history_added", params)
        }
    }

    override val context: Context get() = this

    override fun internetNotAvailable() {
        setSnackBar(rlAddMedicalCondition, string_(this, R.string.error_network))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        if (progress != null) {
            progress.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    override fun successMedicalConditionAdd() {
        val intent = Intent()
        intent.putExtra("isRefresh", true)
        // The caller has to check for result code 555 and the isRefresh extra to know that it
        // should reload.
        setResult(555, intent)
        finish()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(this, currentFocus)
    }

    override fun displayMessage(message: String) {
        setSnackBar(rlAddMedicalCondition, message)
    }

    override fun internalServer() {
        setSnackBar(rlAddMedicalCondition, string_(this, R.string.error_internal_server))
    }

    override fun mandatoryDetailsEmpty() {
        setSnackBar(rlAddMedicalCondition, string_(this, R.string.error_mandatory_details_empty))
    }

    lateinit var mAdapter: ReadCodeAdapter

    private var isLoading: Boolean = false

    /**
     * isLoading stops the scroll handler from asking for another page while one is still loading.
     * Posting defers the placeholder-row change until after the current scroll or layout pass,
     * since this can be triggered from inside the scroll callback.
     */
    override fun showLoadMoreProgress(isShow: Boolean) {
        if (isShow) {
            isLoading = true
            rvReadCodesResult.post {
                mAdapter.insertBlankData()
            }
        } else {
            isLoading = false
            rvReadCodesResult.post {
                mAdapter.removeBlankData()
            }
        }
    }

    override fun tokenExpired(message: String) {
        charToast(this, message)
        // Sends the user through the security check again and closes this screen, so any unsaved
        // input is dropped.
        startActivity(SecurityCheckActivity.newIntent(this))
        finish()
    }

    override fun displayMessageFromReadCode(message: String?) {
        if (message != null) {
            setSnackBar(rlAddMedicalCondition, message)
        }
    }

    override fun noReadCodeFound(isShow: Boolean) {
    }

    override fun populateReadCodeResult(medicineAutocompleteResult: ArrayList<MedicalConditionReadCode>, nextPage: String?) {
        // A page number of "1" means a new search, so the whole list is replaced; any other page
        // is passed to updateList.
        if (nextPage != null && nextPage == "1")
            mAdapter.updateWholeList(medicineAutocompleteResult)
        else
            mAdapter.updateList(medicineAutocompleteResult)
    }


    /**
     * true hides the results list and shows the extra-details section, except in disorder mode
     * where that section stays hidden; false shows the results again and hides the section.
     */
    private fun showOtherData(isShow: Boolean) {
        rvReadCodesResult.visibility = if (isShow) View.GONE else View.VISIBLE
        tvNoDiseaseFound.gone()
        otherDataBg.visibility = if (isDisorder || !isShow) View.GONE else View.VISIBLE
    }


    /**
     * setText fires the text watcher, but its 500 ms debounce means selectedReadCode is already
     * set when the text is compared, so the selection survives. A null selection just clears the
     * stored code.
     */
    override fun onReadCodeSelection(readCodeData: MedicalConditionReadCode?) {
        if (readCodeData != null) {
            etAddDiseaseName.setText(readCodeData.description)
            showOtherData(true)
        }
        selectedReadCode = readCodeData
    }

    private fun handleViews() {
        // In questions mode the active-problem box and the whole end-date block are hidden,
        // leaving only a start date.
        chkActiveProblem.visibility = if (isFromQuestions) View.GONE else View.VISIBLE
        otherDataBg.visibility = if (isDisorder) View.GONE else View.VISIBLE
        llEndDateBg.visibility = if (isFromQuestions) View.GONE else View.VISIBLE

        // Shared between the two map stages below: the first stage decides whether the text still
        // matches the selected code, and the second acts on that result.
        var isMatched = false
        // debounce emits on the computation scheduler, so the chain moves back to the main thread
        // before touching views or the adapter. Each change clears the shown results. Empty text
        // is filtered out after the selection check, so clearing the field drops the selection
        // without starting a search. Matching text shows the extra details; any other text starts
        // a search with the flag true.
        val disposable = RxTextView.textChanges(etAddDiseaseName)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                mAdapter.clearAllListData()
                isMatched = if (selectedReadCode != null && selectedReadCode?.description != null) {
                    if (selectedReadCode?.description == etAddDiseaseName.text.toString()) {
                        true
                    } else {
                        selectedReadCode = null
                        false
                    }
                } else {
                    selectedReadCode = null
                    false
                }
                etAddDiseaseName.text.toString()
            }
            .observeOn(Schedulers.computation())
            .filter {
                it.isNotEmpty()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (isMatched) {
                    showOtherData(true)
                } else {
                    showOtherData(false)
                    readCodePresenter.searchReadCodes(it, true)
                }
            }
            .subscribe()
        readCodePresenter.disposables.add(disposable)

        // Loads the next page once the list is scrolled to within three items of its end
        val d1 = RxRecyclerView.scrollEvents(rvReadCodesResult)
            .subscribe { event ->
                run {
                    // This holds the adapter's total item count, not the visible count. For
                    // example, with 20 items and item 17 as the last one visible, 20 <= 17 + 3 and
                    // the next page is requested.
                    val visibleItemCount = rvReadCodesResult.layoutManager?.itemCount ?: 0
                    val lastItem = (rvReadCodesResult.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if (visibleItemCount > 0) {
                        if (visibleItemCount <= lastItem + 3) {
                            if (!isLoading) {
                                // Uses the current field text and passes false, unlike the
                                // text-change search, which passes true.
                                readCodePresenter.searchReadCodes(etAddDiseaseName.text.toString(), false)
                            }
                        }
                    }
                }
            }
        readCodePresenter.disposables.add(d1)

        val onTouch = View.OnTouchListener { _, event ->
            if (event != null) {
                if (event.action == MotionEvent.ACTION_UP) {
                    hideKeyboard(this@AddMedicalConditionActivity, currentFocus)
                }
            }
            // Returning false lets the spinner still handle the touch and open its drop-down after
            // the keyboard is hidden.
            return@OnTouchListener false
        }

        spDdStartMonth.setOnTouchListener(onTouch)
        spDdStartYear.setOnTouchListener(onTouch)
        spDdEndMonth.setOnTouchListener(onTouch)
        spDdEndYear.setOnTouchListener(onTouch)

        ivMedicalConditionSave.setOnClickListener {
            hideKeyboard(this, currentFocus)
            if (selectedReadCode != null) {
                // Name and id come from the selected code rather than the field text, so only a
                // picked search result can be saved.
                val mDiseaseId = selectedReadCode?.readCodeId.toString()
                val mDiseaseName = selectedReadCode?.description
                val mStartMonth = spDdStartMonth.selectedItem.toString()
                val mStartYear = spDdStartYear.selectedItem.toString()
                val mEndMonth = spDdEndMonth.selectedItem.toString()
                val mEndYear = spDdEndYear.selectedItem.toString()
                // These positions are compared directly with the 1-based current month, which
                // treats position 0 as the placeholder and position n as month n.
                val sposition = spDdStartMonth.selectedItemPosition
                val eposition = spDdEndMonth.selectedItemPosition
                val c = Calendar.getInstance()
                val year = c.get(Calendar.YEAR)
                val month = c.get(Calendar.MONTH) + 1
                var startYear = -1
                var endYear = -1
                try {
                    // A year placeholder becomes -1, but the start-year and end-year checks below
                    // reject placeholders before these numbers are used.
                    startYear = if (mStartYear != string_(this, R.string.select_year)) mStartYear.toInt() else -1
                    endYear = if (mEndYear != string_(this, R.string.select_year)) mEndYear.toInt() else -1
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Checks run in order and only the first failure is shown. Start month and year
                // are always required; end month and year are required only when the problem is
                // not active and the screen is not in questions mode.
                if (mStartMonth == string_(this, R.string.select_month)) {
                    displayMessage(string_(this, R.string.error_select_start_month))
                } else if (mStartYear == string_(this, R.string.select_year)) {
                    displayMessage(string_(this, R.string.error_select_start_year))
                } else if (!chkActiveProblem.isChecked && !isFromQuestions && mEndMonth == string_(this, R.string.select_month)) {
                    displayMessage(string_(this, R.string.error_select_end_month))
                } else if (!chkActiveProblem.isChecked && !isFromQuestions && mEndYear == string_(this, R.string.select_year)) {
                    displayMessage(string_(this, R.string.error_select_end_year))
                } else if (chkActiveProblem.isChecked && startYear == year && sposition > month) {
                    displayMessage(string_(this, R.string.error_date_future_date))
                } else if (!chkActiveProblem.isChecked && endYear == year && eposition > month) {
                    displayMessage(string_(this, R.string.error_date_future_date))
                } else if (isFromQuestions && startYear == year && sposition > month) {
                    displayMessage(string_(this, R.string.error_date_future_date))
                } else if (!chkActiveProblem.isChecked && !isFromQuestions && (startYear > endYear || (startYear == endYear && sposition > eposition))) {
                    displayMessage(string_(this, R.string.error_date_greater_than_start_date))
                } else {
                    // Builds text such as "01 Mar, 2020" from the first three letters of the month
                    // name, assuming month entries are at least three characters long, before
                    // converting it with convertAndChangeDateFormat.
                    val mStartDate = "01 " + mStartMonth.substring(0, 3) + ", " + mStartYear
                    val isEndDateNeeded = !chkActiveProblem.isChecked && !isFromQuestions
                    val mEndDate = if (isEndDateNeeded) "01 " + mEndMonth.substring(0, 3) + ", " + mEndYear else ""
                    val startdate = mStartDate.convertAndChangeDateFormat()
                    val endDate = if (isEndDateNeeded) mEndDate.convertAndChangeDateFormat() else ""
                    // The last argument is true exactly when no end date is sent, that is, for an
                    // active problem or in questions mode.
                    presenter.addMedicalCondition(mDiseaseId, startdate, endDate, !isEndDateNeeded)
                }
            } else {
                displayMessage(string_(this, R.string.error_invalid_medical_condition))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The text and scroll subscriptions were added to readCodePresenter.disposables in
        // handleViews, so their disposal is left to that presenter here.
        presenter.safeDispose()
        readCodePresenter.safeDispose()
    }

    private fun getAdapter(arrayList: java.util.ArrayList<String>): ArrayAdapter<String> {
        val adapter = object : ArrayAdapter<String>(this@AddMedicalConditionActivity, R.layout.spinner_view_item, arrayList) {

            // Position 0 is the placeholder, so it cannot be chosen from the drop-down.
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                val tv = view as TextView
                // The placeholder row is drawn in the hint colour so it stands out from the real
                // entries.
                if (position == 0) {
                    tv.setTextColor(color_(this@AddMedicalConditionActivity, R.color.grey_texthint))
                } else {
                    tv.setTextColor(color_(this@AddMedicalConditionActivity, R.color.grey_text_7))
                }
                tv.text = arrayList[position]
                return view
            }
        }
        adapter.setDropDownViewResource(R.layout.spinner_item)
        return adapter
    }

    private fun handleSpinnerSelection(spinner: Spinner, adapter: ArrayAdapter<String>) {
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: android.widget.AdapterView<*>?, view: View?, i: Int, l: Long) {
                // getChildAt(0) is the spinner's displayed selection view; it is recoloured only
                // when a real entry is chosen, so the placeholder keeps its default look.
                if (i > 0) {
                    val tv = adapterView?.getChildAt(0) as TextView
                    tv.setTextColor(color_(this@AddMedicalConditionActivity, R.color.grey_text_7))
                }
            }

            override fun onNothingSelected(adapterView: android.widget.AdapterView<*>?) {

            }
        }
    }

    companion object {
        private const val IS_FROM_QUESTIONS = "isFromQuestions"
        private const val IS_OPERATIONS = "isOperations"
        private const val IS_DISORDER = "isDisorder"

        /**
         * Besides the three mode flags, it also sets KEY_BACK_ENABLE to true.
         */
        fun newIntent(context: Context, isFromQuestions: Boolean, isOperations: Boolean, isDisorder: Boolean): Intent {
            val intent = Intent(context, AddMedicalConditionActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            intent.putExtra(IS_FROM_QUESTIONS, isFromQuestions)
            intent.putExtra(IS_OPERATIONS, isOperations)
            intent.putExtra(IS_DISORDER, isDisorder)
            return intent
        }
    }


}
