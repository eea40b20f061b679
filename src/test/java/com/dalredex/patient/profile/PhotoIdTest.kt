/*
 * Uploads a passport picture as the patient's photo ID and then deletes it, checking the backend's
 * documents after each step. The file picker is answered directly. File and camera permissions are
 * granted, the pick-file choice is taken in the picker dialog, and a small PNG written to the
 * app's cache is returned as the picker's result. That result leads to the review screen, from
 * which the upload and a new photo ID list follow.
 */
package com.dalredex.patient.profile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.photoid.PhotoIdActivity
import com.dalredex.patient.ui.verifyidentity.ReviewIdentityActivity
import com.dalredex.patient.ui.verifyidentity.VerifiyIdentityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class PhotoIdTest {

    @Test
    fun aPassportIsPickedReviewedUploadedAndDeleted() {
        val edit = Profile.editProfile()
        Ui.tap(edit, R.id.tvPhotoId)
        val photoId = Ui.next<PhotoIdActivity>()
        Ui.waitForText(photoId, photoId.getString(R.string.text_title_photo_id))

        Ui.tap(photoId, R.id.btnUploadIdProof)
        val identity = Ui.next<VerifiyIdentityActivity>()
        // Permissions are granted before the passport is tapped, so the screen goes on to the
        // picker dialog.
        Profile.allowFiles()
        Ui.tap(identity, R.id.tvValidPassport)
        Profile.choose(identity.getString(R.string.text_pick_file))
        // Answers the chooser the screen started with a 40 by 30 PNG from the app's cache.
        Profile.answerPicker(identity, Profile.picture("passport.png"))

        val review = Ui.next<ReviewIdentityActivity>()
        // The review screen names the document type chosen.
        assertEquals(review.getString(R.string.text_valid_passport), review.findViewById<TextView>(R.id.tvIdentityName).text.toString())
        Ui.tap(review, R.id.btnSubmitID)
        Ui.waitUntil("the document uploaded") { review.findViewById<View>(R.id.clSuccess).visibility == View.VISIBLE }
        // The backend lists the patient's documents by owner id with owner type User; exactly one
        // PNG is expected.
        val documents = Profile.listOnServer("/api/documents?owner_id=${com.dalredex.patient.AppApplication.tokenHolder.userid}&owner_type=User")
        assertEquals(1, documents.size())
        assertTrue(documents[0].asJsonObject["file_url"].asString.endsWith(".png"))

        // Continue opens a new photo ID screen, which lists the uploaded document.
        Ui.tap(review, R.id.btnContinue)
        val listed = Ui.next<PhotoIdActivity>()
        val rows = listed.findViewById<RecyclerView>(R.id.rvPhotoId)
        Ui.waitUntil("the document listed") { rows.childCount == 1 }
        Ui.tap(rows.getChildAt(0).findViewById(R.id.ibDeleteFile))
        // Confirms the delete. The list then shows its empty view, and the patient record has no
        // documents.
        Profile.tapInDialog(R.id.cancelAppointYes)
        Ui.waitUntil("the document deleted") { listed.findViewById<View>(R.id.llEmptyView).visibility == View.VISIBLE }
        assertEquals(0, Profile.onServer()["documents"].asJsonArray.size())
    }
}
