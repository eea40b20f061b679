/*
 * Runs a pharmacy search screen and lets the user set a preferred pharmacy by calling the injected
 * AppEndPoint and reporting each outcome back through View. injectView must run before
 * searchPharmacy or updatePreferredPharmacy, because both read the lateinit mView. Search results
 * are paged: nextPage holds the page to request next. It resets to "1" on a new keyword and is
 * replaced from the X-Pagination header after each successful page. A null value stops further
 * loads. Every subscription goes into one CompositeDisposable, which safeDispose tears down.
 */
package com.dalredex.patient.ui.preferredpharmacy.searchpharmacy

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.PaginationModel
import com.dalredex.patient.ui.preferredpharmacy.model.PreferredPharmacyModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.UnknownHostException
import javax.inject.Inject

class SearchPreferredPharmacyPresenter @Inject constructor(val api: AppEndPoint) {

    /**
     * Callbacks run on the Android main thread because both requests use observeOn(mainThread). A
     * null context makes the error handlers skip all UI calls.
     */
    interface View {
        val context: Context?
        fun displayMessage(message: String?)
        fun internetNotAvailable()
        fun internalServer()
        fun showPharmacyView(isShow: Boolean)
        fun showLoadMoreProgress(isShow: Boolean)
        fun showLoadingIndicator(isShow: Boolean)
        fun populatePharmacy(list: ArrayList<PreferredPharmacyModel>, nextPage: String?)
        fun populateUpdatedPharmacy(pharmacyModel: PreferredPharmacyModel)
        fun updateDefaultPharmacyItem(pharmacyModel: PreferredPharmacyModel, previousPharmacyId: Int)
        fun unCheckMakeDefaultView(adapterPosition: Int)
        fun noPharmacyFound(isShow: Boolean)
        fun captureAnalyticsForNotFoundPharmacy(keyword: String)
    }

    /**
     * Field-injected, so it is only usable after the injector has run; its token is sent with
     * every request.
     */
    @Inject
    lateinit var userHolder: UserHolder

    private lateinit var mView: View

    /**
     * Shared by searches and preference updates. After safeDispose disposes it, RxJava disposes
     * anything added later at once.
     */
    val disposables = CompositeDisposable()

    /**
     * Holds only the latest search subscription, so a new keyword can cancel the request still in
     * flight.
     */
    private var searchDisposable: Disposable? = null

    fun injectView(view: View) {
        mView = view
    }

