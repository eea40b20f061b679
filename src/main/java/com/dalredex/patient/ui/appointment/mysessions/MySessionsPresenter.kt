/*
 * Drives a patient's sessions screen: it pages through the appointment list, cancels an
 * appointment, checks whether an appointment may enter the waiting room, marks an offline
 * appointment as arrived and refreshes the stored profile. Each request runs through the injected
 * endpoint, is observed on the Android main thread and is added to one CompositeDisposable that
 * safeDispose tears down. Results and errors go to one of two callback interfaces, which must be
 * attached through the inject methods before any request, since both are lateinit. The only paging
 * state is the nextPage cursor, which the list call reads before each request and then replaces
 * from the response header.
 */
package com.dalredex.patient.ui.appointment.mysessions

import android.content.Context
import com.dalredex.patient.AppApplication
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.PaginationModel
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.appointment.model.EligibilityResponse
import com.dalredex.patient.ui.profile.model.UserProfileResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import java.util.ArrayList
import javax.inject.Inject
import org.json.JSONArray

/**
 * The endpoint is supplied by constructor injection, while userHolder is field-injected, so both
 * injections must be complete before any request method is called.
 */
class MySessionsPresenter @Inject constructor(private val api: AppEndPoint) {
    /**
     * Set by injectView; calling any request method other than checkWaitRoomEligibility before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View
    /**
     * Set by injectEligibleView and read only by checkWaitRoomEligibility.
     */
    private lateinit var eligibleView: WaitRoomEligibleView
    /**
     * Every subscription made here is collected so that safeDispose can cancel all pending
     * requests at once.
     */
    val disposables = CompositeDisposable()

    /**
     * Each request reads userHolder.token with !!, so a missing token throws at call time, before
     * any request is sent.
     */
    @Inject
    lateinit var userHolder: UserHolder
    /**
     * Page cursor sent as an integer via toInt. It starts at "1" and is replaced after each
     * successful load; once it is null, getAppointments does nothing, and nothing in this class
     * sets it back to "1".
     */
    var nextPage: String? = "1"

    fun injectView(view: View){
        this.view = view
    }

    fun injectEligibleView(eligibleView: WaitRoomEligibleView){
        this.eligibleView = eligibleView
    }

