/*
 * Shows a single FAQ question and its HTML answer using FaqDetailsPresenter. On creation the
 * activity injects itself, registers as the presenter's view, reads the question and corporate ids
 * from the intent and requests the details. The presenter then calls back into the View methods to
 * switch between the loading, content and offline panels, and onDestroy cancels pending work.
 */
package com.dalredex.patient.ui.faq.faqdetails

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.faq.faqquestions.model.FaqQuestions
import com.dalredex.patient.ui.helper.CustomWebViewClient
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.activity_faq_details.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class FaqDetailsActivity : BaseActivity(), FaqDetailsPresenter.View {

    @Inject
    lateinit var mPresenter: FaqDetailsPresenter


    /**
     * Defaults to 64 and is replaced only when the launching intent carries FAQ_CDRPORATE_ID.
     */
    var corporateId = 64
    private var isInternetConnected = true
    private var questionId = -1

    private var isFaqDetailsCalled = false

    /**
     * Stores the latest connectivity state for the retry button; losing the connection swaps the
     * content panel for the offline panel, while regaining it waits for retry.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("No Internet connection ")
        this.isInternetConnected = isInternetConnected
        if (!isInternetConnected) {
            showFaqDetailsView(false)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // Must run before initData, because getFaqDetails reads the presenter's lateinit view and
        // would throw if it were unset.
        mPresenter.injectView(this)

        if (intent.hasExtra(FAQ_CDRPORATE_ID)) {
            corporateId = intent.getIntExtra(FAQ_CDRPORATE_ID, 64)
        }

        initData()
        handleListener()
    }

    private fun handleListener() {
        // When connected, the content panel is shown again; while isFaqDetailsCalled is false the
        // details are requested anew, so the presenter's own connectivity check can still fall
        // back to the offline panel.
        btnRetry.setOnClickListener {
            if (isInternetConnected) {
                showFaqDetailsView(true)
            } else if (isFaqDetailsCalled) {
                internetNotAvailable()
            }
            if (!isFaqDetailsCalled) {//Fetch FAQ Question and answer details
                mPresenter.getFaqDetails(questionId)
            }

        }
        // throttleFirst keeps only the first click in each one-second window, so taps at 0 ms and
        // 400 ms open one chooser.
        RxView.clicks(btnContactUs).throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe {
                    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null))
                    startActivity(Intent.createChooser(emailIntent, string_(R.string.text_send_email)))
                }
    }

    private fun initData() {
        // A missing extra yields -1, which is still passed to the presenter as the question id.
        questionId = intent.getIntExtra(FAQ_QUESTION_ID, -1)
        mPresenter.getFaqDetails(questionId)
    }

    /**
     * The content and offline panels are exclusive: one is visible exactly when the other is gone.
     */
    override fun showFaqDetailsView(isShow: Boolean) {
        rlFaqBg.visibility = if (isShow) View.VISIBLE else View.GONE
        llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String?) {
        message?.let { setSnackBar(rlRootLayout, it) }
    }

    override fun internalServer() {
        setSnackBar(rlRootLayout, string_(R.string.error_internal_server))
    }

    /**
     * Called both by the presenter and by retry; besides the snackbar it hides the content panel.
     */
    override fun internetNotAvailable() {
        setSnackBar(rlRootLayout, string_(R.string.error_network))
        showFaqDetailsView(false)
    }

    override fun populateFaqDetailsData(faqDetails: FaqQuestions) {
        rlFaqBg.visible()
        tvFaqTitle.text = faqDetails.question
        // The answer is an HTML fragment, so it is wrapped in a full document whose style loads
        // the bundled font from assets and sets color, size and margins.
        val body = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/gotham_book.otf\")}body {font-family: MyFont; color: #757575; font-size: 13px; text-align:left; margin-left: -0.5px; margin-right: 1px; margin-top: -1px;}</style></head><body>"
        val webData = body + faqDetails.answer.toString() + "</body></html>"
        wvFaqDetails?.settings?.javaScriptEnabled = true
        wvFaqDetails.webViewClient = CustomWebViewClient(this, string_(R.string.app_name))
        wvFaqDetails.loadDataWithBaseURL(null, webData, "text/html", "utf-8", null)
    }

    override fun onDestroy() {
        // Cancels pending requests before the activity goes away, so no callback reaches a
        // destroyed view.
        mPresenter.safeDispose()
        super.onDestroy()
    }

    override fun getContext(): Context = this

    override fun getLayoutResId() = R.layout.activity_faq_details

    companion object {
        const val FAQ_CDRPORATE_ID = "Corporate_Id"

        private const val FAQ_QUESTION_ID = "FaqQuestionId"

        fun newIntent(context: Context, questionId: Int, corporateId: Int): Intent {
            return Intent(context, FaqDetailsActivity::class.java)
                    .putExtra(FAQ_QUESTION_ID, questionId)
                    .putExtra(FAQ_CDRPORATE_ID, corporateId)
                    .putExtra("KEY_BACK_ENABLE", true)
        }
    }
}
