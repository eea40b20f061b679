/*
 * Tests membership codes through the app and the API. A new patient first sees the Priory entry
 * refuse them, has a wrong code rejected, and then adds a valid code that appears in the list and
 * turns the home screen's Priory permission on. The second test adds the code through the API,
 * pays a Priory booking with it, and checks that consultationsUsageCount rose by one. It cancels
 * the slot in finally. memberships() reads the signed-in patient's codes with Booking.token() for
 * both tests.
 */
package com.dalredex.patient.booking

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.membershipcode.MembershipActivity
import com.dalredex.patient.ui.membershipcode.addmembershipcode.AddMemberCodeActivity
import com.dalredex.patient.ui.records.RecordsActivity
import com.dalredex.patient.ui.thankyou.ThankYouActivity
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class MembershipTest {

    /**
     * The data array is mapped to objects, so callers can search it by membershipCode.
     */
    private fun memberships(): List<JsonObject> =
        Ui.call("GET", "/api/customer_support/memberships", null, Booking.token())["data"].asJsonArray.map { it.asJsonObject }

    @Test
    fun aValidCodeIsAddedAndListedAndAWrongOneRefused() {
        val home = Ui.signIn(Ui.newPatient(), Ui.PASSWORD)
        // not a Priory member yet: the Priory entry says how to become one
        Ui.waitUntil("the Priory permission") { home.isPrioryAppoinmentAllowed == false }
        Ui.tap(home, R.id.btnBookSessionPriory)
        Ui.waitForText(home, "Priory sessions are available to Priory members")
        Ui.tab(home, 4)
        val records = Ui.next<RecordsActivity>()
        Ui.tap(records, R.id.tvMembership)
        val membership = Ui.next<MembershipActivity>()
        Ui.waitUntil("no membership yet") { membership.findViewById<View>(R.id.llEmptyView).isShown }

        Ui.tap(membership, R.id.btnEmptyAddContent)
        val add = Ui.next<AddMemberCodeActivity>()
        Ui.type(add, R.id.etMembercode, "NOT-A-CODE")
        Ui.tap(add, R.id.btnAddCode)
        Ui.waitForText(add, "This membership code is not valid")
        // A second of wall-clock time passes between the failed and the valid submit.
        Thread.sleep(1000)
        Ui.type(add, R.id.etMembercode, "PRIORY-STAFF-24")
        Ui.tap(add, R.id.btnAddCode)
        // The add screen finishing is the sign that the code was accepted.
        Ui.waitUntil("the code added") { add.isFinishing }

        // The profile's entries are throttled for a second of the app's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The same records screen is still beneath, so its membership entry is tapped again after
        // the throttle has passed.
        Ui.tap(records, R.id.tvMembership)
        val list = Ui.next<MembershipActivity>().findViewById<RecyclerView>(R.id.rvMemberCode)
        Ui.waitUntil("the code in the list") { (list.adapter?.itemCount ?: 0) == 1 }
        assertEquals("PRIORY-STAFF-24", Ui.row(list, 0).findViewById<TextView>(R.id.tvmembership_code).text.toString())
        // Tab 0 yields a new HomeActivity, and that instance's permission is checked, not the one
        // from sign-in.
        Ui.tab(records, 0)
        val member = Ui.next<HomeActivity>()
        Ui.waitUntil("the Priory permission") { member.isPrioryAppoinmentAllowed == true }
    }

    @Test
    fun aMembershipCodeCoversAPrioryBooking() {
        val home = Ui.signIn()
        val code = JsonObject().apply { addProperty("subscribe_code", "PRIORY-STAFF-24") }
        // The POST's result is not checked. The code is then found by name with first{}, which
        // throws if the code is absent.
        Ui.call("POST", "/api/customer_support/memberships", code.toString().toRequestBody("application/json".toMediaType()), Booking.token())
        // This is the usage count before booking, and the final assertion compares against it.
        val used = memberships().first { it["membershipCode"].asString == "PRIORY-STAFF-24" }["consultationsUsageCount"].asInt

        Ui.waitUntil("the Priory permission") { home.isPrioryAppoinmentAllowed == true }
        val chosen = Booking.toPayment(Booking.search(home, R.id.btnBookSessionPriory), "Amelia Hart")
        try {
            val cards = chosen.payment.findViewById<RecyclerView>(R.id.rvMembershipCards)
            Ui.waitUntil("the membership codes") { (cards.adapter?.itemCount ?: 0) > 0 }
            // The row labels are read first so that the code's row can be found by its text rather
            // than by position.
            val names = (0 until cards.adapter!!.itemCount).map { Ui.row(cards, it).findViewById<TextView>(R.id.tvCardBrand).text.toString() }
            Ui.tap(Ui.row(cards, names.indexOf("PRIORY-STAFF-24")))
            Ui.tap(chosen.payment, R.id.btnConfirmBooking)
            Ui.next<ThankYouActivity>()
            assertEquals(used + 1, memberships().first { it["membershipCode"].asString == "PRIORY-STAFF-24" }["consultationsUsageCount"].asInt)
        } finally {
            // The booked slot is cancelled even when an assertion fails, so it is freed for later
            // runs.
            Booking.cancel(chosen.slot)
        }
    }
}
