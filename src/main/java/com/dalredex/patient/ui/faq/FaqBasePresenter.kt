/*
 * Runs an FAQ keyword search through the endpoint and moves an attached view through its loading,
 * results, empty, message and error states. A view must be attached with injectView before
 * searchFaqQuestion is called, because the lateinit view is read right away. Responses are handled
 * on the Android main thread, and each subscription goes into disposables so that safeDispose can
 * end it.
 */
package com.dalredex.patient.ui.faq

import android.content.Context
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.ui.faq.faqquestions.model.FaqQuestions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.UnknownHostException

open class FaqBasePresenter(private val api: AppEndPoint) {

    interface FaqBaseView {

        val context: Context?

        fun showLoadingIndicator(isShow: Boolean)

        fun noFaqDataFound(isShow: Boolean)

        fun showFaqView(isShow: Boolean)

        fun populateFaqSearchQuestions(faqSearchResultList: ArrayList<FaqQuestions>)

        fun displayMessage(message: String?)

        fun internalServer()

        fun internetNotAvailable()
    }

    private lateinit var mBaseView: FaqBaseView


    val disposables = CompositeDisposable()

    fun injectView(baseView: FaqBaseView) {
        this.mBaseView = baseView
    }

    fun safeDispose() {
        disposables.clear()
        // After dispose, any later add disposes the new subscription at once, so no further search
        // can deliver results.
        disposables.dispose()
    }

    fun searchFaqQuestion(keyword: String, corporateId: Int? = null) {
        // A null context throws here. When offline, the method returns before the loading
        // indicator is shown.
        if (!mBaseView.context!!.isInternetAvailable())
            return mBaseView.internetNotAvailable()

        mBaseView.showLoadingIndicator(true)
        api.searchFaqQuestions(
            keyword,
            corporateId
        ).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                it.printStackTrace()
                if (mBaseView.context != null) {
                    // The view is updated only while its context is still present.
                    mBaseView.showLoadingIndicator(false)
                    // Host lookup and connection failures count as lost connectivity. Any other
                    // error is shown as a server error.
                    when(it){
                        is UnknownHostException, is ConnectException -> {
                            mBaseView.internetNotAvailable()
                        }
                        else -> mBaseView.internalServer()
                    }
                }
            },
            onNext = {
                when (it.status) {
                    HttpURLConnection.HTTP_OK -> {
                        mBaseView.showLoadingIndicator(false)
                        mBaseView.showFaqView(true)
                        // An empty result is found by checking whether the data's text form is
                        // "[]". The FAQ view is still shown first.
                        if (it.data.toString() == "[]") {
                            mBaseView.noFaqDataFound(true)

                        } else {
                            // The TypeToken keeps the generic list type so that Gson can build
                            // FaqQuestions items.
                            val itemType = object : TypeToken<ArrayList<FaqQuestions>>() {
                            }.type
                            val faqSearchResultList = Gson().fromJson<ArrayList<FaqQuestions>>(
                                it.data, itemType
                            )
                            mBaseView.populateFaqSearchQuestions(faqSearchResultList)
                        }
                    }
                    // These statuses and any other non-200 status show the response message.
                    HttpURLConnection.HTTP_INTERNAL_ERROR,HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND -> {
                        mBaseView.showLoadingIndicator(false)
                        mBaseView.displayMessage(it.message)
                    }
                    else -> {
                        mBaseView.showLoadingIndicator(false)
                        mBaseView.displayMessage(it.message)
                    }
                }
            }
        ).let { disposables.add(it) }
    }
}
