/*
 * Collects feedback after a call and then moves on to the call summary. The feedback is made of a
 * five-star doctor rating, a five-star experience rating, a ten-point service rating, reason
 * checkboxes and free text. onCreate injects dependencies, binds the presenter to this view and
 * reads the appointment id and call session from the intent, then builds the UI. Click
 * subscriptions go into the presenter's disposables, which onDestroy disposes. The View callbacks
 * drive the flow: a successful send or a skip calls navigateToSummary, and showCallSummary or
 * dismissCallSummary then replaces the whole task. isInternetConnected, set by
 * handleInternetAccess, decides whether navigation asks the presenter or shows the offline view.
 */
package com.dalredex.patient.ui.call.callFeedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.gotham_book
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity
import com.dalredex.patient.ui.call.incomingcall.CallCompletedActivity
import com.dalredex.patient.ui.call.model.CallSession
import com.google.gson.JsonElement
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_call_feedback.*

import javax.inject.Inject

class CallFeedbackActivity : BaseActivity(), CallFeedbackPresenter.View {
    @Inject
    lateinit var mPresenter: CallFeedbackPresenter

    /**
     * Service rating from 1 to 10, taken as the tapped box index plus one; it stays 0 until a box
     * is tapped and is sent as 0 if none is.
     */
    private var selectedRating: Int = 0
    /**
     * Doctor star rating from 1 to 5, or 0 if no star was tapped; it is passed to the presenter as
     * a Double.
     */
    private var selectedDocRating: Int = 0
    /**
     * Experience star rating from 1 to 5, or 0 if no star was tapped; it is passed to the
     * presenter as a Double.
     */
    private var selectedExpRating: Int = 0
    /**
     * List position i stands for rating i + 1, so views must be added in display order; these
     * lists are filled once from loadUI.
     */
    private val serviceRatingViewList = ArrayList<TextView>()
    private val docRatingList = ArrayList<ImageView>()
    private val expRatingList = ArrayList<ImageView>()
    private var appointmentId: Int = 0
    /**
     * Stays null when the extra is missing or has another type; the doctor header is then left
     * unfilled and dr_name and dr_gmc_number are sent as null.
     */
    private var callSession: CallSession? = null
    /**
     * Starts true, so navigation asks the presenter until handleInternetAccess reports that the
     * device is offline.
     */
    private var isInternetConnected: Boolean = true
    private var mAnalytics: Analytics? = null

    companion object {
        /**
         * Shared by every instance; it is set in onCreate and cleared in onDestroy.
         */
        var isCallFeedbackRunning: Boolean = false
        const val INTENT_EXTRA_CALL_SESSION = "callSession"
        const val INTENT_EXTRA_APPOINTMENT_ID = "appointmentId"
        /**
         * The summary travels as a JSON string, not as a parsed object.
         */
        const val INTENT_EXTRA_CALL_SUMMARY = "CallSummaryData"

        /**
         * Adds no extras; without them the screen uses appointmentId 0 and a null callSession.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, CallFeedbackActivity::class.java)
        }
    }

    override fun getContext(): Context {
        return this
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_call_feedback
    }

    /**
     * Injection and injectView must run before loadUI, because setupClicks and the rating loaders
     * add subscriptions to mPresenter.disposables.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = (application
                as AppApplication)
                .component
        appComponent.inject(this)
        mPresenter.injectView(this)
        isCallFeedbackRunning = true
        mAnalytics = Analytics(this)
        // getInt returns 0 for a missing key, and the elvis operator covers a null intent or null
        // extras.
        appointmentId = intent?.extras?.getInt(INTENT_EXTRA_APPOINTMENT_ID) ?: 0
        val serializable = intent?.extras?.getSerializable(
            INTENT_EXTRA_CALL_SESSION
        )
        // The type check rejects both null and any non-CallSession value.
        if (serializable is CallSession) {
            callSession = serializable
        }
        loadUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        isCallFeedbackRunning = false
        mPresenter.safeDispose()
    }

    /**
     * Back is handled the same way as Skip: it logs a skip event and goes to the summary instead
     * of just closing the screen.
     */
    override fun onBackPressed() {
        analyticsForSkipFeedback()
        navigateToSummary()
    }

    /**
     * Load all view and assign click event on button
     */
    private fun loadUI() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        callSession?.let {
            Glide.with(this)
                .load(it.doctorImage)
                .into(ivDoctorAvatar)
            tvDoctorName.text = it.doctorName
            tvDoctorGMC.text = it.doctorGMC
        }
        setupClicks()
        loadStarRatingUI()
        loadServiceRatingUI()

    }

