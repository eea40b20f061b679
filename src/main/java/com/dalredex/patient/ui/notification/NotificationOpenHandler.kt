/*
 * Handles a tap on a OneSignal push notification by choosing which screen to open from the custom
 * data sent with it. A missing login token sends the user to the welcome screen, and notifications
 * with no custom data go to the home screen. Otherwise the payload is parsed once, and its
 * child_tag and then its parent_tag decide which activities start. Call summaries work in two
 * steps: the presenter fetches the summary, then calls back showCallSummary. The appointment id is
 * kept in a field between those two steps. Any exception thrown while routing is printed and
 * passed to RollBarHelper instead of escaping to OneSignal.
 */
package com.dalredex.patient.ui.notification

import android.content.Context
import android.content.Intent

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.getPrefInstance
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.appointment.confirmappointment.ConfirmAppointmentActivity
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity
import com.dalredex.patient.ui.downloads.DownloadHistoryActivity
import com.dalredex.patient.ui.downloads.DownloadsActivity
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.helper.RollBarHelper
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.notification.model.NotificationPayloadModel
import com.dalredex.patient.ui.welcome.WelcomeActivity
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

import javax.inject.Inject

/**
 * The constructor's context must be the AppApplication instance, because notificationOpened casts
 * it to reach the injection component and the cast throws otherwise.
 */
class NotificationOpenHandler(val context: Context) : OneSignal.NotificationOpenedHandler, NotificationPresenter.View {


    /**
     * The tag values are compared exactly, case included, with the payload's parentTag and
     * childTag strings by the when branches and == checks below.
     */
    companion object {

        const val IS_FROM_NOTIFICATION = "IsFromNotification"

        const val PARENT_CALL_SUMMARY = "call_summary"
        const val PARENT_DOWNLOAD = "download"
        const val PARENT_ORDER = "order"
        const val PARENT_DOWNLOADS = "downloads"
        const val CHILD_SICK_NOTE = "sick_note"
        const val CHILD_PRESCRIPTION = "prescription"
        const val CHILD_REFERRAL = "referral_note"
        const val CHILD_INVOICE = "invoice"

        const val CHILD_FEEDBACK = "feedback"

        const val PARENT_APPOINTMENTS = "appointments"
        const val PARENT_APPOINT = "appointment"
        const val PARENT_DOCTOR_RECOMMENDATION = "doctors_recommendation"
        const val CHILD_BOOKING_APPOINTMENT = "booking"
        const val CHILD_UPCOMING_APPOINTMENT = "upcoming"
        const val PARENT_JOIN_CALL = "join_call"
    }

    /**
     * This is set by component.inject inside notificationOpened, not at construction, so it is
     * uninitialised until the first notification is opened.
     */
    @Inject
    lateinit var presenter: NotificationPresenter

    /**
     * Set just before getCallSummary and read back in showCallSummary, because the view callback
     * receives only the summary JSON; each call-summary tap overwrites it.
     */
    private var callSummaryAppointmentID = 0

