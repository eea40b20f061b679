/*
 * Changes a patient's notification channels and morning reminder time on the settings screen and
 * checks each change against what the server returns. It then reopens the screen to see the saved
 * values shown again, restores the default times and reaches account deletion. The settings helper
 * opens the screen from the hub and waits for the loaded values. channels and reminderTimes read
 * the server's side with the current token.
 */
package com.dalredex.patient.profile

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.records.RecordsActivity
import com.dalredex.patient.ui.settings.AccountDeletionActivity
import com.dalredex.patient.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class SettingsTest {

    private fun settings(hub: RecordsActivity): SettingsActivity {
        Ui.tap(hub, R.id.tvSettings)
        val settings = Ui.next<SettingsActivity>()
        // The text message channel is on once the settings have arrived, so its checked box is the
        // sign that loading is done.
        Ui.waitUntil("the settings loaded") { settings.findViewById<CheckBox>(R.id.chkTextMessage).isChecked }
        return settings
    }

    private fun channels() =
        Ui.call("GET", "/api/priory/users/utils/show_notification_setting", null, AppApplication.tokenHolder.token)["data"].asJsonObject

    private fun reminderTimes() = Ui.call(
        "GET", "/api/priory/patients/${AppApplication.tokenHolder.userid}/show_time_setting", null, AppApplication.tokenHolder.token
    )["data"].asJsonObject

    @Test
    fun channelsAndReminderTimesAreSavedAndShownAgain() {
        val hub = Profile.hub()
        val settings = settings(hub)
        assertFalse(settings.findViewById<CheckBox>(R.id.chkPhone).isChecked)
        Ui.tap(settings, R.id.chkPhone)
        // Each wait needs both the server value and the progress view gone, so the next tap does
        // not land while the previous save is still running. Email starts on, so one tap turns it
        // off.
        Ui.waitUntil("the phone channel saved") { channels()["is_notify_by_phone"].asBoolean && !settings.findViewById<View>(R.id.progress).isShown }
        Ui.tap(settings, R.id.chkEmail)
        Ui.waitUntil("the email channel saved") { !channels()["is_notify_by_email"].asBoolean && !settings.findViewById<View>(R.id.progress).isShown }
        Ui.tap(settings, R.id.txtMorningTime)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(7, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        Ui.waitUntil("the morning reminder saved") { settings.findViewById<TextView>(R.id.txtMorningTime).text.toString() == "07:30 AM" }

        settings.finish()
        Profile.aSecondLater()
        // Reopening through the hub shows the values read again, not the ones left on the finished
        // screen.
        val again = settings(hub)
        assertTrue(again.findViewById<CheckBox>(R.id.chkPhone).isChecked)
        assertFalse(again.findViewById<CheckBox>(R.id.chkEmail).isChecked)
        assertEquals("07:30 AM", again.findViewById<TextView>(R.id.txtMorningTime).text.toString())

        // The server's own morning time is kept before the reset, to prove the reset changes the
        // stored value and not only the text.
        val chosen = reminderTimes()["morning_time"].asString
        Ui.tap(again, R.id.btnDefaultTimePreference)
        Ui.waitUntil("the default times back") { again.findViewById<TextView>(R.id.txtMorningTime).text.toString() != "07:30 AM" }
        assertTrue(chosen != reminderTimes()["morning_time"].asString)
        // The default morning time is stored as an ISO timestamp at 08:00:00 UTC.
        assertTrue(reminderTimes()["morning_time"].asString.endsWith("T08:00:00.000Z"))

        Ui.tap(again, R.id.tvDeleteAccount)
        val deletion = Ui.next<AccountDeletionActivity>()
        Ui.waitForText(deletion, "Delete your account")
    }
}
