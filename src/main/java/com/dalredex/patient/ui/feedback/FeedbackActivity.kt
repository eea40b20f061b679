/*
 * Collects feedback for the order whose id arrives in the ORDER_ID extra: two five-star ratings,
 * three yes/no radio pairs and a required text note. Star taps are RxView click streams that
 * record a 1..5 rating and redraw that row. The submit stream checks the inputs, builds a nested
 * JSON request and passes it to the injected presenter. The presenter answers through the view
 * interface to toggle the progress bar, show messages, or show a success message and close.
 * Injection and injectView must run before any subscription is added to the presenter's
 * disposables.
 */
package com.dalredex.patient.ui.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.ui.base.BaseActivity
import com.google.gson.JsonObject
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.rxkotlin.addTo

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_call_feedback_new.*

import timber.log.Timber

class FeedbackActivity : BaseActivity(), FeedbackPresenter.FeedbackBaseViewNew {
    /**
     * Stays 0 when the extra is missing, and 0 is then sent as the order id.
     */
    private var order_id: Int = 0

    @Inject
    lateinit var feedbackPresenter: FeedbackPresenter

    override fun internalServer() {

    }

    override fun internetNotAvailable() {

    }

    override fun noFaqDataFound(isShow: Boolean) {
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected " + isInternetConnected)
    }

    override fun getLayoutResId(): Int = R.layout.activity_call_feedback_new

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        feedbackPresenter.injectView(this)

        order_id = intent.getIntExtra("ORDER_ID", 0)
        val tvOrderId = findViewById<TextView>(R.id.tvOrderId)
        tvOrderId.text = "ORDER ID : #" + order_id


        // The rating lists are declared further down but are filled at construction, so they
        // already exist here; list index 0..4 matches star position 1..5.
        docRatingList.add(findViewById(R.id.imgStarExp1))
        docRatingList.add(findViewById(R.id.imgStarExp2))
        docRatingList.add(findViewById(R.id.imgStarExp3))
        docRatingList.add(findViewById(R.id.imgStarExp4))
        docRatingList.add(findViewById(R.id.imgStarExp5))

        expRatingList.add(findViewById(R.id.imgStarExp11))
        expRatingList.add(findViewById(R.id.imgStarExp22))
        expRatingList.add(findViewById(R.id.imgStarExp33))
        expRatingList.add(findViewById(R.id.imgStarExp44))
        expRatingList.add(findViewById(R.id.imgStarExp55))


