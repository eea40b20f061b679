/*
 * Prepares a past session through the Calls helpers. It starts a call, uploads a PDF and an image
 * to the call's chat, and ends the call with Calls.SUMMARY, which yields a recording URL. As the
 * patient, the test opens that session from the past tab and checks the details screen. The
 * clinician's notes must show, each chat file must open in its viewer with the uploaded URL, and
 * the recording must play full screen.
 */
package com.dalredex.patient.calls

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.booking.Booking
import com.dalredex.patient.ui.appointment.appointmentdetails.AppointmentDetailsActivity
import com.dalredex.patient.ui.appointment.appointmentdetails.VideoViewFullScreenActivity
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.imageviewer.ImageViewerActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class AppointmentDetailsTest {

    @Test
    fun aPastSessionShowsItsNotesAndChatFilesAndPlaysItsRecordingFullScreen() {
        val (email, id) = Calls.booked()
        val token = Calls.token(email)
        Calls.startCall(id)
        // upload returns the file's URL, which is compared later with the extra the viewer
        // receives.
        val pdf = Calls.upload(token, id, "results.pdf", "application/pdf", "%PDF-1.4 results".toByteArray())
        // A 64-byte array serves as the image content and is uploaded after the PDF, so it lands
        // in the second chat row.
        val photo = Calls.upload(token, id, "rash.png", "image/png", ByteArray(64))
        // Only the first recording URL is kept for the full-screen check.
        val recording = Calls.endCall(id, Calls.SUMMARY)["recordings"].asJsonArray[0].asString

        Ui.tab(Ui.signIn(email, Ui.PASSWORD), 1)
        val sessions = Ui.next<MySessionsActivity>()
        sessions.findViewById<TabLayout>(R.id.tab_layout_appointment).getTabAt(1)!!.select()
        Ui.waitUntil("the session among the past ones") { Booking.position(sessions.pastFragment, id) >= 0 }
        // On a past row, the btnCancelSession view opens the session's details.
        Ui.tap(Booking.sessionRow(sessions.pastFragment, id).findViewById(R.id.btnCancelSession))

        val details = Ui.next<AppointmentDetailsActivity>()
        val history = details.findViewById<TextView>(R.id.tvAppointHistoryValue)
        // Only the history field is waited on, and the management plan is asserted right after it.
        Ui.waitUntil("the clinician's notes") { history.text.toString() == "A dry cough for three weeks" }
        assertEquals("Rest and fluids", details.findViewById<TextView>(R.id.tvManagementPlanValue).text.toString())

        val chat = details.findViewById<RecyclerView>(R.id.rvConversation)
        // The count of two matches the two uploads, with the PDF in row 0 and the image in row 1.
        assertEquals(2, Calls.count(chat))
        Ui.tap(Ui.row(chat, 0).findViewById(R.id.rlChatMessageLocalDocumentBg))
        assertEquals(pdf, Ui.started(DownloadPreviewActivity::class.java).getStringExtra("KeyFileUrl"))
        Ui.tap(Ui.row(chat, 1).findViewById(R.id.rlChatMessageLocalImageBg))
        // The image viewer receives its list as a JSON array string holding the one uploaded URL.
        assertEquals("[\"$photo\"]", Ui.started(ImageViewerActivity::class.java).getStringExtra("KEY_IMAGE_LIST_DATA"))

        Ui.tap(Ui.row(details.findViewById(R.id.playerView), 0))
        // Tapping the recording row opens a dialog whose full-screen option starts
        // VideoViewFullScreenActivity.
        Ui.tap(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvFullScreen))
        assertEquals(recording, Ui.next<VideoViewFullScreenActivity>().intent.getStringExtra(VideoViewFullScreenActivity.KEY_VIDEO_URL))
    }
}
