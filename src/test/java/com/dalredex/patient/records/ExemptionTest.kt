/*
 * Saves a medical exemption for a new patient twice, first with no evidence and then with a
 * certificate image picked from the gallery. It then checks that the reopened exemption screen
 * shows this exemption as the active one. The flow goes from the profile hub to edit profile, the
 * exemption screen, the choose screen and back. The evidence upload is checked by fetching the
 * stored file from the server.
 */
package com.dalredex.patient.records

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.exemption.ExemptionActivity
import com.dalredex.patient.ui.exemption.ExemptionChooseActivity
import com.dalredex.patient.ui.records.EditProfileActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(AppTestRunner::class)
class ExemptionTest {

    @Test
    fun anExemptionChosenWithoutThenWithEvidenceIsTheActiveOne() {
        val profile = Records.profile(Ui.signIn(Ui.newPatient(), Ui.PASSWORD))
        Ui.tap(profile, R.id.rlPersonalDetails)
        val edit = Ui.next<EditProfileActivity>()
        Ui.tap(edit, R.id.tvExemption)
        val exemption = Ui.next<ExemptionActivity>()
        Ui.waitForText(exemption, "No exemption")

        Ui.tap(exemption, R.id.btnEmptyAddContent)
        val choose = Ui.next<ExemptionChooseActivity>()
        val list = choose.findViewById<RecyclerView>(R.id.rvChooseExemptions)
        // The row is found by its text rather than a fixed position, so the order of the exemption
        // list does not matter.
        Ui.tap(Ui.row(list, Records.position(list, "Has a valid medical exemption certificate")))
        Ui.tap(choose, R.id.btnContinueExemption)
        Ui.returnResult(choose, exemption)
        Ui.waitForText(exemption, "Your exemption has been saved.")
        // An exemption saved without evidence keeps an empty URL.
        assertEquals("", exemption.exemptionData!!.exemptionURL)

        shadowOf(Ui.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Ui.tap(exemption, R.id.ivExemptionImage)
        val options = ShadowDialog.getLatestDialog() as AlertDialog
        // The option at position 1 starts an activity. Its intent is taken off the queue so the
        // pick can be answered as that activity's result.
        options.listView.performItemClick(null, 1, 1)
        val gallery = shadowOf(Ui.app).nextStartedActivity
        val evidence = "a medical exemption certificate".toByteArray()
        // The picked file is written to the app's cache, so the URI handed back points to real
        // bytes.
        val picked = File(Ui.app.cacheDir, "certificate.png").apply { writeBytes(evidence) }
        shadowOf(exemption).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        Ui.waitUntil("the evidence to be kept") { exemption.exemptionData!!.exemptionURL.isNotEmpty() }
        assertTrue(exemption.exemptionData!!.exemptionURL.startsWith(System.getProperty("patient.api.url")!!))
        // Downloading the stored URL must give back the same bytes, showing that the upload kept
        // the file unchanged.
        assertArrayEquals(evidence, URL(exemption.exemptionData!!.exemptionURL).readBytes())

        exemption.finish()
        // Advancing the main looper by a second lets tasks posted while the screen closed run
        // before the edit screen is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Ui.tap(edit, R.id.tvExemption)
        val again = Ui.next<ExemptionActivity>()
        Ui.waitForText(again, "Has a valid medical exemption certificate")
        assertEquals("E", again.findViewById<TextView>(R.id.tvExemptionIndex).text.toString())
        assertEquals(exemption.exemptionData!!.exemptionURL, again.exemptionData!!.exemptionURL)
        // With evidence saved, the note about missing evidence is hidden, and the change button
        // leads back to the choose screen.
        assertFalse(again.findViewById<View>(R.id.tvDontHaveEvidence).isShown)
        Ui.tap(again, R.id.tvUploadChangeCertificate)
        Ui.next<ExemptionChooseActivity>()
    }
}
