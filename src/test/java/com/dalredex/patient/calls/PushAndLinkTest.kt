/*
 * Checks how the app routes opened push notifications and links. opened builds the result the push
 * SDK would pass and hands it to the app's handler. link starts the splash screen with a view
 * intent that carries the tags as query parameters. Targets are named by a parent tag, an optional
 * child tag and params. Signed out, a notification leads to the welcome screen and a link to
 * sign-in; signed in, each opens the named screen, such as the call summary, downloads, a file
 * preview or my sessions.
 */
package com.dalredex.patient.calls

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.booking.Booking
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.call.callpermissionsetup.CallPermissionSetupActivity
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity
import com.dalredex.patient.ui.downloads.DownloadsActivity
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.notification.NotificationOpenHandler
import com.dalredex.patient.ui.splash.SplashActivity
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import com.dalredex.patient.ui.welcome.WelcomeActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.net.URLEncoder

@RunWith(AppTestRunner::class)
class PushAndLinkTest {

    /**
     * A push notification the patient opens, handed to the app's handler (NotificationOpenHandler, made
     * as AppApplication makes it) as the OneSignal SDK hands it.
     */
    private fun opened(data: String) {
        // Only the payload's additional data is set, as JSON parsed from the given text.
        val result = OSNotificationOpenResult().apply {
            notification = OSNotification().apply { payload = OSNotificationPayload().apply { additionalData = JSONObject(data) } }
        }
        NotificationOpenHandler(Ui.app).notificationOpened(result)
    }

    /** A link that opens the app at its launcher (Branch hands the splash the link's data). */
    private fun link(query: String) =
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://dalredex.app.link/open?$query"))).setup()

    @Test
    fun anOpenedNotificationOpensTheScreenItsTagsNameOnceSignedIn() {
        val (email, id) = Calls.booked()
        Calls.startCall(id)
        Calls.endCall(id, Calls.SUMMARY)
        val summary = """{"title":"Your call summary","message":"Ready","parent_tag":"call_summary","params":{"id":"$id"}}"""
        opened(summary)
        // Signed out, the same notification only opens the welcome screen.
        Ui.started(WelcomeActivity::class.java)

        Ui.signIn(email, Ui.PASSWORD)
        opened(summary)
        // Signed in, it opens the summary with the session's id as the appointmentId extra; 0 is
        // the fallback if the extra is missing.
        assertEquals(id, Ui.started(CallSummaryActivity::class.java).getIntExtra("appointmentId", 0))
        opened("""{"title":"Your fit note","message":"Ready","parent_tag":"downloads","child_tag":"sick_note","params":{"id":"0"}}""")
        // The sick_note child tag opens the downloads filtered to fit notes, as the toolbar title
        // shows.
        assertEquals("Fit Note", Ui.next<DownloadsActivity>().findViewById<TextView>(R.id.toolbar_title).text.toString())
        opened("""{"title":"Your file","message":"Ready","parent_tag":"download","params":{"url":"https://files.example/leaflet.pdf"}}""")
        // A download tag with a URL opens the preview screen.
        Ui.started(DownloadPreviewActivity::class.java)
    }

    @Test
    fun aJoinCallPushJoinsTheSessionAsMySessionsListsIt() {
        val (email, id) = Calls.booked()
        Booking.openWaitingRoom(id)
        Ui.signIn(email, Ui.PASSWORD)
        opened("""{"title":"Your clinician is ready","message":"Join now","parent_tag":"join_call","params":{"id":"$id","duration":15}}""")
        // My sessions opens first, then goes on to the permission setup with the session as it
        // lists it.
        Ui.next<MySessionsActivity>()
        // the session as listed, with its type and provider (an AllDayDr consultation is rated when it ends)
        val joined = Ui.started(CallPermissionSetupActivity::class.java).getSerializableExtra("KEY_APPOINTMENT") as Appointment
        assertEquals("video", joined.appointmentType)
        assertEquals(66, joined.corporateId)
    }

    @Test
    fun aLinkToThePatientsSessionsOpensThemAfterSigningIn() {
        val email = Ui.newPatient()
        val patient = Calls.user(email)["id"].asInt
        // The params are URL-encoded JSON holding the patient's id, read through a separate
        // sign-in.
        val query = "parent_tag=appointments&child_tag=upcoming&params=" +
            URLEncoder.encode("""{"id":"0","patient_id":$patient}""", "UTF-8")

        link(query)
        val signin = Ui.next<SigninActivity>()
        Ui.type(signin, R.id.etLoginEmail, email)
        Ui.type(signin, R.id.etLoginPassword, Ui.PASSWORD)
        Ui.tap(signin, R.id.btnLogin)
        // After signing in, the link's target opens with isAppointmentOnBack set.
        assertTrue(Ui.next<MySessionsActivity>().intent.getBooleanExtra("isAppointmentOnBack", false))

        // signed in, the link goes straight to the sessions
        link(query)
        // Already signed in, the same link opens the sessions directly.
        Ui.started(MySessionsActivity::class.java)
    }
}
