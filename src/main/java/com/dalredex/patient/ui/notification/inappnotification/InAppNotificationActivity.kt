/*
 * Shows the user's in-app notifications and sends a tapped notification to the screen its payload
 * tags point at. Pages come from InAppNotificationPresenter into populateNotificationData, which
 * appends them to the adapter and watches scrolling to ask for the next page near the end of the
 * list. Taps go through handleNotificationClick, which checks parent_tag and child_tag in several
 * independent blocks. Call-summary and doctor-recommendation taps fetch a summary through
 * NotificationPresenter, and the answer arrives in showCallSummary. The flags isInternetConnected
 * and isGetNotificationCalled together decide what the retry button does.
 */
package com.dalredex.patient.ui.notification.inappnotification

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.setVertical
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.appointment.confirmappointment.ConfirmAppointmentActivity
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.appointment.model.CallSummaryResponse
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity
import com.dalredex.patient.ui.downloads.DownloadHistoryActivity
import com.dalredex.patient.ui.downloads.DownloadsActivity
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.feedback.FeedbackActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.notification.NotificationPresenter
import com.dalredex.patient.ui.notification.inappnotification.model.InAppNotificationModel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_in_app_notification.*
import org.json.JSONObject
import timber.log.Timber

class InAppNotificationActivity : BaseActivity(), InAppNotificationPresenter.View, NotificationPresenter.View {

    override fun getSelfTabItem(): Int {
        return 3
    }

    /**
     * Set while the load-more footer is requested and cleared when it is removed. The scroll
     * listener will not request another page while it is true, so one page is not asked for on
     * every scroll event.
     */
    private var isLoading = false
    private lateinit var mAdapter: InAppNotificationAdapter
    private var itemPosition = -1
    private var notificationID = ""
    /**
     * Stays -1 until a call-summary or doctor-recommendation tap stores the appointment id.
     * showCallSummary later sends that id along with the summary.
     */
    private var callSummaryAppointmentID = -1
    /**
     * Starts as true and changes only through handleInternetAccess. The retry button reads it.
     */
    private var isInternetConnected: Boolean = true