        // Tapping star i fills stars 0..i and outlines the rest
        for (i in 0..4) {
            RxView.clicks(docRatingList[i])
                    .subscribe {
                        // Example: tapping index 2 stores 3, fills stars 0..2 and outlines 3..4.
                        // For index 4 the range 5..4 is empty, so nothing is outlined.
                        selectedDocRating = i + 1
                        for (j in 0..i) {
                            docRatingList[j].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.filled))
                        }
                        for (j in (i + 1)..4) {
                            docRatingList[j].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outlne))
                        }
                    }.addTo(feedbackPresenter.disposables)

            // Same fill logic for the second row, stored in selectedExpRating.
            RxView.clicks(expRatingList[i])
                    .subscribe {
                        selectedExpRating = i + 1
                        for (j in 0..i) {
                            expRatingList[j].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.filled))
                        }
                        for (j in (i + 1)..4) {
                            expRatingList[j].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outlne))
                        }
                    }.addTo(feedbackPresenter.disposables)
        }


        RxView.clicks(findViewById<Button>(R.id.btnSubmit))
                .subscribe {

                    // Each yes/no pair needs one checked button. The first pair that fails shows
                    // the mandatory-details snackbar and ends this click. Star ratings are not
                    // checked, so an untapped row is sent as 0.
                    if (!(findViewById<RadioButton>(R.id.rbFirstRadio).isChecked || findViewById<RadioButton>(R.id.rbSecondRadio).isChecked)) {
                        setSnackBar(clRootView, string_(this,R.string.error_mandatory_details_empty))
                        return@subscribe
                    }

                    if (!(findViewById<RadioButton>(R.id.rbFirstRadio1).isChecked || findViewById<RadioButton>(R.id.rbFirstRadio2).isChecked)) {
                        setSnackBar(clRootView, string_(this,R.string.error_mandatory_details_empty))
                        return@subscribe
                    }

                    if (!(findViewById<RadioButton>(R.id.rbFirstRadio3).isChecked || findViewById<RadioButton>(R.id.rbFirstRadio4).isChecked)) {
                        setSnackBar(clRootView, string_(this,R.string.error_mandatory_details_empty))
                        return@subscribe
                    }

                    val thingToimprove = findViewById<EditText>(R.id.edtTellUsMore).text.toString()

                    // The text is not trimmed, so a note of only spaces passes.
                    if (thingToimprove.isEmpty()) {
                        setSnackBar(clRootView, string_(this, R.string.error_mandatory_details_empty))
                        return@subscribe
                    }

                    // The checks above ensure one button of each pair is checked, so each answer
                    // ends as yes or no.
                    val deliverTime: String = if (findViewById<RadioButton>(R.id.rbFirstRadio).isChecked) "yes" else if (findViewById<RadioButton>(R.id.rbSecondRadio).isChecked) "no" else ""

                    val useUsAgain: String = if (findViewById<RadioButton>(R.id.rbFirstRadio1).isChecked) "yes" else if (findViewById<RadioButton>(R.id.rbFirstRadio2).isChecked) "no" else ""

                    val recommend: String = if (findViewById<RadioButton>(R.id.rbFirstRadio3).isChecked) "yes" else if (findViewById<RadioButton>(R.id.rbFirstRadio4).isChecked) "no" else ""


                    // Request shape: one object under keyOrderFeedback that holds the order id,
                    // both ratings, the three answers and the note. The second star row goes under
                    // keyAllDayDrRating and the first under keyEasyOrderProcess.
                    val req = JsonObject()
                    val orderFeedback = JsonObject()
                    orderFeedback.addProperty(ApiKeys.keyOrderId, order_id)
                    orderFeedback.addProperty(ApiKeys.keyAllDayDrRating, selectedExpRating)
                    orderFeedback.addProperty(ApiKeys.keyDeliveryTimeAndCondition, deliverTime)
                    orderFeedback.addProperty(ApiKeys.keyEasyOrderProcess, selectedDocRating)
                    orderFeedback.addProperty(ApiKeys.keyUseUsAgain, useUsAgain)
                    orderFeedback.addProperty(ApiKeys.keyRecommendUs, recommend)
                    orderFeedback.addProperty(ApiKeys.keyThingToImprove, edtTellUsMore.text.toString())

                    req.add(ApiKeys.keyOrderFeedback, orderFeedback)
                    feedbackPresenter.addFeedback(req)
                }

        // Keeps the parent from intercepting touches while the text field is being scrolled
        edtTellUsMore.setOnTouchListener { v, event ->
            if (v.id == R.id.edtTellUsMore) {
                // Sent on every touch, so a scrolling parent cannot take over the gesture inside
                // the text field. It is released again on ACTION_UP.
                v.parent.requestDisallowInterceptTouchEvent(true)
                // Masking drops the pointer-index bits, so multi-touch events still compare as
                // plain actions.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false lets the EditText handle the touch itself, so cursor placement and
            // its own scrolling still work.
            return@setOnTouchListener false
        }
    }

    private val docRatingList = ArrayList<ImageView>()
    private val expRatingList = ArrayList<ImageView>()

    override fun showSuccesMessage(msg: String) {
        progress.visibility = View.GONE
        setSnackBar(clRootView, msg)
        // The delay keeps the screen open for 2000 ms so the success snackbar can be read before
        // the activity finishes.
        Handler().postDelayed({
            finish()
        }, 2000)
    }

    override fun displayMessage(message: String) {
        setSnackBar(clRootView, message)
    }

    /**
     * 0 means no star in that row has been tapped; a tap sets 1..5.
     */
    private var selectedDocRating = 0
    private var selectedExpRating = 0
    override fun showLoadingIndicator(isShow: Boolean) {
        if (isShow) {
            progress.visibility = View.VISIBLE
        } else {
            progress.visibility = View.GONE
        }
    }

    /**
     * Hands the activity itself to the presenter wherever it needs a Context.
     */
    override fun getContext(): Context {
        return this@FeedbackActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the addTo(feedbackPresenter.disposables) calls in onCreate.
        feedbackPresenter.safeDispose()
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard when the screen loses the foreground.
        hideKeyboard(this, currentFocus)
    }

    companion object {
        /**
         * Only ORDER_ID is read by this activity; the close flag and title extras are not read in
         * the code shown.
         */
        fun newIntent(context: Context, orderid: Int, title: String): Intent {
            return Intent(context, FeedbackActivity::class.java)
                    .putExtra("KEY_CLOSE_ENABLE", true)
                    .putExtra(Intent.EXTRA_TITLE, title)
                    .putExtra("ORDER_ID", orderid)
        }
    }
}
