/*
 * Creates an order notification for a new patient on the backend, opens it from the notifications
 * tab and rates the order on the feedback screen it leads to. The notification's combine_json
 * carries the title, the order and feedback tags, and the order id that the feedback screen shows.
 * The test expects an empty submit to be refused, then fills in stars, answers and text, and
 * expects a thank-you and the screen to close.
 */
package com.dalredex.patient.profile

import android.widget.RadioButton
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.feedback.FeedbackActivity
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationActivity
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class FeedbackTest {

    @Test
    fun anOrderIsRatedFromItsNotification() {
        val email = Ui.newPatient()
        val home = Ui.signIn(email, Ui.PASSWORD)
        // A six-digit order number that varies between runs (100042 when nanoTime % 900000 is 42),
        // so the title matches only this run's notification.
        val order = (100000 + System.nanoTime() % 900000).toString()
        val notification = JsonObject().apply {
            addProperty("email", email)
            addProperty("notification_type", "order")
            add("combine_json", JsonObject().apply {
                addProperty("title", "How was order #$order?")
                addProperty("message", "Tell us about your delivery")
                addProperty("parent_tag", "order")
                addProperty("child_tag", "feedback")
                add("params", JsonObject().apply { addProperty("id", order) })
            })
        }
        // Posted as JSON with no token; the e-mail inside addresses the notification to the
        // patient.
        Ui.call("POST", "/stand-in/notifications", notification.toString().toRequestBody("application/json".toMediaType()), null)
        // Tab 3 of the home screen opens the in-app notifications.
        Ui.tab(home, 3)
        val notifications = Ui.next<InAppNotificationActivity>()
        Ui.waitForText(notifications, "How was order #$order?")
        Profile.tapText(notifications, "How was order #$order?")

        val feedback = Ui.next<FeedbackActivity>()
        Ui.waitForText(feedback, "#$order")
        // Submitting before any rating is refused with the mandatory-details error.
        Ui.tap(feedback, R.id.btnSubmit)
        Ui.waitForText(feedback, feedback.getString(R.string.error_mandatory_details_empty))

        Ui.tap(feedback, R.id.imgStarExp4)
        Ui.tap(feedback, R.id.imgStarExp55)
        // The answers are checked directly rather than tapped.
        for (answer in listOf(R.id.rbFirstRadio, R.id.rbFirstRadio1, R.id.rbFirstRadio4)) feedback.findViewById<RadioButton>(answer).isChecked = true
        Ui.type(feedback, R.id.edtTellUsMore, "Faster delivery please")
        Ui.tap(feedback, R.id.btnSubmit)
        Ui.waitForText(feedback, "Thank you for your feedback on order #$order")
        // Two seconds on the main looper let the screen close after the thank-you.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(feedback.isFinishing)
    }
}
