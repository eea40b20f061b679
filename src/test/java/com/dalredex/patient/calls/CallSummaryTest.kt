/*
 * Drives a finished consultation from its summary notification through to payment. A booked
 * session is started and ended with notes, then a card and a default address are saved. The test
 * checks the summary screen's prices, discount codes and delivery charge before checkout. The
 * first charge is declined, so no document exists yet. The backend is then set to accept only the
 * discounted amount, and the test checks the notes issued and the order recorded. The payment rule
 * is put back to declining in a finally block, so later tests meet the same backend.
 */
package com.dalredex.patient.calls

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Payments
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.booking.Booking
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity
import com.dalredex.patient.ui.call.callsummary.CheckoutPrivateMedicationActivity
import com.dalredex.patient.ui.call.incomingcall.CallCompletedActivity
import com.dalredex.patient.ui.notification.inappnotification.InAppNotificationActivity
import com.dalredex.patient.ui.paymentcards.cardfailed.PaymentFailedActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class CallSummaryTest {

    /**
     * Reads the total as shown, with its pound sign, so it compares against formatted strings such
     * as "£40.00".
     */
    private fun total(summary: CallSummaryActivity) = summary.findViewById<TextView>(R.id.tvTotalCostValue).text.toString()

    private fun applyCode(summary: CallSummaryActivity, code: String) {
        Ui.type(summary, R.id.etDiscountCode, code)
        Ui.tap(summary, R.id.btnApplyCode)
    }

    /**
     * Returns the author names of the patient's downloadable documents of one type; an empty list
     * means none has been issued.
     */
    private fun documents(type: String) =
        Calls.list("/api/documents/list_for_downloads?page=1&document_type=$type").map { it.asJsonObject["by"].asString }

    @Test
    fun theSummarysNotesAndDrugsAreBoughtWithACodeAndDeliveredOnceTheCardIsCharged() {
        val (email, id) = Calls.booked()
        Calls.startCall(id)
        Calls.endCall(id, Calls.SUMMARY)
        Calls.notify(email, "Your call summary is ready", "call_summary", params = Calls.params(id))
        val home = Ui.signIn(email, Ui.PASSWORD)
        Booking.saveCard()
        val address = """{"address":{"line1":"1 High Street","town":"London","pincode":"SW1A 1AA","is_default":true}}"""
        // Posted with the app's own token, so the address belongs to the signed-in patient and is
        // offered at checkout.
        Ui.call("POST", "/api/addresses", address.toRequestBody("application/json".toMediaType()), Booking.token())

        // the notification of the summary opens it
        Ui.tab(home, 3)
        // Tab 3 of home opens the notification list, which loads asynchronously, hence the wait on
        // its titles.
        val list = Ui.next<InAppNotificationActivity>().findViewById<RecyclerView>(R.id.rvNotification)
        Ui.waitUntil("the notification") { Calls.titles(list) == listOf("Your call summary is ready") }
        Ui.tap(Ui.row(list, 0).findViewById(R.id.rlInAppNotificationBg))
        val summary = Ui.next<CallSummaryActivity>()
        Ui.waitForText(summary, "£25.00")
        // The prices come from the notes the call ended with: £15.00 for the fit note and £25.00
        // for the referral letter.
        assertEquals("£15.00", summary.findViewById<TextView>(R.id.tvSickNotePrice).text.toString())

        summary.findViewById<CheckBox>(R.id.chkCallSickNote).isChecked = true
        summary.findViewById<CheckBox>(R.id.chkCallReferralNote).isChecked = true
        // £15.00 plus £25.00, with both notes ticked, gives £40.00.
        assertEquals("£40.00", total(summary))
        // both drugs ticked and unticked again leave no delivery charge
        val drugs = summary.findViewById<RecyclerView>(R.id.rvCallPrescriptions)
        // Ticks row 0, then row 1, then unticks both in the same order.
        for (row in listOf(0, 1, 0, 1)) Ui.tap(Ui.row(drugs, row).findViewById(R.id.chkCallDrug))
        assertEquals("£40.00", total(summary))
        assertEquals(false, summary.findViewById<View>(R.id.rlShipping).isShown)
        // both drugs, with the delivery charge of £3.50
        Ui.tap(Ui.row(drugs, 0).findViewById(R.id.chkCallDrug))
        Ui.tap(Ui.row(drugs, 1).findViewById(R.id.chkCallDrug))
        // £40.00 for the notes, £8.20 plus £6.80 for the drugs and £3.50 for delivery make £58.50.
        assertEquals("£58.50", total(summary))
        applyCode(summary, "FREEVISIT")
        // A code that does not apply to this purchase is refused with this message before the
        // valid code is tried.
        Ui.waitForText(summary, "This promo code cannot be used for this purchase")
        applyCode(summary, "SUMMARY10")
        // £53.00 is £5.50 below £58.50, and £5.50 is a tenth of the £55.00 charged before
        // delivery.
        Ui.waitUntil("the discount") { total(summary) == "£53.00" }
        // removing the code brings back the total, its delivery charge counted once
        Ui.tap(summary, R.id.tvRemove)
        // Drops the first character, the pound sign, and compares the rest as a number with a
        // tolerance of 0.001.
        assertEquals(58.5, total(summary).drop(1).toDouble(), 0.001)
        // Advances the main looper's clock past a second before the code is applied again, as the
        // pay button below also needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        applyCode(summary, "SUMMARY10")
        Ui.waitUntil("the discount again") { total(summary) == "£53.00" }

        Ui.tap(summary, R.id.btnContinuePayNow)
        val checkout = Ui.next<CheckoutPrivateMedicationActivity>()
        val deliverTo = checkout.findViewById<TextView>(R.id.tvDeliveryAddress)
        // The address saved at the start shows as its line, town and postcode, joined with commas.
        Ui.waitUntil("the patient's address") { deliverTo.text.toString() == "1 High Street, London, SW1A 1AA" }
        Ui.tap(checkout, R.id.rbDeliverToAddress)
        Ui.tap(checkout, R.id.btnDeliveryContinue)
        // The one card saved by Booking.saveCard() must be listed before checkout can go on.
        Ui.waitUntil("the saved card") { Calls.count(checkout.findViewById(R.id.rvSavedCards)) == 1 }
        Ui.tap(checkout, R.id.btnCheckoutContinue)
        // The backend declines this charge, so the failure screen opens and no fit note exists
        // yet.
        Ui.next<PaymentFailedActivity>()
        assertEquals(emptyList<String>(), documents("fit_note"))

        // From here a charge succeeds only for exactly 53.0, the discounted total; any other
        // amount is still declined.
        Backend.start().setPayments { _, amount, _ -> amount == 53.0 }
        try {
            // the button takes one tap a second, on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            Ui.tap(checkout, R.id.btnCheckoutContinue)
            Ui.next<CallCompletedActivity>()
        } finally {
            Backend.start().setPayments(Payments.DECLINING)
        }
        // After payment each ticked note is issued once, by the session's clinician, while the
        // drugs produce no prescription document.
        assertEquals(listOf("Dr Sarah Collins"), documents("fit_note"))
        assertEquals(listOf("Dr Sarah Collins"), documents("referral_letter"))
        assertEquals(emptyList<String>(), documents("prescription"))
        val order = Calls.record(id)["order"].asJsonObject
        // The order is tied to an address and holds two items.
        assertEquals("Address", order["shippable_type"].asString)
        assertEquals(2, order["order_items"].asJsonArray.size())
    }
}
