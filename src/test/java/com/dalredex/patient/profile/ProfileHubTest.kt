/*
 * Drives the profile hub of a signed-in patient: it checks the progress line, uploads a new
 * profile picture and logs out, then taps each menu entry and checks which screen it starts. Both
 * tests start from Profile.hub(). The second test reads the started activities from Robolectric's
 * queue instead of moving on to each screen.
 */
package com.dalredex.patient.profile

import com.dalredex.patient.AppApplication
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordActivity
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.dalredex.patient.ui.downloads.DownloadHistoryActivity
import com.dalredex.patient.ui.membershipcode.MembershipActivity
import com.dalredex.patient.ui.paymentcards.cards.CardsActivity
import com.dalredex.patient.ui.records.EditProfileActivity
import com.dalredex.patient.ui.records.help.HelpActivity
import com.dalredex.patient.ui.settings.SettingsActivity
import com.dalredex.patient.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class ProfileHubTest {

    @Test
    fun theHubShowsProgressTakesANewPhotoAndLogsOut() {
        val hub = Profile.hub()
        Ui.waitForText(hub, hub.getString(R.string.steps_remaining, 3))

        Profile.allowFiles()
        Ui.tap(hub, R.id.rlChangePicture)
        Profile.choose(hub.getString(R.string.gallery))
        Profile.answerPicker(hub, Profile.picture("me.png"))
        Ui.waitForText(hub, hub.getString(R.string.profile_picture_uploaded))
        // The upload is checked on both sides. The server's profile image must point under the
        // API's /files/ path, and the app's token holder must hold that same URL, so the hub and
        // the backend agree.
        val image = Profile.onServer()["image"].asString
        assertTrue(image, image.startsWith(System.getProperty("patient.api.url") + "/files/"))
        assertEquals(image, AppApplication.tokenHolder.userProfilePic)

        // The token is kept before logging out so it can be tried against the server afterwards.
        val token = AppApplication.tokenHolder.token
        Ui.tap(hub, R.id.tvLogout)
        Profile.tapInDialog(R.id.btnLogoutYes)
        Ui.next<WelcomeActivity>()
        assertTrue(AppApplication.tokenHolder.token.isNullOrEmpty())
        // Logging out must end the session on the server as well. The old token, sent again, gets
        // a 401 instead of the progress data.
        assertEquals(401, Ui.call("GET", "/api/priory/patients/track_profile_progress", null, token)["status"].asInt)
    }

    @Test
    fun eachMenuEntryOpensItsScreen() {
        val hub = Profile.hub()
        // A linked map keeps the entries in this order, so the taps run in the order written and a
        // failure points at a known entry.
        val entries = linkedMapOf(
            R.id.rlPersonalDetails to EditProfileActivity::class.java,
            R.id.tvClinicalRecords to SecurityCheckActivity::class.java,
            R.id.tvDownloads to DownloadHistoryActivity::class.java,
            R.id.tvPaymentMethod to CardsActivity::class.java,
            R.id.tvMembership to MembershipActivity::class.java,
            R.id.tvSettings to SettingsActivity::class.java,
            R.id.tvHelp to HelpActivity::class.java,
            R.id.tvChangePassword to ResetPasswordActivity::class.java,
        )
        // Activities started while the hub was being reached are dropped first.
        // nextStartedActivity takes one intent off the queue, so each check sees the activity
        // started by its own tap. A tap that starts nothing leaves null, and the comparison fails.
        shadowOf(Ui.app).clearNextStartedActivities()
        for ((entry, screen) in entries) {
            Ui.tap(hub, entry)
            assertEquals(screen.name, shadowOf(Ui.app).nextStartedActivity?.component?.className)
        }
    }
}
