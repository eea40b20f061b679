/*
 * Runs paged read-code searches through the API and passes results, empty results and errors to an
 * attached View on the main thread. The View must be attached with injectView and userHolder must
 * be injected before searchReadCodes runs, since both are lateinit. Each request fetches the page
 * held in nextPage. A successful response replaces nextPage with the value from the X-Pagination
 * header. Once nextPage is null, no further request is made until a text-change search resets it
 * to "1".
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory

import android.content.Context

import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.PaginationModel
import com.dalredex.patient.ui.clinicalrecords.model.MedicalConditionReadCode
import com.dalredex.patient.ui.clinicalrecords.model.SearchReadCodesResponse
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.net.UnknownHostException

import javax.inject.Inject

import retrofit2.Response

class ReadCodePresenter @Inject constructor(private val api: AppEndPoint) {
    
    @Inject
    lateinit var userHolder: UserHolder
    
    lateinit var view: View


    /**
     * Page to request next, as a numeric string; null means the last page has been fetched.
     */
    var nextPage: String? = "1"
    val disposables = CompositeDisposable()
    // The read-code request in flight; disposables also holds the screens' text and scroll watchers.
    private var searchDisposable: Disposable? = null

    fun injectView(view: View) {
        this.view = view
    }

    fun searchReadCodes(keyword: String,
                        isCalledFromTextChange: Boolean) {

        // The context is force-unwrapped, so a view with a non-null context is required here.
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {

            if (isCalledFromTextChange) {
                // Any earlier search still in flight is cancelled so its results do not arrive late.
                searchDisposable?.let { disposables.remove(it) }
                // A new keyword always restarts from the first page.
                nextPage = "1"
            }

            // When pagination is exhausted nothing is requested and no progress is shown.
            if (nextPage != null) {
                view.showLoadMoreProgress(true)
                // The token is force-unwrapped and the page string is parsed with toInt, so a
                // non-numeric page would throw.
                val disposable = api.searchReadCodes(userHolder.getToken()!!, keyword, nextPage!!.toInt())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = { throwable ->
                                    throwable.printStackTrace()
                                    if (view.context != null) {
                                        // The view is touched only while it still has a context;
                                        // only UnknownHostException is reported as no connection,
                                        // and other failures just hide the progress.
                                        view.showLoadMoreProgress(false)
                                        if (throwable is UnknownHostException) {
                                            view.internetNotAvailable()
                                        }
                                    }
                                },
                                onNext = { it: Response<SearchReadCodesResponse> ->
                                    if (it.body()?.status == 200) {
                                        view.showLoadMoreProgress(false)
                                        // Pagination metadata arrives as JSON in a response header
                                        // rather than in the body.
                                        val paginationModel = Gson().fromJson(
                                                it.headers()["X-Pagination"],
                                                PaginationModel::class.java)
                                        // An empty result is detected by comparing the list's
                                        // toString to "[]".
                                        if (it.body()?.data.toString() == "[]") {
                                            view.noReadCodeFound(true)
                                        } else {
                                            view.noReadCodeFound(false)
                                            // nextPage still holds the page just fetched here,
                                            // because it is updated only on the following line.
                                            view.populateReadCodeResult(it.body()?.data!!, nextPage)
                                        }
                                        nextPage = paginationModel.nextPage
                                    } else if (it.body()?.status == 404 ||
                                            it.body()?.status == 500 ||
                                            it.body()?.status == 403) {
                                        view.showLoadMoreProgress(false)
                                        // For these statuses the body's message is shown.
                                        view.displayMessageFromReadCode(it.body()?.message)

                                    } else {
                                        view.showLoadMoreProgress(false)
                                        // Falls back to the HTTP status message when the body has
                                        // none.
                                        view.displayMessageFromReadCode(it.body()?.message ?: it.message())
                                    }
                                }
                        )
                // Kept so a later text-change search can remove it from the composite, which also
                // disposes it.
                searchDisposable = disposable
                disposables.add(disposable)
            }
        }
    }

    fun safeDispose() {
        // After dispose, the composite disposes anything added later, so this presenter cannot run
        // searches again.
        disposables.clear()
        disposables.dispose()
    }

    /**
     * Callbacks are invoked on the main thread, via observeOn.
     */
    interface View {
        val context: Context?

        fun showLoadMoreProgress(isShow: Boolean)
        fun populateReadCodeResult(medicineAutocompleteResult: java.util.ArrayList<MedicalConditionReadCode>,
                                   nextPage: String?)

        fun internetNotAvailable()
        fun noReadCodeFound(isShow: Boolean)
        fun displayMessageFromReadCode(message: String?)
    }

}