    /**
     * Analytics for skip feedback
     */
    private fun analyticsForSkipFeedback() {
        // Skip event payload: a fixed "yes" flag plus the appointment id.
        val callBundle = Bundle()
        callBundle.putString("is_skipped", "yes")
        callBundle.putInt("appointment_id", appointmentId)
        mAnalytics?.captureEvent("call_feedback_skipped", callBundle)
    }

    private fun setupClicks() {
        chkDoctorFriendliness.gotham_book()
        chkExplanationHealthIssue.gotham_book()
        chkTreatmentSatisfaction.gotham_book()
        chkValueForMoney.gotham_book()
        chkWaitTime.gotham_book()
        chkOther.gotham_book()

        RxView.clicks(btnSkip).subscribe {
            analyticsForSkipFeedback()
            navigateToSummary()
        }.addTo(mPresenter.disposables)

        // Retry only shows a network error snackbar while offline; when online it does nothing
        // here.
        RxView.clicks(btnRetry).subscribe {
            if (!isInternetConnected)
                displaySummaryMessage(this.string_(R.string.error_network))
        }

        // Ratings are not checked before sending, so any untouched rating goes out as 0.
        RxView.clicks(btnSubmit).subscribe {

            val data = Bundle()


            // Holds the localized titles of the checked reasons in a fixed order; the data bundle
            // gets a matching "yes" key for each one, and unchecked reasons add no key.
            val serviceReason: ArrayList<String> = ArrayList()
            if (chkDoctorFriendliness.isChecked) {
                serviceReason.add(this.string_(R.string.text_title_doctor_friendliness))
                data.putString("areas_dr_friendliness", "yes")
            }
            if (chkExplanationHealthIssue.isChecked) {
                serviceReason.add(this.string_(R.string.text_title_healt_issue))
                data.putString("areas_explanation_of_health_issue", "yes")
            }

            if (chkTreatmentSatisfaction.isChecked) {
                serviceReason.add(this.string_(R.string.text_title_treatment_satisfaction))
                data.putString("areas_treatment_satisfaction", "yes")
            }
            if (chkValueForMoney.isChecked) {
                serviceReason.add(this.string_(R.string.text_title_value_for_money))
                data.putString("areas_value_of_money", "yes")
            }

            if (chkWaitTime.isChecked) {
                serviceReason.add(this.string_(R.string.text_title_wait_time))
                data.putString("areas_wait_time", "yes")
            }
            if (chkOther.isChecked) {
                serviceReason.add(this.string_(R.string.text_title_other))
                data.putString("areas_other", "yes")
                // tell_us_more_fill_up is recorded only when Other is checked; it says whether the
                // text field is non-empty.
                data.putString(
                    "tell_us_more_fill_up",
                    if (edtTellUsMore.text.toString().isNotEmpty()) "yes" else "no"
                )
            }

            data.putInt("appointment_id", appointmentId)
            data.putString("dr_name", callSession?.doctorName)
            data.putString("dr_gmc_number", callSession?.doctorGMC)
            data.putInt("dr_rating", selectedDocRating)
            data.putInt("dr_today_experience_rating", selectedExpRating)
            data.putInt("dr_alldaydr_service_rating", selectedRating)
            // The presenter gets the doctor and experience ratings as Double and the service
            // rating as Int, together with the reasons, the free text and the analytics bundle.
            mPresenter.sendFeedback(
                appointmentId,
                selectedDocRating.toDouble(),
                selectedExpRating.toDouble(),
                selectedRating,
                serviceReason,
                edtTellUsMore.text.toString(),
                data
            )
        }
    }