    override fun notificationOpened(result: OSNotificationOpenResult) {
        (context as AppApplication).component.inject(this)

        // The presenter must have its context and view before getCallSummary runs, because the
        // reply is delivered through view.showCallSummary.
        presenter.injectContext(context)
        presenter.injectView(this)


        // This is the custom JSON object attached to the notification, and it is null when none
        // was sent.
        val notificationData = result.notification.payload.additionalData

        if (notificationData != null) {
            val userHolder = UserHolder(context.getPrefInstance("ALLDAYDR_BASICPREF"))

            val token = userHolder.token

            // A null or empty token means nobody is logged in. CLEAR_TASK with NEW_TASK replaces
            // any existing task with the welcome screen, and no tags are looked at.
            if (token == null || token!!.isEmpty()) {
                val intent = Intent(context, WelcomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(intent)
                return
            } else {

                try {

                    // The whole additionalData JSON is parsed once. Malformed JSON throws here and
                    // lands in the catch below, so nothing opens.
                    val notificationPayload = Gson().fromJson(notificationData.toString(), NotificationPayloadModel::class.java)

                    // This block does not return, so the parent_tag block below still runs. For
                    // example, parent "downloads" with child "invoice" first brings Home to the
                    // front and then starts Downloads with CLEAR_TASK.
                    if (notificationData.has("child_tag") == true) {
                        when (notificationPayload.childTag) {
                            CHILD_UPCOMING_APPOINTMENT -> {
                                val intent = MySessionsActivity.newIntent(context)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                context.startActivity(intent)
                            }
                            else -> {
                                val intent = HomeActivity.newIntent(context)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                context.startActivity(intent)
                            }
                        }
                    }


                    if (notificationData.has("parent_tag") == true) {
                        // A parent_tag key whose value parses to null leaves the whole method
                        // through ?: return.
                        when (notificationPayload.parentTag ?: return) {
                            PARENT_CALL_SUMMARY, PARENT_DOCTOR_RECOMMENDATION -> {
                                // A non-numeric id throws NumberFormatException, which the catch
                                // below handles. The token is known to be non-null here because of
                                // the earlier check.
                                callSummaryAppointmentID = Integer.parseInt(notificationPayload.params.id)
                                presenter.getCallSummary(userHolder.token!!, callSummaryAppointmentID)
                            }
                            PARENT_DOWNLOADS -> {
                                // The title names the document type Downloads lists, as the in-app
                                // notifications do; any other child tag leaves the extra unset.
                                var intent = DownloadsActivity.newIntent(context)

                                if (notificationPayload.childTag == CHILD_PRESCRIPTION) {
                                    intent.putExtra(DownloadsActivity.TOOLBAR_TITLE, DownloadHistoryActivity.DOWNLOAD_TYPE_PRESCRIPTION)
                                }
                                if (notificationPayload.childTag == CHILD_SICK_NOTE) {
                                    intent.putExtra(DownloadsActivity.TOOLBAR_TITLE, DownloadHistoryActivity.DOWNLOAD_TYPE_SICK_NOTE)
                                }
                                if (notificationPayload.childTag == CHILD_REFERRAL) {
                                    intent.putExtra(DownloadsActivity.TOOLBAR_TITLE, DownloadHistoryActivity.DOWNLOAD_TYPE_REFERRAL_NOTE)
                                }
                                if (notificationPayload.childTag == CHILD_INVOICE) {
                                    intent.putExtra(DownloadsActivity.TOOLBAR_TITLE, DownloadHistoryActivity.DOWNLOAD_TYPE_INVOICE)
                                }
                                // addFlags keeps any flags newIntent already set, unlike the plain
                                // assignments in the other branches.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                context.startActivity(intent)

                            }
                            PARENT_DOWNLOAD->{
                                var url = notificationPayload.params.url
                                // If the payload has no url, no screen opens for this tag.
                                if (url != null) {
                                    val intent = DownloadPreviewActivity.newIntent(context, string_(context, R.string.text_downloads), url)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent)
                                }
                            }

                            PARENT_APPOINTMENTS -> {
                                // Only the upcoming and booking child tags open a screen; any
                                // other child tag under appointments does nothing.
                                if (notificationPayload.childTag == CHILD_UPCOMING_APPOINTMENT) {
                                    val intent = MySessionsActivity.newIntent(context)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    context.startActivity(intent)

                                }
                                if (notificationPayload.childTag == CHILD_BOOKING_APPOINTMENT) {
                                    val intent = HomeActivity.newIntent(context)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    context.startActivity(intent)
                                }
                            }

                            PARENT_JOIN_CALL->{

                                // The Appointment is built only when a duration is present. For
                                // example, id "42" and duration "30" become 42 and 30. Without a
                                // duration, both appointment and intent stay null and nothing
                                // opens.
                                val appointment = if (notificationPayload.params.duration!= null) Appointment(
                                        Integer.parseInt(notificationPayload.params.id),
                                        notificationPayload.params.startTime,
                                        duration = notificationPayload.params.duration!!.toInt()
                                ) else null

                                val intent = if (appointment != null) MySessionsActivity.newIntent(context) else null
                                if (intent != null) {
                                    // The appointment goes to MySessionsActivity as a JSON string
                                    // under this extra key.
                                    intent.putExtra("notification_join_call", Gson().toJson(appointment))
                                }
                                if (intent != null) {
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    context.startActivity(intent)
                                }
                            }

                            PARENT_APPOINT->{
                                // Only the child tag spelt exactly as below is handled; any other
                                // child tag under appointment opens nothing.
                                when(notificationPayload.childTag){
                                    "appointment_confimation"->{
                                        // Store the proposed booking so the confirmation screen can show it
                                        val params = notificationPayload.params
                                        val bookAppointment = BookAppointment()
                                        // If genderPref, startTime or endTime is missing, !!
                                        // throws before anything is saved, and the catch below
                                        // takes over. The single startTime fills the date, time,
                                        // date-time and start fields.
                                        bookAppointment.appointmentGp = params.genderPref!!
                                        bookAppointment.appointmentDate = params.startTime!!
                                        bookAppointment.appointmentTime = params.startTime
                                        // A null duration becomes the string "null" here, because
                                        // toString works on nullable values.
                                        bookAppointment.appointmentSlot = params.duration.toString()
                                        bookAppointment.appointmentDateTime = params.startTime
                                        bookAppointment.appointmentStartTime = params.startTime
                                        bookAppointment.appointmentEndTime = params.endTime!!
                                        bookAppointment.doctorId = params.docId
                                        bookAppointment.offlineAppointment = params.offlineAppoint
                                        // The booking is saved to preferences before the screen
                                        // launches, so that ConfirmAppointmentActivity can read it
                                        // when it starts.
                                        userHolder.saveBookAppointmentData(bookAppointment)
                                        val intent = ConfirmAppointmentActivity.newIntent(context,
                                                "NOTIFY_APPOINTMENT")

                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        context.startActivity(intent)

                                    }
                                }


                            }
                        }
                    }

                } catch (e: Exception) {
                    // Activities started before the exception stay open; only the remaining steps
                    // are skipped.
                    e.printStackTrace()
                    RollBarHelper.handleException(e)
                }

            }
        }else {
            // Without custom data the token is never checked, so even a logged-out user is sent to
            // Home.
            val intent = HomeActivity.newIntent(context)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }

    }

    /**
     * The presenter calls this only after a status-200 reply. A null summary is passed on as the
     * string "null", together with the id saved in callSummaryAppointmentID.
     */
    override fun showCallSummary(callSummary: JsonElement?) {
        val intent = CallSummaryActivity.newIntent(context)
        intent.putExtra("CallSummaryData", callSummary.toString())
        intent.putExtra("appointmentId", callSummaryAppointmentID)
        // REORDER_TO_FRONT brings an existing CallSummaryActivity forward instead of clearing the
        // task as most other routes do.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        context.startActivity(intent)
    }
}
