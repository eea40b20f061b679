/*
 * Books sessions end to end through the Booking helpers, checking each outcome against the test
 * backend as well as the screens. The tests cover a session made free by the discount code and
 * then listed, a CareFirst patient held to the counsellor of their upcoming session, a card the
 * provider declines followed by a provider that pays, and a bad code or a slot taken by another
 * request. Payments decline unless a test swaps the backend's provider, and the test that swaps it
 * puts the declining one back in a finally.
 */
package com.dalredex.patient.booking

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Payments
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.ConsultantProfileActivity
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.fragment.AvailabilityFragment
import com.dalredex.patient.ui.appointment.booksession.DisclaimerActivity
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistActivity
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.SearchTherapistAdapter
import com.dalredex.patient.ui.paymentcards.addpayment.Webview3DSecurityActivity
import com.dalredex.patient.ui.thankyou.ThankYouActivity
import com.google.android.material.tabs.TabLayout
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class BookSessionTest {

    @Test
    fun aSessionMadeFreeByADiscountCodeIsBookedListedAndItsSlotNoLongerOffered() {
        // Booking.newPatient also gives the patient a GP surgery, so booking is not held up asking
        // for one.
        val home = Ui.signIn(Booking.newPatient(), Ui.PASSWORD)
        val search = Booking.search(home, R.id.btnBookAppointment)
        Ui.tap(Booking.clinicianRow(search, "Sarah Collins").findViewById(R.id.btnViewProfile))
        val profile = Ui.next<ConsultantProfileActivity>()
        // Tab 1 is availability; the wait reads the second AvailabilityFragment and passes only
        // once its slot list has items.
        profile.findViewById<TabLayout>(R.id.tab_layout_appointment).getTabAt(1)!!.select()
        Ui.waitUntil("the availability") {
            val availability = profile.supportFragmentManager.fragments.filterIsInstance<AvailabilityFragment>().getOrNull(1)
            (availability?.view?.findViewById<RecyclerView>(R.id.rvTimeSlots)?.adapter?.itemCount ?: 0) > 0
        }
        Ui.tap(profile, R.id.btnBookSession)
        // Goes through the disclaimer and reason to the confirmation with the default video type
        // and the first free slot.
        val (confirm, slot) = Booking.toConfirmation()
        val chosen = Booking.pay(confirm, slot, Booking.FREE)
        Ui.tap(chosen.payment, R.id.btnConfirmBooking)
        Ui.next<ThankYouActivity>()

        // The !! fails the test if the server lists no session at the slot.
        val session = Booking.sessionAt(slot)!!
        assertEquals("Sarah", session["gp_details"].asJsonObject["firstName"].asString)
        // The 15-minute slots the server still offers that day no longer include the booked start.
        assertFalse(Booking.offered(slot, 15).contains(slot.start))

        // Waits until the upcoming tab lists the session by its server id.
        val sessions = Booking.mySessions(home, session["id"].asInt)
        assertEquals("Sarah Collins", Booking.text(Booking.sessionRow(sessions.upcomingFragment, session["id"].asInt), R.id.tvDrName))
    }

    @Test
    fun aCareFirstPatientIsLockedToTheCounsellorOfTheirUpcomingSession() {
        val home = Ui.signIn(Booking.newPatient(), Ui.PASSWORD)
        // Books Daniel Price first, which gives the patient an upcoming session.
        Booking.book(home, R.id.btnBookSessionCareFirst, "Daniel Price")
        val locked = Booking.search(home, R.id.btnBookSessionCareFirst)
        // The adapter's static isHeader flag is set once the patient is locked.
        assertTrue(SearchTherapistAdapter.isHeader)
        Ui.tap(Booking.clinicianRow(locked, "Grace Okafor").findViewById(R.id.btnBookSession))
        // Another counsellor only gets a dialog with an OK button, and no screen starts.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk))
        assertNull(shadowOf(Ui.app).nextStartedActivity)
        Ui.tap(Booking.clinicianRow(locked, "Daniel Price").findViewById(R.id.btnBookSession))
        Ui.started(DisclaimerActivity::class.java)
    }

    /** Filters the search by one gender through the app's filter dialog and its gender picker. */
    private fun filterByGender(search: SearchTherapistActivity, gender: String) {
        Ui.tap(search, R.id.ivFilter)
        val filter = ShadowDialog.getLatestDialog()
        Ui.tap(filter.findViewById<View>(R.id.etSelectGender))
        val picker = ShadowDialog.getLatestDialog()
        val genders = picker.findViewById<RecyclerView>(R.id.rvGender)
        // The gender row is matched by its checkbox text; first throws if no row matches.
        Ui.tap((0 until genders.adapter!!.itemCount).map { Ui.row(genders, it).findViewById<CheckBox>(R.id.chkSelected) }.first { it.text == gender })
        Ui.tap(picker.findViewById<View>(R.id.selectGenderOk))
        Ui.tap(filter.findViewById<View>(R.id.btnApplyFilter))
    }

    @Test
    fun aCardTheProviderDeclinesLeavesTheSessionUnpaidAndAPayingProviderThanks() {
        val home = Ui.signIn(Booking.newPatient(), Ui.PASSWORD)
        // The card is saved through the backend, so the payment screen has one to list.
        Booking.saveCard()
        val search = Booking.search(home, R.id.btnBookAppointment)
        filterByGender(search, "Male")
        val listed = search.findViewById<RecyclerView>(R.id.rvSearchConsultant).adapter as SearchTherapistAdapter
        // Waits until the filtered list holds only Patel, with no placeholder rows left.
        Ui.waitUntil("the male clinicians") { listed.mList.filterNotNull().map { it.last_name } == listOf("Patel") }
        // a typed search keeps the filter: every clinician here is a general practitioner
        Ui.type(search, R.id.etSearchTherapist, "general")
        // A real pause for the typed search to go out before its answer is awaited.
        Thread.sleep(600)
        Ui.waitUntil("the search answered") { listed.mList.isNotEmpty() && null !in listed.mList }
        assertEquals(listOf("Patel"), listed.mList.map { it!!.last_name })
        val declined = Booking.toPayment(search, "Rajesh Patel")
        // The backend declines by default, so this payment fails.
        Booking.payWithFirstCard(declined.payment, R.id.rvSavedPaymentCards, R.id.btnConfirmBooking)
        // The payment first goes through the 3-D Secure web screen.
        Ui.started(Webview3DSecurityActivity::class.java)
        Ui.waitForText(declined.payment, "Your card payment was declined")
        assertTrue(Booking.sessionAt(declined.slot)!!["is_unpaid"].asBoolean)

        // Every payment succeeds from here on; the finally restores the declining provider so
        // later tests see the default.
        Backend.start().setPayments { _, _, _ -> true }
        try {
            // A fresh search from home, since the declined session's screens are left behind.
            val paid = Booking.toPayment(Booking.search(home, R.id.btnBookAppointment), "Rajesh Patel")
            Booking.payWithFirstCard(paid.payment, R.id.rvSavedPaymentCards, R.id.btnConfirmBooking)
            Ui.next<ThankYouActivity>()
            assertFalse(Booking.sessionAt(paid.slot)!!["is_unpaid"].asBoolean)
        } finally {
            Backend.start().setPayments(Payments.DECLINING)
        }
    }

    @Test
    fun aWrongDiscountCodeOrASlotTakenMeanwhileIsRefused() {
        val home = Ui.signIn(Booking.newPatient(), Ui.PASSWORD)
        val search = Booking.search(home, R.id.btnBookAppointment)
        Ui.tap(Booking.clinicianRow(search, "Emily Novak").findViewById(R.id.btnBookSession))
        val (confirm, slot) = Booking.toConfirmation()
        // An unknown code is refused while the confirmation stays open.
        Ui.type(confirm, R.id.etDiscount, "NOSUCHCODE")
        Ui.tap(confirm, R.id.btnApplyDiscount)
        Ui.waitForText(confirm, "This promo code is not valid")

        // After the refusal, the free code still applies on the same confirmation.
        val chosen = Booking.pay(confirm, slot, Booking.FREE)
        // Another device of the patient books the same slot first.
        val other = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("appointment[start_time]", slot.start)
            .addFormDataPart("appointment[appointment_type]", "video").addFormDataPart("appointment[doctor_id]", "507")
            .addFormDataPart("appointment[duration]", "15").addFormDataPart("organization_id", "66")
            .addFormDataPart("discount_code", Booking.FREE).build()
        // Posted with the patient's own token for the same start, so the slot is taken before the
        // app confirms it.
        assertEquals(200, Ui.call("POST", "/api/priory/patient/appointments", other, Booking.token())["status"].asInt)
        Ui.tap(chosen.payment, R.id.btnConfirmBooking)
        // The app's own confirm then meets the taken slot and says so.
        Ui.waitForText(chosen.payment, "The time you chose is no longer free")
    }
}
