/*
 * Walks a signed-in patient with known documents through the downloads area. A prescription is
 * listed, opened as a PDF and handed to the share sheet, and the other notes are checked to be the
 * same list an invoice notification opens. Both tests reach the profile hub through
 * Records.profile and the downloads screen through its row, then pick a category by tapping its
 * entry.
 */
package com.dalredex.patient.records

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.downloads.DownloadHistoryActivity
import com.dalredex.patient.ui.downloads.DownloadsActivity
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationActivity
import com.dalredex.patient.ui.records.RecordsActivity
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Jane Doe's documents, as the data file says the clinicians and the clinic wrote them. */
@RunWith(AppTestRunner::class)
class DownloadsTest {

    private fun profile() = Records.profile(Ui.signIn("jane.doe@example.com", "Patient123"))

    private fun downloads(profile: RecordsActivity): DownloadHistoryActivity {
        Ui.tap(profile, R.id.tvDownloads)
        return Ui.next()
    }

    @Test
    fun aPrescriptionIsListedPreviewedAndShared() {
        Ui.tap(downloads(profile()), R.id.tvprescription)
        val prescriptions = Ui.next<DownloadsActivity>()
        Ui.waitForText(prescriptions, "by Dr Amelia Hart")
        // Only the clinician's prescription may appear here; rows attributed to the clinic, or a
        // fit note, belong to other categories.
        assertFalse(Ui.texts(prescriptions).any { it.contains("Fit note") || it.contains("by DalreDex") })
        val list = prescriptions.findViewById<RecyclerView>(R.id.rvDownloads)
        // An item count of exactly one means the single document and no extra row for loading
        // more.
        assertEquals("no loading row after the documents", 1, list.adapter!!.itemCount)

        Ui.tap(Ui.row(list, 0))
        val preview = Ui.next<DownloadPreviewActivity>()
        Ui.waitUntil("the document to be read") { preview.findViewById<View>(R.id.progress).visibility == View.GONE }
        // The screen must still be open once the progress is hidden, so a failed read that closes
        // it is caught before the page count is read.
        assertFalse(preview.isFinishing)
        assertTrue(preview.findViewById<View>(R.id.webViewPDf).isShown)
        assertEquals(1, preview.findViewById<PDFView>(R.id.webViewPDf).pageCount)

        shadowOf(Ui.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Ui.tap(preview, R.id.ivDownloadFile)
        // nextStartedActivity removes the intent it returns, so the value found inside the wait is
        // kept here rather than asked for again.
        var share: Intent? = null
        Ui.waitUntil("the document to be shared") { share = shadowOf(Ui.app).nextStartedActivity; share != null }
        assertEquals(Intent.ACTION_CHOOSER, share!!.action)
        val send = share!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val file = File(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
        // ISO-8859-1 maps each byte to one character, so the binary PDF reads without errors. Both
        // the %PDF header and the plain prescription text can then be matched.
        val pdf = file.readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Prescription: Amoxicillin 500mg capsules"))
    }

    @Test
    fun otherNotesAreTheInvoicesThatTheInvoiceNotificationOpens() {
        val profile = profile()
        Ui.tap(downloads(profile), R.id.tvothernotes)
        val otherNotes = Ui.next<DownloadsActivity>()
        Ui.waitForText(otherNotes, "by DalreDex")
        assertFalse(Ui.texts(otherNotes).any { it.contains("by Dr Amelia Hart") })

        // An invoice notification is posted to the backend's notifications path, with downloads as
        // its parent tag and invoice as its child tag.
        Records.standIn("/stand-in/notifications", """{"email":"jane.doe@example.com","notification_type":"downloads",
            "combine_json":{"title":"Your invoice","message":"Your invoice is ready to download","parent_tag":"downloads",
            "child_tag":"invoice","params":{}}}""")
        Ui.tab(profile, 3)
        val notifications = Ui.next<InAppNotificationActivity>()
        val list = notifications.findViewById<RecyclerView>(R.id.rvNotification)
        // The new notification has to be first in the list, since the row tapped below is row 0.
        Ui.waitUntil("the notification to be listed") { Records.position(list, "Your invoice is ready to download") == 0 }
        Ui.tap(Ui.row(list, 0).findViewById<View>(R.id.rlInAppNotificationBg))

        val invoices = Ui.next<DownloadsActivity>()
        // Its target lists the clinic's documents, the same ones the other notes entry showed.
        Ui.waitForText(invoices, "by DalreDex")
    }
}
