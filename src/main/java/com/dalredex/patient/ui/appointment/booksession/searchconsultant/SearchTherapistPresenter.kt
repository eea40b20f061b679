/*
 * Runs a paged therapist search and a paged language list for the booking screen, and reports each
 * result to the attached View. injectView must be called before any request, because view is
 * lateinit. Each request sends the stored token to AppEndPoint and handles the reply on the main
 * thread. On a 200 status it parses the X-Pagination header to move the page cursor forward and
 * hands the parsed rows to the View. Every subscription goes into disposables, which safeDispose
 * cancels.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.PaginationModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject
import org.json.JSONArray
import retrofit2.Response

class SearchTherapistPresenter @Inject constructor(private val api: AppEndPoint) {

    interface View {
        fun displayEmptyDataError(isShow:Boolean)
        fun displayMessage(message:String)
        fun populateTherapist(searchTherapistData: ArrayList<SearchTherapistData>, page: String, appointmentDuration: ArrayList<String>?)
        fun populateLanguage(data: ArrayList<LanguageData>)
        fun showProgress()
        fun showProgressTherapist()
        fun internetNotAvailable()
        fun internalServer()
        fun hideProgress()
        fun hideProgressTherapist()
        fun showLockScreen()
        fun showMedicalHistoryView()
        fun showLoadingIndicator(isShow: Boolean)

        fun getContext(): Context?
    }

    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Holds every request subscription so that safeDispose can cancel any that are still running.
     */
    val disposables = CompositeDisposable()
    private lateinit var view: View
    fun injectView(view: View) {
        this.view = view
    }

    /**
     * Page number for the next searchTherapist call, as a string. After a 200 reply it takes the
     * header's nextPage value, so once that is null further searches do nothing until
     * resetPagination is passed.
     */
    var page: String? = "1"
    /**
     * Page cursor for getLanguage only. It is never reset, so once it becomes null the language
     * list stops loading.
     */
    var nextPage: String? = "1"

    fun searchTherapist(keyword: String? = null, gender:String?=null, language:String?=null, resetPagination:Boolean = false, latitude: Float?=null, longitude: Float?=null, location: String?=null) {

        // Starts a new result set from page "1", for example after the keyword or filters change.
        if (resetPagination){
            page = "1"
        }

        // A null page means the last page was already loaded, so the call does nothing and shows
        // no progress.
        if(page != null) {
            view.showProgressTherapist()

            // getContext() must return a non-null context here, or the !! throws.
            if (!view.getContext()!!.isInternetAvailable()) {
                view.internetNotAvailable()
                return
            }
            // page is converted with toInt, so a non-numeric page string throws before the request
            // is sent.
            val disposable = api.searchTherapist(userHolder.token!!, keyword,userHolder.bookAppointmentData.corporateId,language,gender, page!!.toInt(), latitude, longitude, location).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (view.getContext() != null) {
                            view.hideProgressTherapist()
                            view.displayEmptyDataError(true)
                            // Any error shows the empty state, and only an UnknownHostException
                            // also reports that there is no connection.
                            if (it is UnknownHostException) {

                                view.internetNotAvailable()
                            }
                        }
                    },
                    onNext = { it ->
                        when (it.body()?.status) {
                            200 ->
                            {
                                view.hideProgressTherapist()
                                val appointmentPagination = Gson().fromJson(it.headers().get("X-Pagination"), PaginationModel::class.java)

                                // An empty page is found by comparing the data's string form with
                                // "[]"; it shows the empty state instead of passing an empty list.
                                if(it.body()?.data?.toString() != "[]")
                                {
                                    // data is serialized to a JSON array string and parsed by Gson
                                    // with a TypeToken. The cast to ArrayList holds because Gson
                                    // builds an ArrayList for a List type.
                                    val jsonObject = JSONArray(it.body()?.data?.toString())
                                    val listType = object : TypeToken<List<SearchTherapistData>>() {}.type

                                    view.displayEmptyDataError(false)
                                    // page still holds the number of the page these rows came
                                    // from, since it only advances below.
                                    view.populateTherapist(Gson().fromJson<List<SearchTherapistData>>(jsonObject.toString(), listType) as ArrayList<SearchTherapistData>,page!!,it.body()?.verifiedUser?.appointmentDurations)
                                } else {
                                    view.displayEmptyDataError(true)
                                }
                                // The cursor moves after the rows are delivered, for example from
                                // "1" to a header nextPage of "2".
                                page = appointmentPagination.nextPage


                            }
                            // Each non-200 status hides the progress and shows the empty state
                            // without moving page, so the next call asks for the same page again.
                            404 ->
                            {
                                view.hideProgressTherapist()
                                view.displayEmptyDataError(true)
                            }
                            500 ->
                            {
                                view.hideProgressTherapist()
                                view.displayEmptyDataError(true)
                            }
                            403 ->
                            {
                                view.hideProgressTherapist()
                                view.displayEmptyDataError(true)
                            }
                            else ->
                            {
                                view.hideProgressTherapist()
                                view.displayEmptyDataError(true)
                            }
                        }
                    }
            )
            disposables.add(disposable)
        }
    }

    fun getLanguage(){
        if(nextPage!= null){
            view.showProgress()
            // The language fetch mirrors the search, but errors other than UnknownHostException
            // are reported as internalServer.
            val disposable = api.getLanguage(userHolder.token!!, nextPage!!.toInt()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (view.getContext() != null) {
                        view.hideProgress()
                        if(it is UnknownHostException) {
                            view.internetNotAvailable()
                        } else {
                            view.internalServer()
                        }
                    }
                },
                onNext = {
                    when (it.body()?.status) {
                        200 ->
                        {
                            view.hideProgress()
                            val responsePagination = Gson().fromJson(it.headers().get("X-Pagination"), PaginationModel::class.java)
                            // Unlike the search, the cursor moves before the data is checked, so
                            // an empty page still advances it.
                            nextPage = responsePagination.nextPage
                            // An empty page leaves the current language list as it is and shows no
                            // empty state.
                            if (it.body()?.data?.toString() != "[]") {
                                val jsonObject = JSONArray(it.body()?.data?.toString())
                                val listType = object : TypeToken<List<LanguageData>>() {}.type

                                view.populateLanguage(
                                    Gson().fromJson<List<LanguageData>>(
                                        jsonObject.toString(),
                                        listType
                                    ) as ArrayList<LanguageData>
                                )
                            }
                        }
                        // For these statuses a message is shown only when the body carries one.
                        // Other statuses only hide the progress.
                        403,
                        500,
                        404 ->
                        {
                            view.hideProgress()
                            it.body()?.message?.let { message -> view.displayMessage(message)}
                        }
                        else -> view.hideProgress()
                    }
                }
            )
            disposables.add(disposable)
        }
    }

    fun safeDispose() {
        // clear disposes the running subscriptions. After dispose, any subscription added later is
        // disposed at once, so this presenter cannot make further requests.
        disposables.clear()
        disposables.dispose()
    }



}
