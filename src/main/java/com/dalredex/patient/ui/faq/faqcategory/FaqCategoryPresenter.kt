/*
 * Loads FAQ categories one page at a time from appEndPoint and passes each page to the view.
 * nextPage holds the page to request next. It starts at "1" and is replaced after each successful
 * page by the value in the X-Pagination header. injectView must run before getFaqCategories,
 * because mView is lateinit. Responses are handled on the main thread, and failures are turned
 * into a no-internet, server-message or internal-server callback.
 */
package com.dalredex.patient.ui.faq.faqcategory

import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.shareddata.model.PaginationModel
import com.dalredex.patient.ui.faq.FaqBasePresenter
import com.dalredex.patient.ui.faq.faqcategory.model.FaqCategory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import java.net.UnknownHostException
import java.util.ArrayList

import javax.inject.Inject

import retrofit2.Response

class FaqCategoryPresenter @Inject constructor(private val appEndPoint: AppEndPoint) :
    FaqBasePresenter(appEndPoint) {

    /**
     * The value must parse as an Int, because getFaqCategories calls toInt() on it. A non-numeric
     * string throws NumberFormatException.
     */
    var nextPage: String? = "1"

    private lateinit var mView: View

    fun injectView(view: View) {
        // The view is given to the base presenter and also kept here, so the calls below can use
        // this file's View methods.
        super.injectView(view)
        mView = view
    }

    /**
     * nextPage only advances on a 200 response. A second call before the first finishes therefore
     * asks for the same page again.
     */
    fun getFaqCategories(organisationID: Int) {
        mView.context!!.run {
            if (isInternetAvailable()) {
                // A null next page means the last page has already been loaded
                nextPage?.run {
                    mView.showLoadMore(true)
                    // The subscription is added to the base presenter's disposables, and observeOn
                    // moves callbacks to the main thread so they can touch the view.
                    disposables.add(appEndPoint.getFaqCategories(this.toInt(), organisationID).observeOn(
                        AndroidSchedulers.mainThread()
                    ).subscribeBy(
                        onError = {
                            it.printStackTrace()
                            mView.context?.run {
                                mView.showLoadMore(false)
                                when (it) {
                                    is UnknownHostException -> {
                                        mView.internetNotAvailable()
                                    }
                                    else -> {
                                        mView.internalServer()
                                    }
                                }
                            }
                        },

                        onNext = { response: Response<GlobalResponse> ->
                            when (response.body()?.status) {
                                200 -> {
                                    mView.showLoadMore(false)
                                    val paginationModel =
                                        Gson().fromJson(response.headers()["X-Pagination"], PaginationModel::class.java)
                                    val type = object : TypeToken<ArrayList<FaqCategory>>() {}.type
                                    val faqCategories: ArrayList<FaqCategory> = Gson().fromJson(
                                        response.body()?.data!!,
                                        type
                                    )
                                    // The page just loaded is passed before nextPage is updated.
                                    // For example, the first call hands "1" to the view, then
                                    // nextPage becomes the header's value, such as "2".
                                    mView.populateFaqCategory(faqCategories, nextPage!!)
                                    nextPage = paginationModel.nextPage
                                }
                                // For these statuses, the server's own message is shown and
                                // nextPage stays unchanged.
                                404, 500, 403 -> {
                                    mView.showLoadMore(false)
                                    mView.displayMessage(response.body()?.message)
                                }
                                else -> {
                                    mView.showLoadMore(false)
                                    mView.internalServer()
                                }
                            }
                        }
                    ))
                }
            } else {
                // No request is made when offline, so the next call asks for the same page.
                mView.internetNotAvailable()
            }
        }
    }

    /**
     * The screen that receives category pages and shows or hides the loading row.
     */
    interface View : FaqBasePresenter.FaqBaseView {
        fun populateFaqCategory(list: ArrayList<FaqCategory>, nextPage: String)
        fun showLoadMore(isShow: Boolean)
    }
}
