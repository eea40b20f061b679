/*
 * Loads the questions of one FAQ category from appEndPoint and delivers them to the View.
 * injectView must be called before getFaqCategories, because mView is lateinit. A load first
 * checks connectivity, then shows the loading indicator and subscribes with results observed on
 * the main thread. It then branches on the status field of the response and parses the data with
 * Gson. Each subscription is added to the base presenter's disposables.
 */
package com.dalredex.patient.ui.faq.faqquestions

import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.ui.faq.FaqBasePresenter
import com.dalredex.patient.ui.faq.faqquestions.model.FaqQuestions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.net.HttpURLConnection
import java.net.UnknownHostException
import javax.inject.Inject

class FaqQuestionsPresenter @Inject constructor(private val appEndPoint: AppEndPoint) : FaqBasePresenter(appEndPoint) {

    private lateinit var mView: FaqQuestionsPresenter.View

    interface View : FaqBasePresenter.FaqBaseView {
        fun populateFaqQuestions(faqQuestionList: ArrayList<FaqQuestions>)
    }

    /**
     * This stores the view both in the base presenter and in the typed mView used for
     * populateFaqQuestions.
     */
    fun injectView(view: FaqQuestionsPresenter.View) {
        super.injectView(view)
        this.mView = view
    }

    fun getFaqCategories(categoryId: Int) {
        // The !! throws if the view has no context. Without connectivity, no request is made and
        // the loading indicator is never shown.
        if (!isInternetAvailable(mView.context!!)) {
            mView.internetNotAvailable()
            return
        }

        mView.showLoadingIndicator(true)

        val disposable = appEndPoint.getFaqQuestions(categoryId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (mView.context != null) {
                        // The UI is updated only while the view still has a context, so an error
                        // that arrives after the screen has gone is only printed.
                        mView.showLoadingIndicator(false)
                        //Check for various possible exceptions/errors/failures
                        if (it is UnknownHostException) {
                            // A host lookup failure is reported as no internet; any other error,
                            // such as a timeout, is reported as a server error.
                            mView.internetNotAvailable()
                        } else {
                            mView.internalServer()
                        }
                    }
                },
                onNext = {
                    it.let { globalResponse: GlobalResponse ->
                        when (globalResponse.status) {
                            // This is the status field inside the response body, not the transport
                            // status of the HTTP call.
                            HttpURLConnection.HTTP_OK -> {
                                // 200 Ok (If Everything works fine)
                                mView.showLoadingIndicator(false)

                                // The TypeToken keeps the element type past erasure, so Gson
                                // builds FaqQuestions objects instead of generic maps.
                                val faqCategoryListType = object : TypeToken<ArrayList<FaqQuestions>>() {}.type
                                val faqQuestionList = Gson().fromJson<ArrayList<FaqQuestions>>(globalResponse.data, faqCategoryListType)
                                mView.populateFaqQuestions(faqQuestionList)
                            }
                            HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                                // 500 Internal server error
                                mView.showLoadingIndicator(false)
                                mView.displayMessage(globalResponse.message)
                            }
                            // 403, 404, 500 and every other non-200 status are handled the same
                            // way: the indicator is hidden and the server's message is shown.
                            HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND -> {
                                // 403 Forbidden
                                // 404 Not Found
                                mView.showLoadingIndicator(false)
                                mView.displayMessage(globalResponse.message)
                            }
                            else -> {
                                mView.showLoadingIndicator(false)
                                mView.displayMessage(globalResponse.message)

                            }
                        }
                    }
                }
            )
        // Adding the subscription here keeps it together with the presenter's other subscriptions,
        // so it can be disposed with them and not left running.
        disposables.add(disposable)
    }

}
