/*
 * Loads a paged list of investigations, posts a new investigation, and runs paged read-code
 * searches for the add screen. The list screen and add screen are set through injectView and
 * injectAddView, and they must be set before any call that uses them, or the lateinit access
 * throws. Every request is observed on the Android main thread. The status code in the response
 * picks which view callbacks run. Both getInvestigations and searchReadCodes read and advance the
 * same nextPage field, and safeDispose ends both subscription groups.
 */
package com.dalredex.patient.ui.clinicalrecords.testinvestigation

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.PaginationModel
import com.dalredex.patient.ui.clinicalrecords.model.Investigation
import com.dalredex.patient.ui.clinicalrecords.model.MedicalConditionReadCode
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class TestInvestigationPresenter @Inject constructor(private val api: AppEndPoint) {

    @Inject
    lateinit var userHolder: UserHolder

    private lateinit var view: View
    private lateinit var addView:AddTestView
    /**
     * Page to request next, kept as a string and parsed with toInt, so it must be numeric. Null
     * means the last response reported no further page, and later fetches are skipped.
     */
    var nextPage: String? = "1"
    /**
     * Holds the list loads and the add-investigation posts, so safeDispose can cancel them
     * together.
     */
    val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so that a new search keyword can cancel pending searches without
     * touching the list loads or posts.
     */
    private val readCodeSearches = CompositeDisposable()

    fun injectView(view: View) {
        this.view = view
    }

    fun injectAddView(addView: AddTestView) {
        this.addView = addView
    }

    fun getInvestigations() {
        // The !! throws a NullPointerException if the view has no context at this point.
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }

        // When nextPage is null, the call does nothing at all, and no progress indicator is shown.
        if (nextPage != null) {
            view.showProgress()
            // The user id is turned into a string by concatenation. The token and clinical token
            // must already be stored, or the !! throws.
            val disposable = api.getInvestigations(userHolder.token!!,userHolder.clinicalToken!!, "" + userHolder.userid, nextPage!!.toInt())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        it.printStackTrace()
                        if (view.context != null) {
                            view.hideProgress()
                            if (it is UnknownHostException) {
                                view.internetNotAvailable()
                            } else {
                                view.internalServer()
                            }
                        }
                    }, onNext = { investigationResponseData ->
                        when(investigationResponseData.body()?.status){
                            200 -> {
                                view.hideProgress()
                                view.showInvestigationView()
                                val pagination: PaginationModel
                                // The X-Pagination header is parsed with Gson to find the page
                                // that follows this one.
                                val paginationHeaderString:String? = investigationResponseData.headers().get("X-Pagination")
                                pagination = Gson().fromJson(paginationHeaderString, PaginationModel::class.java)
                                // An empty list prints as "[]", so this string check detects an
                                // empty page.
                                if (investigationResponseData.body()?.data.toString() == "[]") {
                                    view.displayEmptyDataError(true)
                                } else {
                                    view.populateInvestigations(investigationResponseData.body()?.data!!)
                                }
                                // Advanced after rendering, so the next call fetches the following
                                // page. For example, a request for "1" whose header gives nextPage
                                // "2" makes the next call ask for page 2.
                                nextPage = pagination.nextPage
                            }
                            404,500-> {
                                view.hideProgress()
                                view.showInvestigationView()
                                // A message is shown only when a body exists and its message is
                                // not empty.
                                if(investigationResponseData.body() != null && investigationResponseData.body()?.message != ""){
                                    view.displayMessage(investigationResponseData.body()?.message)
                                }
                            }
                            403-> {
                                view.showLoadingIndicator(false)
                                view.showLockScreen()
                                view.displayMessage(investigationResponseData.body()?.message)
                            }
                            498->{
                                view.showLoadingIndicator(false)
                                // The !! throws if a 498 response carries no message.
                                view.tokenExpired(investigationResponseData.body()?.message!!)
                            }
                        }
                    })
            disposables.add(disposable)
        }
    }

    fun addInvestigation(name:String, date:String, description:String) {
        if (!addView.context!!.isInternetAvailable()) {
            addView.internetNotAvailable()
            return
        }
        // All three fields must be non-empty. Otherwise no request is sent and the view is told
        // that required details are missing.
        if(name.isNotEmpty() && date.isNotEmpty() && description.isNotEmpty()){
            addView.showLoadingIndicator(true)
            // Builds a nested payload: an outer object whose investigation key holds the code id
            // taken from name, the description and the taken-on date.
            val investigation = JsonObject()
            val investigationData = JsonObject()
            investigationData.addProperty(ApiKeys.keySnomedCodeId,name)
            investigationData.addProperty(ApiKeys.keyDescription,description)
            investigationData.addProperty(ApiKeys.keyTakenOn,date)
            investigation.add(ApiKeys.keyInvestigation,investigationData)
            val disposable = api.postInvestigations(userHolder.token!!,userHolder.clinicalToken!!,investigation)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        it.printStackTrace()
                        if (addView.context != null) {
                            addView.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                addView.internetNotAvailable()
                            } else {
                                addView.internalServer()
                            }
                        }
                    }, onNext = { globalResponseData ->
                        when(globalResponseData.status){
                            200 -> {
                                // Analytics are recorded only on a 200 response, before the
                                // indicator is hidden.
                                addView.captureAnalyticsForAddInvestigation()
                                addView.showLoadingIndicator(false)
                                addView.successInvestigationAdded()
                            }
                            500,403,404-> {
                                addView.showLoadingIndicator(false)
                                addView.displayMessage(globalResponseData.message)
                            }
                            498 -> {
                                addView.showLoadingIndicator(false)
                                addView.tokenExpired(globalResponseData.message)
                            }
                        }
                    })
            disposables.add(disposable)
        }else{
            addView.mandatoryDetailsEmpty()
        }
    }

    fun searchReadCodes(keyword: String, isCalledFromTextChange: Boolean) {

        if(!addView.context!!.isInternetAvailable()) {
            addView.internetNotAvailable()
        }else{
            // A call from a text change restarts at page 1 and clears pending searches, so results
            // for an older keyword cannot arrive after the new ones. Other calls keep nextPage and
            // fetch the next page of the same keyword.
            if (isCalledFromTextChange) {
                nextPage = "1"
                readCodeSearches.clear()
            }

            if (nextPage != null) {

                addView.showLoadMoreProgress(true)

                // Unlike the investigation calls, this search sends only the user token, without
                // the clinical token.
                val disposable = api.searchReadCodes(userHolder.token!!, keyword, nextPage!!.toInt())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                            it.printStackTrace()
                            if (addView.context != null) {
                                // Errors other than an UnknownHostException only hide the progress
                                // indicator and show no message.
                                addView.showLoadMoreProgress(false)

                                if (it is UnknownHostException)
                                    addView.internetNotAvailable()
                            }
                        }, onNext = { response ->
                            when(response.body()?.status){
                                200 -> {
                                    addView.showLoadMoreProgress(false)
                                    val pagination: PaginationModel
                                    val paginationHeaderString = response.headers().get("X-Pagination")
                                    pagination = Gson().fromJson(paginationHeaderString, PaginationModel::class.java)
                                    if (response.body()?.data.toString() == "[]") {
                                        addView.noReadCodeFound(true)
                                    } else {
                                        addView.noReadCodeFound(false)
                                        // The view receives nextPage as it was requested, before
                                        // it is advanced below.
                                        addView.populateReadCodeResult(response.body()?.data!!, nextPage)
                                    }
                                    nextPage = pagination.nextPage
                                }
                                404,500,403-> {
                                    addView.showLoadMoreProgress(false)
                                    addView.displayMessageFromReadCode(response.body()?.message)
                                }
                                498 -> {
                                    addView.showLoadMoreProgress(false)
                                    // A missing message becomes an empty string, because
                                    // tokenExpired takes a non-null value.
                                    addView.tokenExpired(response.body()?.message ?: "")
                                }
                                else -> {
                                    // This branch also catches a null body. In that case the HTTP
                                    // response message is shown instead.
                                    addView.showLoadMoreProgress(false)
                                    addView.displayMessageFromReadCode(response.body()?.message ?: response.message())
                                }
                            }
                        })

                readCodeSearches.add(disposable)
            }

        }


    }

    /**
     * Release/RxJava memory leaks safely
     */
    fun safeDispose() {
        // After dispose, both composites dispose anything added to them at once. Because of this,
        // the presenter cannot start new requests after this call.
        disposables.clear()
        disposables.dispose()
        readCodeSearches.dispose()
    }

    /**
     * Implemented by the investigation list screen. A null context is treated as a sign that the
     * screen has gone, and callbacks are skipped.
     */
    interface View {
        fun displayEmptyDataError(isShow: Boolean)
        fun showProgress()
        fun hideProgress()
        fun internalServer()
        fun internetNotAvailable()
        fun populateInvestigations(investigations: ArrayList<Investigation>)
        val context :Context?
        fun showInvestigationView()
        fun showLoadingIndicator(isShow:Boolean)
        fun tokenExpired(message: String)
        fun displayMessage(message: String?)
        fun showLockScreen()
    }

    /**
     * Implemented by the add-investigation screen. It serves both the save request and the
     * read-code search, including its load-more progress and results.
     */
    interface AddTestView {

        val context :Context?
        fun successInvestigationAdded()
        fun mandatoryDetailsEmpty()
        fun internetNotAvailable()
        fun internalServer()
        fun showLoadingIndicator(isShow:Boolean)
        fun showLoadMoreProgress(isShow:Boolean)
        fun tokenExpired(message: String)
        fun populateReadCodeResult(medicineAutocompleteResult: ArrayList<MedicalConditionReadCode>, nextPage: String?)
        fun displayMessage(message:String)
        fun displayMessageFromReadCode(message: String?)
        fun noReadCodeFound(isShow: Boolean)
        fun captureAnalyticsForAddInvestigation()
    }
}
