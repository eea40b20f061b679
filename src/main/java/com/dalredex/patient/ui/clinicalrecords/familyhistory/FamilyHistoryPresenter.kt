/*
 * Loads the user's family history page by page and adds new entries, passing results to one of two
 * screen contracts. A list screen registered through injectView drives getFamilyHistory, and an
 * add screen registered through injectAddView drives addFamilyHistory, so each must be injected
 * before its call. Both calls check connectivity and send the request with tokens from userHolder.
 * They handle the reply on the Android main thread and map status codes to view callbacks. Each
 * subscription is kept in disposables until safeDispose ends them, and nextPage carries the page
 * cursor between list calls.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory

import android.content.Context

import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.PaginationModel
import com.dalredex.patient.ui.clinicalrecords.model.FamilyHistory
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import java.net.UnknownHostException

import javax.inject.Inject

class FamilyHistoryPresenter @Inject constructor(private val api: AppEndPoint) {
    @Inject
    lateinit var userHolder: UserHolder
    private lateinit var view: View
    private lateinit var addView: AddView
    /**
     * This is the page to request next. It starts at "1" and is replaced from the pagination
     * header of each successful list reply. Once it is null, no further list requests are made.
     */
    var nextPage: String? = "1"
    /**
     * Holds the request subscriptions from both calls so that safeDispose can end them together.
     */
    val disposables = CompositeDisposable()
    // ---------------------------------------------------------
    // CONTRACTS
    // ---------------------------------------------------------
    interface View {
        val context: Context?
        fun showProgress()
        fun hideProgress()
        fun tokenExpired(message: String)
        fun internalServer()
        fun internetNotAvailable()
        fun displayMessage(message: String?)
        fun showFamilyHistoryView()
        fun populateFamilyHistory(familyHistories: ArrayList<FamilyHistory>)
        fun displayEmptyDataError(isShow: Boolean)
        fun showLockScreen()
    }

    /**
     * Callbacks for the add screen, following the same pattern as View with added validation,
     * success and analytics hooks.
     */
    interface AddView {
        val context: Context?
        fun showLoadingIndicator(isShow: Boolean)
        fun tokenExpired(message: String)
        fun internalServer()
        fun internetNotAvailable()
        fun displayMessage(message: String?)
        fun mandatoryDetailsEmpty()
        fun successFamilyHistoryAdd()
        fun captureAnalyticsForAddFamilyHistory()
    }

    fun injectView(view: View) {
        this.view = view
    }

    fun injectAddView(addView: AddView) {
        this.addView = addView
    }


    fun getFamilyHistory() {
        val context: Context? = view.context
        if (!isInternetAvailable(context!!)) {
            view.internetNotAvailable()
            return
        } else {
            // When nextPage is null, nothing is requested and no progress is shown, so calling
            // again after the last page does nothing.
            if (nextPage != null) {
                view.showProgress()

                // nextPage is sent as an integer. For example, if the first reply's header gives
                // nextPage "2", the next call asks for page 2.
                val disposable = api.getFamilyHistories(userHolder.token!!, userHolder.clinicalToken!!, "${userHolder.userid}", nextPage!!.toInt())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = {
                                    it.printStackTrace()
                                    if (view.context != null) {
                                        // This is reached only while the view still has a context.
                                        // An unknown host counts as no internet, and any other
                                        // error counts as a server problem.
                                        view.hideProgress()
                                        when (it) {
                                            is UnknownHostException -> view.internetNotAvailable()
                                            else -> view.internalServer()
                                        }
                                    }
                                },
                                onNext = {
                                    when (it.body()?.status) {
                                        200 -> {
                                            view.hideProgress()

                                            view.showFamilyHistoryView()

                                            // The next page number comes in the pagination response header
                                            val paginationModel: PaginationModel = Gson().fromJson<PaginationModel>(it.headers().get("X-Pagination"), PaginationModel::class.java)
                                            // The cursor is updated before the data is handled, so
                                            // it moves on even when the page is empty.
                                            nextPage = paginationModel.nextPage

                                            val s = it.body()?.data?.toString()
                                            // An empty ArrayList prints as "[]", so this string
                                            // check finds a page with no entries and shows the
                                            // empty state instead of adding rows.
                                            if(s=="[]"){
                                                view.displayEmptyDataError(true)
                                            }else{
                                                view.displayEmptyDataError(false)
                                                view.populateFamilyHistory(it.body()!!.data)
                                            }
                                        }
                                        404 -> {
                                            view.showFamilyHistoryView()

                                            view.hideProgress()
                                            view.displayMessage(it.body()?.message!!)
                                        }

                                        // Unlike 404 and 500, this branch does not call
                                        // showFamilyHistoryView. It shows the lock screen and then
                                        // the server message.
                                        403 -> {
                                            view.hideProgress()
                                            view.showLockScreen()
                                            view.displayMessage(it.body()?.message)
                                        }

                                        500 -> {
                                            view.showFamilyHistoryView()

                                            view.hideProgress()
                                            view.displayMessage(it.body()?.message!!)
                                        }
                                        // A 498 status is treated as an expired token and passed
                                        // to the view together with the server message.
                                        498 -> {
                                            view.hideProgress()
                                            view.tokenExpired(it.body()?.message!!)
                                        }
                                    }
                                }
                        )
                disposables.add(disposable)
            }

        }

    }


    /**
     * Sends one code, readCodeId, under ApiKeys.keySnomedCodeId as a JSON body. Connectivity is
     * checked before the empty-code check, so with no network the user gets the internet message
     * even for an empty code.
     */
    fun addFamilyHistory(readCodeId: String) {
        val context: Context = addView.context!!
        if (!isInternetAvailable(context)) {
            addView.internetNotAvailable()
            return
        }

        if (readCodeId.isEmpty()) {
            addView.mandatoryDetailsEmpty()
            return
        }
        addView.showLoadingIndicator(true)

        val jsonBody = JsonObject()
        jsonBody.addProperty(ApiKeys.keySnomedCodeId, readCodeId)

        val disposable = api.addFamilyHistory(userHolder.token!!, userHolder.clinicalToken!!, jsonBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            if (addView.context != null) {
                                addView.showLoadingIndicator(false)
                                when (it) {
                                    is UnknownHostException -> addView.internetNotAvailable()
                                    else -> addView.internalServer()
                                }
                            }
                        },
                        onNext = {
                            when (it.status) {
                                // Analytics is captured before the loading indicator is hidden and
                                // success is reported.
                                200 -> {
                                    addView.captureAnalyticsForAddFamilyHistory()

                                    addView.showLoadingIndicator(false)
                                    addView.successFamilyHistoryAdd()

                                }
                                // Statuses 500, 403 and 404 share one path here: hide the
                                // indicator and show the server message.
                                500, 403, 404 -> {
                                    addView.showLoadingIndicator(false)
                                    addView.displayMessage(it.message)
                                }
                                498 -> {
                                    addView.showLoadingIndicator(false)
                                    addView.tokenExpired(it.message)
                                }
                            }
                        }
                )
        disposables.add(disposable)
    }

    // ---------------------------------------------------------

    // Safely dispose the api calls
    // ---------------------------------------------------------
    fun safeDispose() {
        // clear disposes every pending request. dispose then marks the container so that any
        // subscription added later is disposed at once, which means this presenter's calls stop
        // delivering results after this.
        disposables.clear()
        disposables.dispose()
    }
}
