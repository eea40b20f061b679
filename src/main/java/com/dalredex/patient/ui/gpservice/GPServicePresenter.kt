/*
 * Connects the GP surgery API to two screens. View shows the user's current surgery, and AddView
 * searches surgeries and saves the user's choice. Each public call first checks connectivity
 * through the screen's context. It then subscribes to an AppEndPoint call observed on the main
 * thread and turns the response status into screen callbacks. The matching injectView overload
 * must run before any method that uses that screen. Search requests live in their own
 * CompositeDisposable, so a new keyword cancels pending pages without touching other requests.
 */
package com.dalredex.patient.ui.gpservice

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.PaginationModel
import com.dalredex.patient.ui.gpservice.model.UserSurgery
import com.dalredex.patient.ui.gpservice.model.UserSurgeryResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class GPServicePresenter
@Inject constructor(private val api: AppEndPoint) {
    // Accessing either lateinit screen before its injectView call throws
    // UninitializedPropertyAccessException.
    private lateinit var view: View
    private lateinit var addView: AddView

    // Holds the surgery load, save and refresh requests, so safeDispose can cancel them together.
    val disposables = CompositeDisposable()

    // Kept apart from disposables so that clearing it on a keyword change cancels only in-flight
    // search pages.
    private val searchDisposables = CompositeDisposable()

    @Inject
    lateinit var userHolder: UserHolder

    // The page number sent with the next search, held as text. It is replaced by the X-Pagination
    // header's nextPage after each successful search, and null means no further page is requested.
    var nextPage: String? = "1"

    // The two overloads are chosen by argument type, so one presenter can serve both screens.
    fun injectView(view: View) {
        this.view = view
    }

    fun injectView(addView: AddView) {
        this.addView = addView
    }

    // Loads the user's surgery. On status 200 it parses the data payload into UserSurgeryResponse,
    // stores a non-null surgery in userHolder and shows it; otherwise it shows the not-found
    // state.
    fun getGPService() {
        if (!view.getContext()!!.isInternetAvailable()) {
            view.internetNotAvailable()
        } else {
            view.showLoadingIndicator(true)
            disposables.add(api
                .getUserSurgeries(userHolder.token!!, userHolder.userid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (view.getContext() != null) {
                            view.showLoadingIndicator(false)
                            // A DNS failure is reported as lost connectivity, and every other
                            // error as a server fault.
                            if (it is UnknownHostException) {
                                view.internetNotAvailable()
                            } else {
                                view.internalServer()
                            }
                        }
                    },
                    onNext = {
                        when (it.status) {
                            200 -> {
                                view.showLoadingIndicator(false)
                                val response = Gson().fromJson(it.data, UserSurgeryResponse::class.java)
                                if (response.surgery != null) {
                                    userHolder.saveUserSurgeryData(response.surgery)
                                    // showGpServiceView gets false when a surgery exists and true
                                    // when none is set.
                                    view.showGpServiceView(false)
                                    view.noGPFound(false)
                                    view.populateGPService(response.surgery)
                                } else {
                                    view.showGpServiceView(true)
                                    view.noGPFound(true)
                                }
                            }

                            // For these statuses the server's message is shown and the surgery
                            // view is hidden.
                            500, 403, 404 -> {
                                view.showGpServiceView(false)
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            }
                        }
                    }
                )
            )
        }
    }

    // Paged surgery search. A text change resets to page 1 and drops pending searches, and any
    // other call loads the next page. For example, a text change requests page 1, and if the
    // header then says nextPage "2", the next call requests page 2. Once the header gives null,
    // later non-text-change calls send nothing until the keyword changes.
    fun searchGPServices(keyword: String, isCalledFromTextChange: Boolean) {
        if (!addView.getContext()!!.isInternetAvailable()) {
            addView.internetNotAvailable()
        } else {
            if (isCalledFromTextChange) {
                nextPage = "1"
                searchDisposables.clear()
            }
            if (nextPage != null) {
                // Shows the load-more indicator for as long as the page request runs.
                addView.showLoadMore(true)
                searchDisposables.add(api
                    .searchSurgeries(keyword, nextPage!!.toInt())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            if (addView.getContext() != null) {
                                addView.showLoadMore(false)
                                if (it is UnknownHostException) {
                                    addView.internetNotAvailable()
                                } else {
                                    addView.internalServer()
                                }
                            }
                        },
                        onNext = {
                            when (it.body()?.status) {
                                200 -> {
                                    addView.showLoadMore(false)
                                    // Page metadata comes from the X-Pagination response header,
                                    // not from the body.
                                    val pagination = Gson().fromJson(
                                        it.headers()["X-Pagination"],
                                        PaginationModel::class.java
                                    )
                                    // An empty result set is detected by comparing the data's JSON
                                    // text with "[]".
                                    if (it.body()?.data?.toString().equals("[]")) {
                                        addView.noGPServicesFound(true)
                                    } else {
                                        addView.noGPServicesFound(false)
                                        // Passes the page that was just requested, before nextPage
                                        // moves on, so the screen can tell a first page ("1") from
                                        // an appended one.
                                        addView.populateGPServices(
                                            it.body()?.data!!,
                                            nextPage
                                        )
                                    }
                                    // Runs for empty pages too, so paging state always follows the
                                    // latest header.
                                    nextPage = pagination.nextPage
                                }

                                404, 500, 403 -> {
                                    addView.showLoadMore(false)
                                    addView.displayMessage(it.body()?.message)
                                }

                                else -> {
                                    addView.showLoadMore(false)
                                    addView.internalServer()
                                }
                            }
                        }
                    ))
            }
        }
    }

    // Saves the chosen surgery. The request body has the form {keyUserSurgery: {keySurgeryId:
    // surgeryId}} and is sent with the stored token.
    fun addUpdateGPService(surgeryId: Int) {
        if (!addView.getContext()!!.isInternetAvailable()) {
            addView.internetNotAvailable()
        } else {
            addView.showLoadingIndicator(true)
            val userSurgeryData = JsonObject()
            val parent = JsonObject()
            parent.addProperty(ApiKeys.keySurgeryId, surgeryId)
            userSurgeryData.add(ApiKeys.keyUserSurgery, parent)
            disposables.add(api
                .addUpdateGpService(userHolder.token!!, userSurgeryData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (addView.getContext() != null) {
                            addView.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                addView.internetNotAvailable()
                            } else {
                                addView.internalServer()
                            }
                        }
                    },
                    onNext = {
                        when (it.status) {
                            200 -> {
                                // Analytics are captured before the loader is hidden and success
                                // is reported.
                                addView.captureAnalyticsForGpService()
                                addView.showLoadingIndicator(false)
                                addView.successAddUpdateGpService()
                            }
                            500, 403, 404 -> {
                                addView.showLoadingIndicator(false)
                                addView.displayMessage(it.message)
                            }
                        }
                    }
                ))
        }
    }

    // Silent refresh of the stored surgery after a change. It checks connectivity through
    // addView's context, reports nothing to the screen, only prints errors, and updates userHolder
    // only on status 200 with a non-null surgery.
    fun updateGPService() {
        if (!addView.getContext()!!.isInternetAvailable()) {
            addView.internetNotAvailable()
        } else {
            disposables.add(api
                .getUserSurgeries(userHolder.token!!, userHolder.userid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {
                        when (it.status) {
                            200 -> {
                                val response = Gson().fromJson(it.data, UserSurgeryResponse::class.java)
                                if (response.surgery != null) {
                                    userHolder.saveUserSurgeryData(response.surgery)
                                }
                            }
                        }
                    }
                ))
        }
    }

    // Cancels every pending request on both containers. Once disposed, a CompositeDisposable
    // disposes anything added later at once, so this presenter cannot start new requests
    // afterwards.
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
        searchDisposables.clear()
        searchDisposables.dispose()
    }

    // Callbacks for the screen that shows the user's current surgery; getContext is used both for
    // the connectivity check and to tell whether the screen is still present.
    interface View {
        fun internetNotAvailable()
        fun internalServer()
        fun showLoadingIndicator(isShow: Boolean)
        fun displayMessage(message: String)
        fun showGpServiceView(isNotFound: Boolean)
        fun noGPFound(isShow: Boolean)
        fun populateGPService(gpService: UserSurgery?)
        fun getContext(): Context?
    }

    // Callbacks for the search-and-select screen, including paged results, the load-more indicator
    // and the outcome of saving a surgery.
    interface AddView {
        fun internetNotAvailable()
        fun internalServer()
        fun showLoadingIndicator(isShow: Boolean)
        fun displayMessage(message: String?)
        fun noGPServicesFound(isShow: Boolean)
        fun showLoadMore(isShow: Boolean)
        fun populateGPServices(gpServices: ArrayList<UserSurgery>, nextPage: String?)
        fun successAddUpdateGpService()
        fun mandatoryDetailsEmpty()
        fun getContext(): Context?
        fun captureAnalyticsForGpService()
    }
}