    /**
     * Add listener for star click  and
     * make sure to clear other star and click on current clicked view and below views
     * also start for only two different view (doctor's, experience's)
     */
    private fun loadStarRatingUI() {
        docRatingList.add(imgStarDoc1)
        docRatingList.add(imgStarDoc2)
        docRatingList.add(imgStarDoc3)
        docRatingList.add(imgStarDoc4)
        docRatingList.add(imgStarDoc5)

        expRatingList.add(imgStarExp1)
        expRatingList.add(imgStarExp2)
        expRatingList.add(imgStarExp3)
        expRatingList.add(imgStarExp4)
        expRatingList.add(imgStarExp5)

        // Star i sets the rating to i + 1, fills stars 0..i and outlines the rest. For example,
        // tapping the third star (i = 2) gives rating 3, with stars 1-3 filled and 4-5 outlined.
        for (i in 0..4) {
            RxView.clicks(docRatingList[i]).subscribe {
                selectedDocRating = (i + 1)
                for (j in 0..i) {
                    docRatingList[j].setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.filled
                        )
                    )
                }

                // When i is 4 the range 5..4 is empty, so no star is outlined.
                for (j in i + 1..4) {
                    docRatingList.get(j)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.outlne
                            )
                        )

                }
            }.addTo(mPresenter.disposables)


            // Same fill and outline logic as the doctor stars, applied to the experience row and
            // selectedExpRating.
            RxView.clicks(expRatingList[i]).subscribe {
                selectedExpRating = (i + 1)
                for (j in 0..i) {
                    expRatingList[j].setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.filled
                        )
                    )
                }
                for (j in i + 1..4) {

                    expRatingList.get(j)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.outlne
                            )
                        )
                }
            }.addTo(mPresenter.disposables)
        }


    }

    /**
     * Clear other selected view and set style for selected view and below starting from view
     * this is only for 10 different view (service rating)
     */
    private fun loadServiceRatingUI() {
        serviceRatingViewList.add(tvRating1)
        serviceRatingViewList.add(tvRating2)
        serviceRatingViewList.add(tvRating3)
        serviceRatingViewList.add(tvRating4)
        serviceRatingViewList.add(tvRating5)
        serviceRatingViewList.add(tvRating6)
        serviceRatingViewList.add(tvRating7)
        serviceRatingViewList.add(tvRating8)
        serviceRatingViewList.add(tvRating9)
        serviceRatingViewList.add(tvRating10)

        // Boxes up to the tapped one are coloured by band: 1-4 red, 5-8 yellow_dark, 9-10 blue.
        // Boxes after it get the grey border. For example, tapping box 6 (i = 5) gives rating 6,
        // red boxes 1-4, yellow boxes 5-6 and grey boxes 7-10.
        for (i in 0..9) {

            val view = serviceRatingViewList[i]
            RxView.clicks(view).subscribe {

                selectedRating = (i + 1)

                // A low selection only reaches the red band, so boxes 0..i are red.
                if (i in (0..3)) {
                    for (j in 0..i) {
                        serviceRatingViewList[j].setBackgroundColor(this.color_(R.color.red))
                        serviceRatingViewList[j].setTextColor(this.color_(R.color.white))
                    }

                    for (j in i + 1..9) {
                        serviceRatingViewList[j]
                            .background =
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.bg_grey_border
                            )
                        serviceRatingViewList[j].setTextColor(this.color_(R.color.black_slot_text))
                    }

                } else if (i in (4..7)) {
                    // Any selection from 5 to 8 fills the whole red band first.
                    for (j in 0..3) {
                        serviceRatingViewList[j].setBackgroundColor(this.color_(R.color.red))
                        serviceRatingViewList[j].setTextColor(this.color_(R.color.white))
                    }

                    for (j in 4..i) {
                        serviceRatingViewList[j].setBackgroundColor(
                            this.color_(
                                R.color.yellow_dark
                            )
                        )
                        serviceRatingViewList[j].setTextColor(this.color_(R.color.white))
                    }

                    for (j in i + 1..9) {
                        serviceRatingViewList[j]
                            .background =
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.bg_grey_border
                            )
                        serviceRatingViewList[j].setTextColor(this.color_(R.color.black_slot_text))
                    }

                } else {
                    for (j in 0..3) {
                        serviceRatingViewList[j].setBackgroundColor(this.color_(R.color.red))
                        serviceRatingViewList[j].setTextColor(this.color_(R.color.white))
                    }

                    for (j in 4..7) {
                        serviceRatingViewList[j].setBackgroundColor(
                            this.color_(
                                R.color.yellow_dark
                            )
                        )
                        serviceRatingViewList[j].setTextColor(this.color_(R.color.white))
                    }

                    // Tapping box 9 (i = 8) makes only box 9 blue; tapping box 10 makes boxes 9
                    // and 10 blue.
                    for (j in 8..i) {
                        serviceRatingViewList[j].setBackgroundColor(this.color_(R.color.blue))
                        serviceRatingViewList[j].setTextColor(this.color_(R.color.white))
                    }

                    // For i = 9 this range is empty, so no box gets the grey border.
                    for (j in i + 1..9) {
                        serviceRatingViewList[j]
                            .background =
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.bg_grey_border
                            )
                        serviceRatingViewList[j].setTextColor(this.color_(R.color.black_slot_text))
                    }
                }
            }.addTo(mPresenter.disposables)


            // Shows edtTellUsMore only while Other is checked and hides it with GONE otherwise.
            chkOther.setOnCheckedChangeListener { compoundButton, b ->
                edtTellUsMore.visibility = if (b) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Fetch summary for current appointment
     */
    private fun navigateToSummary() {
        // When offline, no request is made: an error snackbar appears and the no-internet view
        // replaces the content.
        if (isInternetConnected)
            mPresenter.callSummary(appointmentId)
        else
            internetNotAvailable()
    }

    /**
     * Stores the connection state and swaps between the content view and the offline view.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        showNoInternetView(!isInternetConnected)
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displaySummaryMessage(message: String) {
        llCallFeedback.setSnackBar(message)
    }

    override fun showNoInternetView(visibility: Boolean) {
        // True means offline: llParent is hidden and llInternetView is shown.
        llParent.visibility = if (visibility) View.GONE else View.VISIBLE
        llInternetView.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun internetNotAvailable() {
        displaySummaryMessage(this.string_(R.string.error_network))
        showNoInternetView(true)
    }

    override fun internalServer() {
        displaySummaryMessage(this.string_(R.string.error_internal_server))
    }

    /**
     * The snackbar comes first, then the summary is requested, which normally ends this screen.
     */
    override fun onFeedbackSentSuccess() {
        displaySummaryMessage(this.string_(R.string.success_send_message))
        navigateToSummary()
    }

    /**
     * Analytics for successfully send feedback to doctor
     */
    override fun analyticsForFeedbackSuccess(data: Bundle) {
        mAnalytics?.captureEvent("call_feedback_for_doctor", data)
    }

    /**
     * Move to [CallSummaryActivity] for view summary
     */
    override fun showCallSummary(summaryObject: JsonElement?) {
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to feedback. A
        // null summaryObject becomes the string "null" through Kotlin's nullable toString.
        val intent = CallSummaryActivity.newIntent(this)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra(INTENT_EXTRA_CALL_SUMMARY, summaryObject.toString())
        intent.putExtra(INTENT_EXTRA_APPOINTMENT_ID, appointmentId)
        startActivity(intent)
        finish()
    }

    override fun dismissCallSummary() {
        // Opens CallCompletedActivity with the task cleared and finishes this screen.
        val intent = CallCompletedActivity.newIntent(this)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
