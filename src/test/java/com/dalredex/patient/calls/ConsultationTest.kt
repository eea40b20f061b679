/*
 * Runs live consultations from the patient's side against the backend. The helper takes a session
 * that is already booked, has the clinician open its waiting room and start the call, and signs
 * the patient in with location, camera and microphone granted. It then steps through the
 * permission setup to the call screen. One test checks the in-call chat in both directions and an
 * end by the patient. The other runs the countdown forward to extend the session, lets the
 * clinician end it with notes, and checks that the rating comes before the summary and reaches the
 * clinician's record.
 */
package com.dalredex.patient.calls

import android.Manifest
import android.app.Activity
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.booking.Booking
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackActivity
import com.dalredex.patient.ui.call.callpermissionsetup.CallPermissionSetupActivity
import com.dalredex.patient.ui.call.incomingcall.IncomingCallActivity
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity
import com.dalredex.patient.ui.call.incomingcall.CallCompletedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class ConsultationTest {

    /**
     * The clinician opens the session's waiting room and starts its call; the patient signs in, joins
     * from my sessions (the permissions granted) and passes the permission setup: the call is on screen.
     */
    private fun inCall(email: String, id: Int): Activity {
        // Both happen before the patient signs in, so the session is ready when its check-in
        // button is tapped.
        Booking.openWaitingRoom(id)
        Calls.startCall(id)
        val home = Ui.signIn(email, Ui.PASSWORD)
        // Granted up front on the shadow application, so each setup step below only needs its
        // continue button.
        shadowOf(Ui.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val location = shadowOf(Ui.app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val sessions = Booking.mySessions(home, id)
        Ui.tap(Booking.sessionRow(sessions.upcomingFragment, id).findViewById(R.id.btnSessionCheckIn))
        val setup = Ui.next<CallPermissionSetupActivity>()
        Ui.tap(setup, R.id.btnCamContinue)
        Ui.tap(setup, R.id.btnContinueMicrophone)
        Ui.tap(setup, R.id.btnContinue)
        val call = Ui.next<IncomingCallActivity>()
        // The call counts as on screen only once the active call frame is shown, not merely when
        // the activity starts.
        Ui.waitUntil("the clinician's video") { call.findViewById<View>(R.id.flActiveCall).isShown }
        return call
    }

    @Test
    fun theCallTheClinicianStartsHasItsChatAndEndsOnTheCompletedScreen() {
        val (email, id) = Calls.booked()
        val call = inCall(email, id)
        assertEquals("Dr Sarah Collins", call.findViewById<TextView>(R.id.tvCallDoctorName).text.toString())
        // The backend logs a single "start" entry once the patient has joined.
        Ui.waitUntil("the call logged as started") { Calls.logs(id) == listOf("start") }

        // the clinician writes while the chat is closed: its badge counts the message
        Calls.writesInCall(id, "When is the cough worst?")
        // With the chat closed, the clinician's one message shows as "1" on the chat icon's
        // counter.
        Ui.waitUntil("the chat's badge") { call.findViewById<TextView>(R.id.tvCounter).text.toString() == "1" }
        Ui.tap(call, R.id.ivCallChat)
        val chat = call.findViewById<RecyclerView>(R.id.rvChats)
        // The chat list gets its adapter only after the chat is opened and its history loaded.
        Ui.waitUntil("the chat's history") { chat.adapter != null }
        // The clinician's message is a remote row at 0; the patient's text appears at once as a
        // local row at 1.
        assertEquals("When is the cough worst?", Ui.row(chat, 0).findViewById<TextView>(R.id.tvChatMessageRemote).text.toString())
        Ui.type(call, R.id.etChat, "My cough is worse at night")
        Ui.tap(call, R.id.ibSendText)
        assertEquals("My cough is worse at night", Ui.row(chat, 1).findViewById<TextView>(R.id.tvChatMessageLocal).text.toString())
        // Both texts reach the call's chat on the backend, oldest first.
        Ui.waitUntil("the answer at the clinician's") { Calls.callChat(id) == listOf("When is the cough worst?", "My cough is worse at night") }

        // The patient hangs up; the log then holds "start" followed by "finish".
        Ui.tap(call, R.id.ivCallDecline)
        Ui.waitUntil("the call logged as finished") { Calls.logs(id) == listOf("start", "finish") }
        // an AllDayDr consultation is rated first; skipped, and with no summary written, it is over
        Ui.tap(Ui.next<CallFeedbackActivity>(), R.id.btnSkip)
        Ui.next<CallCompletedActivity>()
    }

    @Test
    fun theCallCountsDownIsExtendedAndEndedByTheClinicianOntoTheRatingThatReachesTheClinicianBeforeTheSummary() {
        val (email, id) = Calls.booked()
        val call = inCall(email, id)
        val left = call.findViewById<TextView>(R.id.tvCallRuntime)
        // Accepts 14:xx or 15:xx, the start of the 15-minute countdown.
        Ui.waitUntil("the countdown of the session's 15 minutes") { left.text.matches(Regex("1[45]:\\d\\d")) }
        // a minute before the end the session can be extended; the server adds its 15 minutes
        val seconds = left.text.split(":").let { it[0].toLong() * 60 + it[1].toLong() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds - 58))
        Ui.tap(call, R.id.tvCallExtend)
        Ui.waitForText(call, "Your consultation is extended by 15 minutes")
        // With the server's extra 15 minutes, the countdown reads 29 or 30 minutes.
        Ui.waitUntil("the countdown extended") { left.text.matches(Regex("(29|30):\\d\\d")) }

        // The clinician ends the call with notes; the call screen finishes and the rating screen
        // opens.
        Calls.endCall(id, Calls.SUMMARY)
        val feedback = Ui.next<CallFeedbackActivity>()
        assertTrue(call.isFinishing)
        assertEquals("Dr Sarah Collins", feedback.findViewById<TextView>(R.id.tvDoctorName).text.toString())

        Ui.tap(feedback, R.id.btnSubmit)
        // Submitting with no stars is refused with this message, and the screen stays.
        Ui.waitForText(feedback, "Please rate your clinician")

        // Four stars for the clinician, five for the experience, nine on the service scale and the
        // waiting-time box, each checked in the clinician's record below.
        Ui.tap(feedback, R.id.imgStarDoc4)
        Ui.tap(feedback, R.id.imgStarExp5)
        Ui.tap(feedback, R.id.tvRating9)
        feedback.findViewById<CheckBox>(R.id.chkWaitTime).isChecked = true
        Ui.tap(feedback, R.id.btnSubmit)
        val summary = Ui.next<CallSummaryActivity>()
        // The summary opens only after the rating is submitted; £15.00 is one of the prices from
        // the notes.
        Ui.waitForText(summary, "£15.00")

        val rating = Calls.record(id)["feedback"].asJsonObject
        assertEquals(4.0, rating["doctor_rating"].asDouble, 0.0)
        assertEquals(5.0, rating["today_experience_rating"].asDouble, 0.0)
        assertEquals(9, rating["all_day_dr_service_rating"].asInt)
        assertEquals(listOf("Waiting time"), rating["areas"].asJsonArray.map { it.asString })
    }
}
