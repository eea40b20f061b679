/*
 * Loads one page of downloadable documents of a given type per call and reports the outcome to an
 * attached View. injectView must run before getDownloadFiles, and userHolder must be injected and
 * hold a token. Each successful page reads the "X-Pagination" header to move nextPage, which
 * starts at "1" and becomes null after the last page. Once it is null, further calls do nothing.
 * Requests are held in a CompositeDisposable that safeDispose releases.
 */
package com.dalredex.patient.ui.downloads

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.shareddata.model.PaginationModel
import com.dalredex.patient.ui.downloads.model.DownloadModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class DownloadPresenter @Inject constructor(val api: AppEndPoint) {
    val disposables = CompositeDisposable()
    @Inject
    lateinit var userHolder: UserHolder
    lateinit var view: View
    /**
     * Kept as text and parsed with toInt per request, e.g. "2" asks for page 2; null stops all
     * further requests.
     */
    var nextPage: String? = "1"

    /**
     * Callbacks the presenter drives; each outcome of getDownloadFiles ends in hideProgress or
     * noInternetConnection.
     */
    interface View {
        fun getContext(): Context?
        fun noInternetConnection()
        fun internalServer()
        fun showProgress()
        fun hideProgress()
        fun showDownloadView(isShow: Boolean)
        fun displayMessage(message: String)
        fun emptyDownloadData(isShow: Boolean)
        fun populateDownloadData(downloadData: ArrayList<DownloadModel>)
    }

    /**
     * Must be called before getDownloadFiles, because view is lateinit and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    fun injectView(view: View) {
        this.view = view
    }
    fun getDownloadFiles(documentType : String?) {
        // The offline check comes before the page check, so an offline call reports no connection
        // even after the last page.
        if (!view.getContext()!!.isInternetAvailable()) {
            view.noInternetConnection()
            return
        }
        // nextPage is null once the last page has been loaded
        if (nextPage != null) {
            view.showProgress()
            // Results are observed on the main thread so the callbacks can touch views, and the
            // subscription is kept so safeDispose can cancel a request in flight.
            disposables.add(
                api.getDownloadFiles(
                    userHolder.token!!,
                    nextPage!!.toInt(),
                   documentType!!
                ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            if (view.getContext() != null) {
                                // Errors are reported only while the view still has a context; an
                                // UnknownHostException counts as offline, any other error as a
                                // server failure.
                                view.hideProgress()
                                if (it is UnknownHostException) {
                                    view.noInternetConnection()
                                } else {
                                    view.internalServer()
                                }
                            }
                        },
                        onNext = {
                            when (it.body()?.status) {
                                // The status comes from the response body, not the HTTP code; a
                                // missing body gives null and falls through to internalServer.
                                200 -> {
                                    view.hideProgress()
                                    val paginationHeader = it.headers().get("X-Pagination")
                                    // Without the header the page is shown as empty and nextPage
                                    // is left unchanged.
                                    if (paginationHeader == null) {
                                        view.emptyDownloadData(true)
                                    } else {
                                        var gson = Gson()
                                        val paginationModel = gson.fromJson(
                                            paginationHeader,
                                            PaginationModel::class.java
                                        )

                                        // The cursor moves before the data is inspected, so an
                                        // empty page still advances or ends pagination.
                                        nextPage = paginationModel.nextPage

                                        val responseData = it.body()?.data.toString()

                                        // The data is compared as text: only a literal empty JSON
                                        // array "[]" counts as empty, and anything else is parsed
                                        // as a list.
                                        when (responseData) {
                                            "[]" -> {
                                                view.emptyDownloadData(true)
                                            }
                                            else -> {
                                                // TypeToken keeps the ArrayList<DownloadModel>
                                                // element type that erasure would lose, so Gson
                                                // builds DownloadModel objects rather than plain
                                                // maps.
                                                val downloadListType = object :
                                                    TypeToken<ArrayList<DownloadModel>>() {}.type

                                                gson = Gson()
                                                val downloadList = gson.fromJson<ArrayList<DownloadModel>>(it.body()?.data, downloadListType)
                                                view.showDownloadView(true)
                                                // Only the current page's items are passed;
                                                // combining pages is left to the view.
                                                view.populateDownloadData(downloadList)
                                            }
                                        }
                                    }
                                }
                                // These body statuses carry a server message that is shown as-is,
                                // and the message is asserted non-null.
                                404, 500, 403, 801 -> {
                                    view.hideProgress()
                                    view.displayMessage(it.body()?.message!!)
                                }
                                else -> {
                                    view.hideProgress()
                                    view.internalServer()
                                }
                            }
                        }
                    )
            )

        }
    }

    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

}