    /**
     * Loads the next page of appointments for the given filters. The endpoint takes them in a
     * different order (date, appointment type, session type, name, provider), so a change to
     * either signature must keep that mapping.
     */
    fun getAppointments(searchName:String, sessionProvider: String, sessionType: String, scheduled_date: String, appointmentType: String) {
        if(nextPage != null) {

            view.showProgress()
            val disposable = api.getMySession(
                userHolder.token!!,
                scheduled_date,
                appointmentType,
                sessionType,
                searchName,
                sessionProvider,
                nextPage!!.toInt()
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    it.printStackTrace()
                    if (view.context != null) {
                        // The error path only touches the UI while the view still reports a
                        // context, so a callback arriving after the screen is detached does
                        // nothing.
                        view.hideProgress()

                        // A DNS failure is reported as no internet; every other error, including
                        // HTTP failures raised as exceptions, is reported as a server error.
                        when (it) {
                            is UnknownHostException -> view.internetNotAvailable()
                            else -> view.internalServer()
                        }
                    }
                },
                    onNext = {
                        view.hideProgress()
                        val status = it.body()?.status ?: return@subscribeBy

                        when (status) {
                            // On success the content view is shown first, so the empty state and
                            // the list both appear within it.
                            200 -> {
                                view.showAppointmentView()

                                // The pagination header holds JSON, and its nextPage field becomes
                                // the cursor for the following call.
                                val header: String? = it.headers().get("X-Pagination")

                                var serverData = Gson().fromJson(header, PaginationModel::class.java)
                                this.nextPage = serverData.nextPage

                                // The appointment durations from the verified user are written to
                                // the holder on every page load, replacing the previous value.
                                val bookAppointment = BookAppointment()
                                bookAppointment.appointmentDuration = it.body()?.verifiedUser?.appointmentDurations
                                userHolder.saveBookAppointmentData(bookAppointment)

                                var data:ArrayList<Appointment>
                                // The payload is compared by its string form. For example, a body
                                // whose data prints as "[]" shows the empty view and returns
                                // before showAppointments; otherwise it is parsed as a JSON array
                                // and then mapped by Gson to a list of Appointment.
                                if(it.body()?.data?.toString() != "[]"){
                                    data = (JSONArray(it.body()?.data?.toString()))?.let {
                                        val listType = object : TypeToken<List<Appointment?>?>() {}.type
                                        Gson().fromJson(it.toString(), listType)
                                    }!!
                                } else {
                                    view.showAppointmentView()
                                    view.displayEmptyDataView(true)
                                    return@subscribeBy
                                }

                                // Only the current page is passed, and the view decides whether to
                                // append it or replace what it shows.
                                view.showAppointments(data)
                            }


                            // These statuses must carry a message, because it is read with !!;
                            // status codes not listed here only hide the progress.
                            500,403,404 ->{
                                view.showAppointmentView()
                                view.displayMessage(it.body()!!.message!!)
                            }
                            // Status 705 is handled like an empty list rather than an error.
                            705 ->{
                                view.showAppointmentView()
                                view.displayEmptyDataView(true)
                            }

                        }
                    })
            disposables.add(disposable)


        }

    }

    /**
     * appointmentId must be numeric, because the success path converts it with toInt to find the
     * row to remove.
     */
    fun cancelUpcomingAppointment(appointmentId: String){
        view.showLoadingIndicator(true)

        val disposable = api.cancelAppointment(userHolder.token!!,appointmentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    it.printStackTrace()
                    if (view.context != null) {
                        view.showLoadingIndicator(false)

                        when (it) {
                            is UnknownHostException -> view.internetNotAvailable()
                            else -> view.internalServer()
                        }
                    }
                },
                        onNext = {
                            when(it.status) {

                                200 -> {
                                    // Analytics are recorded only on status 200, before the loader
                                    // is hidden and the row is removed with the server's message.
                                    view.captureAnalyticsForDeleteAppointment()
                                    view.showLoadingIndicator(false)
                                    view.removeCancelledAppointment(appointmentId.toInt(),it.message)
                                }
                                else -> {
                                    view.showLoadingIndicator(false)
                                    view.displayMessage(it.message)
                                }
                            }
                        })
        disposables.add(disposable)

    }

    /**
     * Checks eligibility on the server and either opens the waiting room for this same appointment
     * or explains why not.
     */
    fun checkWaitRoomEligibility(appointment: Appointment){
        eligibleView.showLoadingIndicator(true)
        val disposable = api.getWaitRoomEligibility(userHolder.token!!,appointment.appointmentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    it.printStackTrace()
                    if (eligibleView.context != null) {
                        eligibleView.showLoadingIndicator(false)
                        when (it) {
                            is UnknownHostException -> eligibleView.internetNotAvailable()
                            else -> eligibleView.internalServer()
                        }
                    }
                },
                        onNext = {
                            when(it.status) {
                                200 -> {
                                    eligibleView.showLoadingIndicator(false)
                                    // The data field is decoded into EligibilityResponse, and its
                                    // isEligible flag picks the route.
                                    val status = Gson().fromJson(it.data, EligibilityResponse::class.java)

                                    if(status.isEligible){
                                        eligibleView.intentToWaitingRoom(appointment)
                                    }else{
                                        eligibleView.errorNotEligible()
                                    }
                                }
                                500,403,404 -> {
                                    eligibleView.showLoadingIndicator(false)
                                    eligibleView.displayError(it.message)

                                }

                                // Status 812 means the appointment has expired, and it gets a
                                // dedicated error instead of the generic message.
                                812 -> {
                                    eligibleView.showLoadingIndicator(false)
                                    eligibleView.displayAppointmentExpiredError()

                                }
                            }
                        })
        disposables.add(disposable)

    }

    /**
     * Sends {"appointment":{"status":"patient_arrived"}} for the given appointment.
     */
    fun updateOfflineStatus(appointmentId:String){
        view.showLoadingIndicator(true)
        val appObject = JsonObject().apply {
            addProperty("status","patient_arrived")
        }
        val sendData = JsonObject().apply {
            add("appointment",appObject)
        }
        val disposable = api.updateOfflineStatus(userHolder.token!!,appointmentId,sendData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    it.printStackTrace()
                    if (view.context != null) {
                        view.showLoadingIndicator(false)

                        when (it) {
                            is UnknownHostException -> view.internetNotAvailable()
                            else -> view.internalServer()
                        }
                    }
                },
                        onNext = {
                            view.showLoadingIndicator(false)
                           view.offlineappointmentjoined(it.message)
                        })
        disposables.add(disposable)

    }

    /**
     * Checks connectivity before sending the request; the !! on context means the view must still
     * be attached when this is called.
     */
    fun getPatientProfile(){
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }
        // Errors here are only printed, so a failed profile refresh leaves the UI unchanged.
        val disposable = api.getUserProfile(userHolder.token!!, userHolder.userid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {

                    if (it.status == 200) {
                        val response : UserProfileResponse = Gson().fromJson(it.data, UserProfileResponse::class.java)
                        val userProfile = response.profile
                        // The ID-proof flag is true only for a non-null, non-empty list. A missing
                        // health-summary flag is stored as true, and a missing shipping charge is
                        // stored as 0.0.
                        AppApplication.tokenHolder.saveUserProfileDetails(userProfile.firstName, userProfile.lastName,
                                userProfile.profilePic, userProfile.gender,
                                userProfile.dateOfBirth, userProfile.age, userProfile.idProofDocList != null && userProfile.idProofDocList.size > 0, userProfile.isHealthSummaryExist
                                ?: true, it.verifiedUser.shippingCharge ?: 0.0f,
                                userProfile.emailVerified, userProfile.phoneVerified)
                        // When the server omits the priory flag, the view callback is skipped.
                        val isAllowedToProceedWithPriory = response.profile.isPrioryBookingAllowed ?: return@subscribeBy
                        view.isPrioryAllow(isAllowedToProceedWithPriory)
                    }
                })
        disposables.add(disposable)

    }

    /**
     * Callbacks for the eligibility check; getContext returning null marks the screen as detached,
     * which silences error handling.
     */
    interface WaitRoomEligibleView{
        fun internetNotAvailable()
        fun internalServer()
        fun displayError(message: String)
        fun errorNotEligible()
        fun intentToWaitingRoom(appointment: Appointment)
        fun showLoadingIndicator(isShow: Boolean)
        fun displayAppointmentExpiredError()
        fun getContext(): Context?
    }

    /**
     * Callbacks for the list, cancel, arrival and profile flows.
     */
    interface View{
        fun getContext(): Context?
        fun showAppointments(appointments:ArrayList<Appointment>)
        fun displayEmptyDataView(isShow:Boolean)
        fun showAppointmentView()
        fun internetNotAvailable()
        fun internalServer()
        fun removeCancelledAppointment(appointmentId:Int, message:String)
        fun showLoadingIndicator(isShow: Boolean)
        fun showProgress()
        fun hideProgress()
        fun displayMessage(message: String)
        fun offlineappointmentjoined(message:String)
        fun captureAnalyticsForDeleteAppointment()
        /**
         * Has an empty default body, so views that do not use the priory flag need not implement
         * it.
         */
        fun isPrioryAllow(isPrioryAllowed: Boolean) {}

    }

   /**
    * clear disposes the pending requests; dispose then also makes any later add dispose its
    * subscription at once.
    */
   fun safeDispose(){
        disposables.clear()
        disposables.dispose()
   }
}

// The views implement getContext() (the fragment's own); the presenter reads it as a property.
private val MySessionsPresenter.View.context: Context? get() = getContext()
/**
 * Gives the eligibility view the same context property that checkWaitRoomEligibility uses in its
 * error handler.
 */
private val MySessionsPresenter.WaitRoomEligibleView.context: Context? get() = getContext()
