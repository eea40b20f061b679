/*
 * Tests the My Sessions screen, each time with a new patient who books through Booking and then
 * opens Booking.mySessions for the booked id. The tests cover several behaviours. A cancelled
 * session leaves upcoming, its slot is offered again, and it is listed as Cancelled under past.
 * The filter keeps only the session type chosen. Join works only once the waiting room opens. An
 * unpaid session paid with a declined card stays unpaid. A face-to-face session is checked in.
 * dialogButton taps a view in whichever dialog was shown last.
 */
package com.dalredex.patient.booking

import android.Manifest
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.appointment.mysessions.MySessionsAdapter
import com.dalredex.patient.ui.call.callpermissionsetup.CallPermissionSetupActivity
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class MySessionsTest {

    /**
     * getLatestDialog returns the most recently shown dialog, so this must run right after the
     * intended dialog opens.
     */
    private fun dialogButton(id: Int) = Ui.tap(ShadowDialog.getLatestDialog().findViewById<TextView>(id))

    @Test
    fun aCancelledSessionLeavesUpcomingForPastAndItsSlotIsFreeAgain() {
        val home = Ui.signIn(Booking.newPatient(), Ui.PASSWORD)
        val session = Booking.book(home, R.id.btnBookAppointment, "Sarah Collins")
        val id = session["id"].asInt
        val sessions = Booking.mySessions(home, id)
        assertEquals("Sarah Collins", Booking.text(Booking.sessionRow(sessions.upcomingFragment, id), R.id.tvDrName))

        Ui.tap(Booking.sessionRow(sessions.upcomingFragment, id).findViewById(R.id.btnCancelSession))
        dialogButton(R.id.cancelAppointYes)
        Ui.waitForText(sessions, "Your session has been cancelled")
        // A position of -1 means the id is no longer among the upcoming rows.
        assertEquals(-1, Booking.position(sessions.upcomingFragment, id))
        // The trailing "Z" of start_time is rewritten as "+00:00" to build the slot.
        val slot = Booking.Slot(session["start_time"].asString.replace("Z", "+00:00"), 505)
        // Only the first 19 characters, the date and time to the second, are compared, so the
        // offset and any fraction are ignored.
        assertTrue(Booking.offered(slot, 15).any { it.startsWith(session["start_time"].asString.substring(0, 19)) })

        // Tab 1 is the past sessions, where the cancelled one is expected.
        sessions.findViewById<TabLayout>(R.id.tab_layout_appointment).getTabAt(1)!!.select()
        Ui.waitUntil("the session among the past ones") { Booking.position(sessions.pastFragment, id) >= 0 }
        assertEquals("Cancelled", Booking.text(Booking.sessionRow(sessions.pastFragment, id), R.id.tvCancelledStatus))
    }

    /** Filters the upcoming sessions through the app's filter sheet: AllDayDr, and the session type. */
    private fun filter(sessions: MySessionsActivity, type: Int) {
        Ui.tap(sessions, R.id.ivFilter)
        val sheet = ShadowDialog.getLatestDialog()
        Ui.tap(sheet.findViewById<TextView>(R.id.tvAllDayDr))
        // This opens a second dialog, the type picker, which the next two lines act on.
        Ui.tap(sheet.findViewById<TextView>(R.id.etSessionType))
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(type).isChecked = true
        dialogButton(R.id.selectSessionOk)
        // The sheet was kept in a variable because getLatestDialog would now return the picker,
        // not the sheet.
        Ui.tap(sheet.findViewById<TextView>(R.id.btnSaveFilter))
    }

    @Test
    fun theFiltersKeepOnlyTheSessionsOfTheProviderAndType() {
        val home = Ui.signIn(Booking.newPatient(), Ui.PASSWORD)
        // The session is booked as a phone call, so the video filter must hide it and the phone
        // filter must show it.
        val id = Booking.book(home, R.id.btnBookAppointment, "Sarah Collins", R.id.tvStypePhone)["id"].asInt
        val sessions = Booking.mySessions(home, id)

        filter(sessions, R.id.rbSessionVideo)
        val upcoming = sessions.upcomingFragment.requireView()
        Ui.waitUntil("the video sessions") {
            val list = (upcoming.findViewById<RecyclerView>(R.id.rvMyAppointments).adapter as MySessionsAdapter).mList
            // The list counts as settled when the empty view shows, or when it has entries and
            // none of them is null.
            upcoming.findViewById<View>(R.id.tvEmptyError).isShown || list.isNotEmpty() && null !in list
        }
        assertEquals(-1, Booking.position(sessions.upcomingFragment, id))
        // A wall-clock second passes before the filter is run again.
        Thread.sleep(1000)
        filter(sessions, R.id.rbSessionPhoneCall)
        Ui.waitUntil("the phone sessions") { Booking.position(sessions.upcomingFragment, id) >= 0 }
    }

    @Test
    fun joinOpensTheCallOnceTheClinicianOpensTheWaitingRoom() {
        val home = Ui.signIn(Booking.newPatient(), Ui.PASSWORD)
        val id = Booking.book(home, R.id.btnBookAppointment, "Sarah Collins")["id"].asInt
        val sessions = Booking.mySessions(home, id)
        Ui.tap(Booking.sessionRow(sessions.upcomingFragment, id).findViewById<Button>(R.id.btnSessionCheckIn))
        // Before the waiting room opens, tapping join only shows this error.
        Ui.waitForText(sessions, sessions.getString(R.string.error_join_waiting_room))

        Booking.openWaitingRoom(id)
        val list = sessions.upcomingFragment.requireView().findViewById<RecyclerView>(R.id.rvMyAppointments)
        // The adapter's list must reflect the opened room before the second tap can lead to the
        // call.
        Ui.waitUntil("the waiting room open") {
            (list.adapter as MySessionsAdapter).mList.any { it?.appointmentId == id && it.activateWaitRoom }
        }
        // Location permissions and both providers are set before the second tap, and that tap is
        // then expected to start call setup.
        shadowOf(Ui.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = shadowOf(Ui.app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        Ui.tap(Booking.sessionRow(sessions.upcomingFragment, id).findViewById<Button>(R.id.btnSessionCheckIn))
        Ui.started(CallPermissionSetupActivity::class.java)
    }

    @Test
    fun aSessionLeftUnpaidIsPaidFromTheListAndARefusedCardIsShown() {
        val home = Ui.signIn(Booking.newPatient(), Ui.PASSWORD)
        Booking.saveCard()
        val chosen = Booking.toPayment(Booking.search(home, R.id.btnBookAppointment), "Rajesh Patel")
        // The card saved above is declined, yet the session is still created, which sessionAt!!
        // requires.
        Booking.payWithFirstCard(chosen.payment, R.id.rvSavedPaymentCards, R.id.btnConfirmBooking)
        Ui.waitForText(chosen.payment, "Your card payment was declined")
        val id = Booking.sessionAt(chosen.slot)!!["id"].asInt
        val sessions = Booking.mySessions(home, id)
        val payNow = Booking.sessionRow(sessions.upcomingFragment, id).findViewById<Button>(R.id.btnSessionCheckIn)
        // An unpaid session's row button reads pay now instead of join.
        assertEquals(sessions.getString(R.string.pay_now_text), payNow.text.toString())
        Ui.tap(payNow)

        val pay = Ui.next<SelectCardActivity>()
        val price = Booking.sessionAt(chosen.slot)!!["appointment_price"].asDouble
        // The price is formatted to two decimals, so 45.0 is expected as "£45.00".
        assertEquals(String.format("£%.2f", price), pay.findViewById<TextView>(R.id.paymentAppointTotalCost).text.toString())
        Ui.tap(pay, R.id.btnConfirmAppointment)
        // Confirming before a card is chosen only shows this prompt.
        Ui.waitForText(pay, "Please choose a payment card")
        Thread.sleep(1000)
        Booking.payWithFirstCard(pay, R.id.rvSavedCards, R.id.btnConfirmAppointment)
        Ui.waitForText(pay, "Your card payment was declined")
        // After the second decline the session is still marked unpaid.
        assertTrue(Booking.sessionAt(chosen.slot)!!["is_unpaid"].asBoolean)
    }

    @Test
    fun aFaceToFaceSessionIsCheckedInOnArrival() {
        val home = Ui.signIn(Booking.newPatient(), Ui.PASSWORD)
        val id = Booking.book(home, R.id.btnBookAppointment, "Rajesh Patel", R.id.tvStypeFaceToFace)["id"].asInt
        val sessions = Booking.mySessions(home, id)
        val checkIn = Booking.sessionRow(sessions.upcomingFragment, id).findViewById<Button>(R.id.btnSessionCheckIn)
        // For a face-to-face session the same row button reads check in.
        assertEquals(sessions.getString(R.string.check_in_text), checkIn.text.toString())
        Ui.tap(checkIn)
        // The confirm dialog reuses the cancelAppointYes id for its yes button.
        dialogButton(R.id.cancelAppointYes)
        Ui.waitForText(sessions, "Thank you, the clinic knows you have arrived")
    }
}
