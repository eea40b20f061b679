/*
 * Drives a GP appointment from the service's proposal to payment. confirmation posts a
 * notification for the patient, opens it from the bell tab, and builds the confirm screen from the
 * intent that the row tap started. It returns the screen only after the price is shown and both
 * consent boxes are ticked, so each test can tap confirm straight away. One test applies
 * Booking.FREE and then reads the booking back through the upcoming-appointments API. The other
 * pays with a saved card and expects the payment-failed screen. start makes the UTC timestamp that
 * both the notification and the assertions compare against.
 */
package com.dalredex.patient.booking

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.appointment.confirmappointment.ConfirmAppointmentActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationActivity
import com.dalredex.patient.ui.paymentcards.cardfailed.PaymentFailedActivity
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardActivity
import com.dalredex.patient.ui.thankyou.ThankYouActivity
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.time.LocalDate
import java.time.ZoneOffset

/** A GP appointment the service proposes by notification, which the patient confirms and pays. */
@RunWith(AppTestRunner::class)
class ConfirmAppointmentTest {

    /** The service proposes a 15-minute GP appointment with a GP of the preference's code at the time; the patient opens it from the bell, and Android may re-create the confirm screen. */
    private fun confirmation(email: String, home: HomeActivity, start: String, gp: String, recreated: Boolean = false): ConfirmAppointmentActivity {
        // end_time is derived by text replacement, so "T07:00:00.000Z" becomes "T07:15:00.000Z",
        // which matches the duration of 15. This only works for starts on the hour, and start()
        // always produces those.
        val params = JsonObject().apply {
            addProperty("id", "1"); addProperty("start_time", start); addProperty("end_time", start.replace(":00:00.000Z", ":15:00.000Z"))
            addProperty("duration", 15); addProperty("gender_preferences", gp); addProperty("offline_appointment", false)
        }
        val payload = JsonObject().apply {
            addProperty("title", "Your GP appointment"); addProperty("message", "Please confirm your GP appointment")
            // The tags and params sit inside combine_json of the outer object that is posted, and
            // the tag strings are kept exactly as written.
            addProperty("parent_tag", "appointment"); addProperty("child_tag", "appointment_confimation"); add("params", params)
        }
        val notification = JsonObject().apply {
            addProperty("email", email); addProperty("notification_type", "appointment"); add("combine_json", payload)
        }
        // No token is passed here. The email field in the body names the patient, unlike the later
        // reads, which pass Booking.token().
        Ui.call("POST", "/stand-in/notifications", notification.toString().toRequestBody("application/json".toMediaType()), null)

        // Tab index 3 leads to InAppNotificationActivity, which Ui.next picks up.
        Ui.tab(home, 3)
        val list = Ui.next<InAppNotificationActivity>().findViewById<RecyclerView>(R.id.rvNotification)
        // row 0 is the loading row until the page arrives
        Ui.waitUntil("the notification") {
            (list.adapter?.itemCount ?: 0) > 0 && Ui.row(list, 0).findViewById<View>(R.id.rlInAppNotificationBg) != null
        }
        // The tap starts ConfirmAppointmentActivity. Ui.started hands back that intent, so the
        // screen built below receives the notification's extras.
        Ui.tap(Ui.row(list, 0).findViewById<View>(R.id.rlInAppNotificationBg))
        // setup() takes the activity through creation, start and resume before any view is read.
        val screen = Robolectric.buildActivity(ConfirmAppointmentActivity::class.java, Ui.started(ConfirmAppointmentActivity::class.java)).setup()
        // recreate() replaces the instance, so screen.get() must come after it or the test would
        // hold the destroyed screen.
        if (recreated) screen.recreate()
        val confirm = screen.get()
        // the plan's price arrives with the discount entry's listener
        Ui.waitUntil("the price") { confirm.findViewById<TextView>(R.id.tvTotalPriceOfItems).text.startsWith("£") }
        confirm.findViewById<CheckBox>(R.id.chkNhsGpInfo).isChecked = true
        confirm.findViewById<CheckBox>(R.id.chkGeoLocation).isChecked = true
        return confirm
    }

    /**
     * LocalDateTime.toString drops zero seconds, so atTime(7, 0) prints "…T07:00", and the suffix
     * makes it "…T07:00:00.000Z".
     */
    private fun start(daysAhead: Long, hour: Int) =
        LocalDate.now(ZoneOffset.UTC).plusDays(daysAhead).atTime(hour, 0).toString() + ":00.000Z"

    @Test
    fun aGpAppointmentConfirmedWithADiscountCodeThatCoversItIsBooked() {
        val email = Booking.newPatient()
        val home = Ui.signIn(email, Ui.PASSWORD)
        val start = start(2, 7)
        // recreated = true checks that the male_gp preference survives re-creation, which the
        // label assertion then confirms.
        val confirm = confirmation(email, home, start, "male_gp", recreated = true)
        assertEquals("Male GP", confirm.findViewById<TextView>(R.id.tvSelectedGp).text.toString())
        Ui.type(confirm, R.id.etDiscountCode, Booking.FREE)
        Ui.tap(confirm, R.id.btnApplyCode)
        // Confirm is tapped only once the applied-discount panel shows, so the code is part of the
        // order.
        Ui.waitUntil("the discount applied") { confirm.findViewById<View>(R.id.llDiscountCodeApplied).isShown }
        Ui.tap(confirm, R.id.btnConfirmAppointment)

        // No card is chosen on this screen, so the booking relies on the discount covering the
        // price, as the test name says.
        Ui.tap(Ui.next<SelectCardActivity>(), R.id.btnConfirmAppointment)
        Ui.next<ThankYouActivity>()
        // The patient is new, so single() expects exactly this one upcoming appointment and throws
        // on zero or several.
        val booked = Ui.call("GET", "/api/priory/doctors/appointments?appointments_type=upcoming", null, Booking.token())["data"].asJsonArray
        assertEquals(start, booked.single().asJsonObject["start_time"].asString)
        assertEquals("Rajesh", booked.single().asJsonObject["gp_details"].asJsonObject["firstName"].asString)
    }

    @Test
    fun aCardTheProviderDeclinesEndsOnThePaymentFailedScreen() {
        val email = Booking.newPatient()
        val home = Ui.signIn(email, Ui.PASSWORD)
        Booking.saveCard()
        val confirm = confirmation(email, home, start(3, 8), "female_gp")
        assertEquals("Female GP", confirm.findViewById<TextView>(R.id.tvSelectedGp).text.toString())
        Ui.tap(confirm, R.id.btnConfirmAppointment)

        // The card saved at the start of the test is the first row that payWithFirstCard picks.
        Booking.payWithFirstCard(Ui.next<SelectCardActivity>(), R.id.rvSavedCards, R.id.btnConfirmAppointment)
        Ui.started(PaymentFailedActivity::class.java)
        // After the decline, the upcoming-appointments call is expected to answer with status 705
        // rather than a list.
        assertEquals(705, Ui.call("GET", "/api/priory/doctors/appointments?appointments_type=upcoming", null, Booking.token())["status"].asInt)
    }
}