    /**
     * Losing the connection swaps the list for the offline view. Getting it back changes nothing
     * on screen until the user presses retry.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        if (!isInternetConnected){
            showNotificationView(false)
        }
    }


    @Inject lateinit var presenter: InAppNotificationPresenter

    @Inject lateinit var notifyPresenter: NotificationPresenter

    @Inject
    lateinit var userHolder: UserHolder

    /**
     * showCallSummary writes under the CALLED_FROM key in the PREFS_NAME preferences file. The tag
     * values are compared with == against the payload strings, so they must match them character
     * for character.
     */
    companion object {
        const val CALLED_FROM = "NotificationScreen"

        //order Notification Tags
        const val ORDER_APPROVED  = "order_approved"
        const val ORDER_DECLINED  = "order_declined"
        const val ORDER_CANCELLED  = "order_cancelled"
        const val ORDER_QUERIED  = "order_queried"
        const val ORDER_DISPENSED  = "order_dispensed"
        const val ORDER_PICKED  = "order_picked"
        const val ORDER_COLLECTED  = "order_collected"
        const val ORDER_DISPATCHED  = "order_dispatched"
        const val ORDER_DELIVERED  = "order_delivered"
        const val ORDER_READY_TO_COLLECT  = "order_ready_to_collect"
        const val APPOINTMENT_CONFIRMATION  = "appointment_confimation"
        const val ORDER_NHS_GP_APPROVED  = "order_nhs_gp_approved"
        const val ORDER_NHS_GP_DECLINED  = "order_nhs_gp_declined"

        const val REORDER_MEDICATION  = "reorder_medication"
        const val SCHEDULED_CONSULTATION  = "scheduled_consultation"
        const val ACCOUNT_DECLINED  = "account_declined"
        const val ACCOUNT_VERIFIED  = "account_verified"
        const val CONSULTATION_PAYMENT_FAILED  = "consultation_payment_failed"
        const val PREFS_NAME = "NotificationPref"
        const val PARENT_DOCTOR_RECOMMENDATION  = "doctors_recommendation"
        const val MEDICATION_REMINDER_UPDATE  = "medication_reminder_update"


        /**
         * Builds a plain explicit intent with no extras and no flags.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, InAppNotificationActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        notifyPresenter.injectView(this)
        tvTitle.gone()
        statusBarColor(Color.WHITE)
        // initView must run before any data callback or retry click, because mAdapter is lateinit.
        initView()
        // With no token, no request is sent and the empty state is shown straight away.
        if (presenter.userHolder.token.isNullOrBlank()){
            noNotificationFound(true)
        }else{
            presenter.getNotification(true)
        }
        handleViewListener()
        setCounter()
        setChatCounter()
    }

    /**
     * When online, the list view comes back, and the empty state shows if the adapter holds no
     * rows. When offline, the snackbar and offline view show only after a page has arrived at
     * least once. Whatever the connection, if no page has ever arrived, the adapter is cleared and
     * the first page is requested again. For example, offline with nothing loaded shows no
     * snackbar but still sends the request.
     */
    private fun handleViewListener() {
        btnRetry.setOnClickListener {
            if (isInternetConnected ){
                showNotificationView(true)
                if (mAdapter.data.size == 0){
                    noNotificationFound(true)
                }
            }else{
                if (isGetNotificationCalled){
                    internetNotAvailable()
                }
            }
            if (!isGetNotificationCalled){
                mAdapter.data.clear()
                presenter.getNotification(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scroll subscriptions from populateNotificationData are held in
        // presenter.disposables, so their lifetime follows the presenter.
        presenter.safeDispose()
    }


    private fun initView() {
        // The adapter starts empty. Mark-as-read sends the notification id and row position to the
        // presenter, and a row tap goes to the routing in handleNotificationClick.
        mAdapter = InAppNotificationAdapter(arrayListOf(), object : InAppNotificationAdapter.InAppNotificationItemListener {

            override fun onClickOfMarkAsRead(position: Int, notificationData: InAppNotificationModel) {
                presenter.updateNotification(notificationData.id,position,true)
            }

            override fun onClickOfItem(position: Int, notificationData: InAppNotificationModel) {
                handleNotificationClick(notificationData,position)
            }
        })
        rvNotification.setVertical()
        rvNotification.adapter = mAdapter
    }

    override val context: Context
        get() = this

    override fun internetNotAvailable() {
        clRootView.setSnackBar(string_(R.string.error_network))
        showNotificationView(false)
    }

    /**
     * The footer is a null row. It is added inside post, so the insert runs on a later pass of the
     * main thread. On hide, remove(null) drops the first null and notifyItemRemoved(size) points
     * at the footer's old index. For example, 10 rows plus the footer make 11; after removal the
     * size is 10, which is the index the footer had.
     */
    override fun showLoadingMoreIndicator(isShow: Boolean) {
        if (isShow) {
            isLoading = true
            rvNotification.post {
                mAdapter.data.add(null)
                mAdapter.notifyItemInserted(mAdapter.data.size - 1)
            }
        } else {
            isLoading = false
            mAdapter.data.remove(null)
            mAdapter.notifyItemRemoved(mAdapter.data.size)
        }
    }


    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_in_app_notification
    }

    override fun displayMessage(message: String?) {
        message?.let { clRootView.setSnackBar(it)  }
    }

    /**
     * Passing false only swaps the empty view back for the list. The empty-state icon and texts
     * are left as they were.
     */
    override fun noNotificationFound(isShow: Boolean) {
        rvNotification.visibility = if (!isShow) View.VISIBLE else View.GONE
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow){
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_empty_notification)
            tvEmptyErrorTitle.text = string_(R.string.text_no_notification)
            tvEmptyErrorDesc.text = string_(R.string.text_no_notification_desc)
        }
    }

    /**
     * Switches between the list and the offline view, and always hides the empty view.
     */
    override fun showNotificationView(isShow: Boolean) {
        rvNotification.visibility = if (!isShow) View.GONE else View.VISIBLE
        llEmptyView.gone()
        llInternetView.visibility = if (!isShow) View.VISIBLE else View.GONE
    }

    override fun populateNotificationData(response: ArrayList<InAppNotificationModel>) {
        // Set only when a page actually arrives, not when it is requested. Retry uses it to tell
        // whether a first load has ever succeeded.
        isGetNotificationCalled = true
        mAdapter.data.addAll(response)
        // The insert range starts where the old data ended. For example, 20 rows plus 10 new ones
        // give a size of 30, so the insert starts at 20 with a count of 10.
        mAdapter.notifyItemRangeInserted(mAdapter.data.size - response.size, response.size)
        // Load the next page once the list is scrolled within 3 items of its end
        presenter.disposables.add(RxRecyclerView.scrollEvents(rvNotification)
            .subscribe {
                val totalItemCount = rvNotification.layoutManager?.itemCount ?: 0
                val lastVisibleItem =
                    (rvNotification.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // itemCount includes the null footer if it is present. For example, with 30 items
                // and the last visible position at 27, 30 <= 30 holds, so the next page is
                // requested.
                if (totalItemCount > 0 && totalItemCount <= (lastVisibleItem + 3) && !isLoading) {
                    presenter.getNotification(false)
                }
            })

    }

    override fun internalServer() {
        clRootView.setSnackBar(string_(R.string.error_internal_server))
    }

    /**
     * Removes the row and shows the empty state if it was the last one. It then finishes the
     * activity and restarts it with the same intent, so the screen is rebuilt and loads from
     * onCreate again.
     */
    override fun updateNotificationItem(position: Int) {
        mAdapter.data.removeAt(position)
        mAdapter.notifyItemRemoved(position)
        if (mAdapter.data.size == 0){
            noNotificationFound(true)
        }
        finish()
        startActivity(intent)
    }

    private var isGetNotificationCalled = false

    private fun handleNotificationClick(notificationData: InAppNotificationModel, position: Int) {
       // The payload is turned into JSON only to test which keys are present. Gson leaves null
       // fields out by default, so has() is false for a tag the payload did not set.
       val finalJsonObject = JSONObject(Gson().toJson(notificationData.payloadData))
        // The status update is sent for every tap, before any routing.
        presenter.updateNotificationupdatestatus(notificationData.id,position,true)

        // Order feedback opens the feedback screen and returns, which skips all later checks.
        // Appointment confirmation does not return, so the child_tag and parent_tag blocks below
        // still run.
        if (finalJsonObject.has("parent_tag") && finalJsonObject.has("child_tag")){
            if (notificationData.payloadData.parentTag == "order" && notificationData.payloadData.childTag == "feedback"){
                val id: Int = notificationData.payloadData.params.id.toInt()
                val title = getString(R.string.title_we_value_your_feedback)
                startActivity(FeedbackActivity.newIntent(this, id, title))
                return
            }

            if (notificationData.payloadData.parentTag == "appointment" && notificationData.payloadData.childTag == APPOINTMENT_CONFIRMATION){
                var param = notificationData.payloadData.params
                val data = BookAppointment()
                // The !! calls throw if the payload has no gender preference, start time or end
                // time. The start time fills the date, time, date-time and start fields.
                data.appointmentGp = param.genderPref!!
                data.appointmentDate = param.startTime!!
                data.appointmentTime = param.startTime
                data.appointmentSlot = param.duration.toString()
                data.appointmentDateTime = param.startTime
                data.appointmentStartTime = param.startTime
                data.appointmentEndTime = param.endTime!!
                data.doctorId = param.docId
                data.offlineAppointment = param.offlineAppoint

                println("offlineAppoint:: "+param.offlineAppoint)

                // The booking is saved to userHolder before the confirm screen is started with the
                // NOTIFY_APPOINTMENT marker.
                userHolder.saveBookAppointmentData(data)
                startActivity(ConfirmAppointmentActivity.newIntent(this, "NOTIFY_APPOINTMENT"))
            }
        }


        if (finalJsonObject.has("child_tag")) {
            var intent: Intent? = null
            try {
                when (notificationData.payloadData.childTag) {
                    "upcoming" -> intent = MySessionsActivity.newIntent(this).addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)
                }

            }catch (e:Exception){
                Timber.d(e.message)
            }
            if (intent != null) {
                // This assignment replaces the flags added above. The intent that starts therefore
                // carries only NEW_TASK and REORDER_TO_FRONT, and this activity finishes. No
                // return follows, so the parent_tag block still runs for the same tap.
                intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
            }
        }

        // Only the call_summary and doctor-recommendation branches return. A parent_tag that
        // matches no branch does nothing here.
        if (finalJsonObject.has("parent_tag")) {
            when (notificationData.payloadData.parentTag) {
                "download" -> {
                    // A download payload with no url starts nothing.
                    notificationData.payloadData.params.url?.let {
                        startActivity(DownloadPreviewActivity.newIntent(this, string_(R.string.text_downloads), it))
                    }
                }
                "call_summary" -> {
                    notificationID = notificationData.id
                    itemPosition = position
                    callSummaryAppointmentID = notificationData.payloadData.params.id.toInt()
                    // The !! throws if no token is stored. The summary comes back through
                    // showCallSummary.
                    var token = userHolder.token!!
                    notifyPresenter.getCallSummary(token, callSummaryAppointmentID)
                    return
                }
                "downloads" -> {
                    // The toolbar title extra is chosen from the child tag. Any other child tag
                    // opens the downloads screen without that extra.
                    var intent = DownloadsActivity.newIntent(this)
                    if (notificationData.payloadData.childTag == "prescription"){
                        intent.putExtra("toolbartitle","Prescription")
                    }
                    if (notificationData.payloadData.childTag == "sick_note"){
                        intent.putExtra("toolbartitle","Fit Note")
                    }
                    if (notificationData.payloadData.childTag == "referral_note"){
                        intent.putExtra("toolbartitle","Referral")
                    }
                    if (notificationData.payloadData.childTag == "invoice"){
                        intent.putExtra("toolbartitle","Invoice")
                    }
                    startActivity(intent)
                }
                "appointments" -> {
                    // Only upcoming and booking clear the task and finish this screen. Other child
                    // tags start nothing.
                    when (notificationData.payloadData.childTag) {
                        "upcoming" -> {
                            startActivity(MySessionsActivity.newIntent(this).addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK))
                            finish()
                        }
                        "booking" -> {
                            startActivity(HomeActivity.newIntent(this).addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK))
                            finish()
                        }
                    }
                }
                // Sends the same summary request as call_summary, but does not record
                // notificationID or itemPosition.
                PARENT_DOCTOR_RECOMMENDATION -> {
                    callSummaryAppointmentID = notificationData.payloadData.params.id.toInt()
                    var token = userHolder.token!!
                    notifyPresenter.getCallSummary(token, callSummaryAppointmentID)
                    return
                }

            }

        }


    }

    override fun showCallSummary(callSummary: JsonElement?) {
        var response  = Gson().fromJson(callSummary, CallSummaryResponse::class.java)
        // If the sick note, referral note or prescription has a price, "notification" is saved
        // under CALLED_FROM and the call summary screen opens with the raw JSON and the stored
        // appointment id. Otherwise the download history screen opens.
        if(response.sickNote?.price != null || response.referralNote?.price != null || response.prescription?.price != null){
            val sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(CALLED_FROM, "notification")
            editor.apply()
            editor.commit()
            val intent = CallSummaryActivity.newIntent(this,true)
            intent.putExtra("CallSummaryData",callSummary.toString())
            intent.putExtra("appointmentId", callSummaryAppointmentID)
            intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
        }else{
            startActivity(DownloadHistoryActivity.newIntent(this))
        }
    }

}