    /**
     * Page number kept as text and parsed with toInt per request. For example, it is "1" for the
     * first call, then "2" if the header says so, then null after the last page.
     */
    var nextPage: String? = "1"
    fun searchPharmacy(keyword: String, isCalledFromTextChange: Boolean, isDefaultOrgRequired: Boolean, orderId: Int? = null) {

        // An empty keyword means a nearby-address search, and only then is the extra flag passed
        // to the endpoint.
        val isNearByAddressNeeded: Boolean = keyword.isEmpty()

        // Checked before any state changes, so an offline call leaves nextPage and the running
        // search untouched.
        if (!mView.context!!.isInternetAvailable()) {
            mView.internetNotAvailable()
            return
        }

        // A text change restarts paging. CompositeDisposable.remove also disposes the old search,
        // so its late results never reach the view. Load-more calls pass false and continue from
        // nextPage.
        if (isCalledFromTextChange) {
            searchDisposable?.let { disposables.remove(it) }
            nextPage = "1"
        }

        // Null means the last page was already loaded, so no request is made.
        if (nextPage != null) {

            mView.showLoadMoreProgress(true)

            val searchPharmacy =
                if (isNearByAddressNeeded) {
                    api.searchPharmacy(
                            userHolder.token!!,
                            keyword,
                            nextPage!!.toInt(),
                            isDefaultOrgRequired,
                            orderId,
                            isNearByAddressNeeded
                    )
                } else {
                    api.searchPharmacy(
                            userHolder.token!!,
                            keyword,
                            nextPage!!.toInt(),
                            isDefaultOrgRequired,
                            orderId
                    )
                }
            // This local api is the subscription and shadows the endpoint property of the same
            // name.
            val api = searchPharmacy
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (mView.context == null) return@subscribeBy
                        mView.showLoadMoreProgress(false)
                        if (it is UnknownHostException) {
                            // A DNS failure is reported as no internet, and any other error as a
                            // server problem.
                            mView.internetNotAvailable()
                            return@subscribeBy
                        }
                        mView.internalServer()
                    },
                    onNext = { network ->
                        val type: Type = object : TypeToken<ArrayList<PreferredPharmacyModel>?>() {}.type

                        when (network.body()?.status) {

                            // Branches on the status field inside the response body, not on the
                            // HTTP response code.
                            HttpURLConnection.HTTP_OK -> {

                                mView.showLoadMoreProgress(false)

                                val gson1 = Gson()
                                // Gson returns null for a missing header, which makes nextPage
                                // null below and ends paging.
                                val pagination: PaginationModel? =
                                    gson1.fromJson(
                                        network.headers()["X-Pagination"],
                                        PaginationModel::class.java
                                    )

                                // Only data that serialises exactly to "[]" counts as no results.
                                val dataListString = network.body()?.data.toString()

                                //capturing pharmacy view screen status
                                mView.showPharmacyView(true)

                                //showing not found screen view
                                if (dataListString == "[]")
                                {
                                    mView.noPharmacyFound(true)
                                    // The searched keyword is passed along with the not-found
                                    // event.
                                    mView.captureAnalyticsForNotFoundPharmacy(keyword)
                                }
                                else {
                                    val list: ArrayList<PreferredPharmacyModel> = Gson().fromJson(
                                        network.body()?.data!!,
                                        type
                                    )
                                    // nextPage still holds the page just loaded here, for example
                                    // "1" on a fresh search, because it is updated only after this
                                    // call.
                                    mView.populatePharmacy(list, nextPage)
                                }
                                nextPage = pagination?.nextPage
                                if (nextPage == null) {
                                    mView.showLoadMoreProgress(false)
                                }
                            }

                            // These statuses hide the load-more progress and show the server message.
                            HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN -> {
                                mView.showLoadMoreProgress(false)
                                mView.displayMessage(network.body()?.message)
                            }

                            else -> {
                                mView.showLoadMoreProgress(false)
                                mView.displayMessage(network.body()?.message)
                            }
                        }
                    }
                )
            searchDisposable = api
            disposables.add(api)

        }
    }

    /**
     * Both previousPharmacyId and adapterPosition equal to -1 marks a call not tied to a list row.
     * That mode uses the loading indicator and populateUpdatedPharmacy, while row mode updates or
     * reverts the row at adapterPosition.
     */
    fun updatePreferredPharmacy(pharmacyModel: PreferredPharmacyModel, previousPharmacyId: Int, adapterPosition: Int) {

        if (!mView.context!!.isInternetAvailable()) {
            mView.internetNotAvailable()
            return
        }

        // The request body carries only the pharmacy id under the organization id key.
        val jsonObject = JsonObject()
        jsonObject.addProperty(
            ApiKeys.keyOrganizationId,
            pharmacyModel.id
        )

        val api = api.updatePreferredPharmacy(
            userHolder.token!!,
            jsonObject
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (mView.context == null) return@subscribeBy
                    if (previousPharmacyId == -1 && adapterPosition == -1) {
                        mView.showLoadingIndicator(false)
                    } else {
                        mView.unCheckMakeDefaultView(adapterPosition)
                    }
                    if (it is UnknownHostException) {
                        mView.internetNotAvailable()
                        return@subscribeBy
                    }
                    mView.internalServer()
                },
                onNext = { network ->

                    if (previousPharmacyId == -1 && adapterPosition == -1) {
                        // Hidden before checking the status, so every response clears the
                        // indicator in non-row mode.
                        mView.showLoadingIndicator(false)
                    }

                    when (network.status) {

                        HttpURLConnection.HTTP_OK -> {
                            if (previousPharmacyId == -1 && adapterPosition == -1) {
                                mView.populateUpdatedPharmacy(
                                    pharmacyModel
                                )
                            } else {
                                mView.updateDefaultPharmacyItem(
                                    pharmacyModel,
                                    previousPharmacyId
                                )
                            }
                        }

                        HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN -> {
                            // Only a row-mode call reverts the make-default checkbox, so the list
                            // does not show a default the server rejected.
                            if (previousPharmacyId != -1 && adapterPosition != -1) {
                                mView.unCheckMakeDefaultView(adapterPosition)
                            }
                            mView.displayMessage(network.message)
                        }
                    }
                })
        disposables.add(api)
    }

    /**
     * clear disposes every active request. dispose then makes later additions dispose immediately,
     * so the presenter should not be reused after this.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }
}
