/*
 * Loads one FAQ question's details from the API and passes the outcome to a registered View.
 * injectView must be called before getFaqDetails. Each request checks connectivity and shows
 * loading. Then, on the main thread, it either parses the payload and populates the view or
 * reports a message, network or server error. Subscriptions are collected in a CompositeDisposable
 * that safeDispose releases.
 */
package com.dalredex.patient.ui.faq.faqdetails

import android.content.Context
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.ui.faq.faqquestions.model.FaqQuestions
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

/*The class responsible for presenting the data*/
class FaqDetailsPresenter @Inject
constructor(private val api: AppEndPoint) {

    // Set by injectView; any use before that throws because the property is lateinit.
    private lateinit var mView: View
    private var disposables = CompositeDisposable()

    fun injectView(view: View) {
        this.mView = view
    }

    fun getFaqDetails(questionId: Int){
        // Returns before any network call when offline, so the loading indicator is never shown in
        // that case.
        if (!mView.getContext()!!.isInternetAvailable()) {
            mView.internetNotAvailable()
            return
        }
        mView.showLoadingIndicator(true)
        // Results are observed on the main thread because every branch touches views.
        val disposable = api.getFaqQuestionDetails(questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { response: GlobalResponse ->
                            when (response.status) {
                                // The status is read from the response body. Any status other than
                                // 200 hides the loading indicator and shows the response message.
                                200 -> {
                                    mView.showLoadingIndicator(false)
                                    mView.showFaqDetailsView(true)
                                    val resultJson = response.data
                                    // Expects data to be an object with a faq_question member,
                                    // such as {"faq_question": {...}}, which Gson maps onto
                                    // FaqQuestions.
                                    val faqDetailsJson = resultJson!!.asJsonObject.get("faq_question")
                                    val faqQuestions = Gson().fromJson(faqDetailsJson, FaqQuestions::class.java)
                                    mView.populateFaqDetailsData(faqQuestions)
                                }
                                else -> {
                                    mView.showLoadingIndicator(false)
                                    mView.displayMessage(response.message)
                                }
                            }
                        },
                        onError = { e ->
                            e.printStackTrace()
                            if (mView.getContext() != null) {//Checking whether the View is present or not
                                mView.showLoadingIndicator(false)
                                // An UnknownHostException is treated as lost connectivity; any
                                // other failure counts as a server error.
                                when (e) {
                                    is UnknownHostException -> {
                                        mView.internetNotAvailable()
                                    }
                                    else -> {
                                        mView.internalServer()
                                    }
                                }
                            }
                        }
                )
        // Kept so safeDispose can cancel it if the view is destroyed mid-request.
        disposables.add(disposable)
    }

    interface View {
        fun getContext(): Context?

        /*
         * Displays a message to the user.
         * Currently Just show a SnackBar.
         */
        fun displayMessage(message: String?)

        fun populateFaqDetailsData(faqDetails: FaqQuestions)

        fun showFaqDetailsView(isShow: Boolean)

        fun internalServer()

        /**
         * Handle no internet connection
         */
        fun internetNotAvailable()

        fun showLoadingIndicator(isShow: Boolean)
    }

    // clear cancels current requests; dispose then makes the container dispose anything added
    // later, so the presenter does not serve new requests after this.
    fun safeDispose() {
        this.disposables.clear()
        this.disposables.dispose()
    }

}
