package com.dalredex.patient.booking

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.appointment.booksession.BookSessionActivity
import com.dalredex.patient.ui.appointment.booksession.BookSessionReasonActivity
import com.dalredex.patient.ui.appointment.booksession.ConfirmBookingSessionActivity
import com.dalredex.patient.ui.appointment.booksession.DisclaimerActivity
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistActivity
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.AvailableSlotsAdapter
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.appointment.mysessions.MySessionsAdapter
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.thankyou.ThankYouActivity
import androidx.fragment.app.Fragment
import androidx.test.platform.app.InstrumentationRegistry
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardPaymentActivity
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The booking chain of the app as a patient goes through it (home → search → disclaimer → reason →
 * type, length and slot → confirm → payment), for the tests of this area and of the areas that need a
 * booked session. A session made free with the discount code [FREE] needs no card.
 */
object Booking {
    const val FREE = "FREEVISIT"

    /** A slot chosen: its start as the server wrote it and the clinician's id. */
    class Slot(val start: String, val doctor: Int)

    /** A session being booked: its payment screen and the slot chosen. */
    class Chosen(val payment: SelectCardPaymentActivity, val slot: Slot)

    /** A new patient with a GP surgery (without one the app asks for a GP before booking); returns its email. */
    fun newPatient(): String {
        val email = Ui.newPatient()
        val json = "application/json".toMediaType()
        val login = JsonObject().apply {
            add("user", JsonObject().apply { addProperty("email", email); addProperty("password", Ui.PASSWORD) })
        }
        val user = Ui.call("POST", "/api/priory/users/sign_in", login.toString().toRequestBody(json), null)["data"].asJsonObject["user"]
        val gp = JsonObject().apply { add("user_surgery", JsonObject().apply { addProperty("surgery_id", 1) }) }
        Ui.call("POST", "/api/priory/user_surgeries", gp.toString().toRequestBody(json), user.asJsonObject["auth_token"].asString)
        return email
    }

    /** Taps a booking entry point of home and returns the search screen once its clinicians show. */
    fun search(home: HomeActivity, entry: Int): SearchTherapistActivity {
        Ui.tap(home, entry)
        val search = Ui.next<SearchTherapistActivity>()
        val list = search.findViewById<RecyclerView>(R.id.rvSearchConsultant)
        Ui.waitUntil("the clinicians") { (list.adapter?.itemCount ?: 0) > 0 && rowNames(list).isNotEmpty() }
        return search
    }

    /** The row of the search list that shows the clinician. */
    fun clinicianRow(search: SearchTherapistActivity, name: String): View {
        val list = search.findViewById<RecyclerView>(R.id.rvSearchConsultant)
        val position = rowNames(list).indexOf(name)
        if (position < 0) throw AssertionError("$name is not in ${rowNames(list)}")
        return Ui.row(list, position)
    }

    private fun rowNames(list: RecyclerView): List<String> {
        val adapter = list.adapter as com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.SearchTherapistAdapter
        return adapter.mList.filterNotNull().map { "${it.first_name} ${it.last_name}" }
    }

    /**
     * From the clinician's row of the search list to the payment screen: ticks the disclaimer and the
     * reason's consents, picks the session type (and for AllDayDr the first length), the first free
     * slot, and on the confirmation applies the discount code if one is given.
     */
    fun toPayment(search: SearchTherapistActivity, clinician: String, type: Int = R.id.tvStypeVideo, discount: String? = null): Chosen {
        Ui.tap(clinicianRow(search, clinician).findViewById(R.id.btnBookSession))
        val (confirm, slot) = toConfirmation(type)
        return pay(confirm, slot, discount)
    }

    /** From the disclaimer the app has just started to the confirmation, with the first free slot. */
    fun toConfirmation(type: Int = R.id.tvStypeVideo): Pair<ConfirmBookingSessionActivity, Slot> {
        val disclaimer = Ui.next<DisclaimerActivity>()
        disclaimer.findViewById<CheckBox>(R.id.chkDisclaimer).isChecked = true
        Ui.tap(disclaimer, R.id.btnConfirmDisclaimer)

        val reason = Ui.next<BookSessionReasonActivity>()
        Ui.type(reason, R.id.etReason, "A cough for three weeks")
        reason.findViewById<CheckBox>(R.id.chkGeoLocation).isChecked = true
        reason.findViewById<CheckBox>(R.id.chkNhsGpInfo).isChecked = true
        Ui.tap(reason, R.id.btnContinue)

        val book = Ui.next<BookSessionActivity>()
        val slots = book.findViewById<RecyclerView>(R.id.rvTimeSlots)
        Ui.waitUntil("the first slots") { slots.adapter != null }
        var shown = slots.adapter
        Ui.tap(book, type)
        Ui.waitUntil("the slots of the session type") { slots.adapter !== shown }
        val lengths = book.findViewById<ViewGroup>(R.id.llSessionSlots)
        if (lengths.isShown && lengths.childCount > 0) {
            shown = slots.adapter
            Ui.tap(lengths.getChildAt(0))
            Ui.waitUntil("the slots of the session length") { slots.adapter !== shown }
        }
        val slot = Slot((slots.adapter as AvailableSlotsAdapter).mList[0].startTime, AppApplication.tokenHolder.bookAppointmentData.therapistId)
        Ui.tap(Ui.row(slots, 0))
        Ui.tap(book, R.id.btnBookContinue)
        return Ui.next<ConfirmBookingSessionActivity>() to slot
    }

    /** Applies the discount code, if any, on the confirmation and goes on to the payment screen. */
    fun pay(confirm: ConfirmBookingSessionActivity, slot: Slot, discount: String? = null): Chosen {
        if (discount != null) {
            Ui.type(confirm, R.id.etDiscount, discount)
            Ui.tap(confirm, R.id.btnApplyDiscount)
            Ui.waitUntil("the discount applied") { confirm.findViewById<View>(R.id.rlDiscountCodeApplied).isShown }
        }
        Ui.tap(confirm, R.id.btnConfirmBooking)
        return Chosen(Ui.next(), slot)
    }

    /** Chooses the first saved card of the payment screen (or any card list) and confirms. */
    fun payWithFirstCard(screen: android.app.Activity, cards: Int, confirm: Int) {
        val list = screen.findViewById<RecyclerView>(cards)
        Ui.waitUntil("the saved cards") { (list.adapter?.itemCount ?: 0) > 0 }
        Ui.tap(Ui.row(list, 0))
        Ui.tap(screen, confirm)
    }

    /** Books the clinician's first free slot from home, free with [FREE], and returns the session as the server lists it. */
    fun book(home: HomeActivity, entry: Int, clinician: String, type: Int = R.id.tvStypeVideo): JsonObject {
        val search = search(home, entry)
        val chosen = toPayment(search, clinician, type, FREE)
        // Covered by the booking's screens, the search stops as on Android, and its lock channel with it.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(search); callActivityOnStop(search) }
        Ui.tap(chosen.payment, R.id.btnConfirmBooking)
        Ui.next<ThankYouActivity>()
        return sessionAt(chosen.slot)!!
    }

    /** Opens my sessions from the bottom bar and waits until the upcoming list shows the session. */
    fun mySessions(home: HomeActivity, id: Int): MySessionsActivity {
        Ui.tab(home, 1)
        val sessions = Ui.next<MySessionsActivity>()
        Ui.waitUntil("session $id in the list") { position(sessions.upcomingFragment, id) >= 0 }
        return sessions
    }

    /** The position of the session in the tab's list, or -1. */
    fun position(tab: Fragment, id: Int): Int {
        val adapter = tab.view?.findViewById<RecyclerView>(R.id.rvMyAppointments)?.adapter as MySessionsAdapter? ?: return -1
        return adapter.mList.indexOfFirst { it?.appointmentId == id }
    }

    /** The row of the session in the tab's list. */
    fun sessionRow(tab: Fragment, id: Int): View = Ui.row(tab.requireView().findViewById(R.id.rvMyAppointments), position(tab, id))

    /** The patient's own token, as the app keeps it. */
    fun token(): String = AppApplication.tokenHolder.token!!

    /** The patient's upcoming session in the slot, as the server lists it (null if none). */
    fun sessionAt(slot: Slot): JsonObject? {
        val reply = Ui.call("GET", "/api/priory/doctors/appointments?appointments_type=upcoming&scheduled_date=${slot.start.substring(0, 10)}", null, token())
        if (reply["status"].asInt != 200) return null
        return reply["data"].asJsonArray.map { it.asJsonObject }.firstOrNull {
            it["start_time"].asString.startsWith(slot.start.substring(0, 19)) && it["doctor_id"].asInt == slot.doctor
        }
    }

    /** The start times the server still offers for the clinician on the slot's day and length. */
    fun offered(slot: Slot, minutes: Int): List<String> {
        val reply = Ui.call("GET", "/api/patients/time_slots?date=${slot.start.substring(0, 10)}&doctor_id=${slot.doctor}&session_slot=$minutes", null, token())
        if (reply["status"].asInt != 200) return emptyList()
        return reply["data"].asJsonArray.map { it.asJsonObject["start_time"].asString }
    }

    /** Cancels the patient's session at the slot, if it is still upcoming (tests leave no sessions behind). */
    fun cancel(slot: Slot) {
        val session = sessionAt(slot) ?: return
        Ui.call("DELETE", "/api/priory/patient/appointments/${session["id"].asInt}", null, token())
    }

    /** A card the patient saved earlier (through the backend's own endpoint); returns its id. */
    fun saveCard(): String {
        val expiry = "12" + (java.time.Year.now().value + 2) % 100
        val body = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("card[cardHolderName]", "Jane Doe").addFormDataPart("card[cardNumber]", "4242424242424242")
            .addFormDataPart("card[expiryDate]", expiry).addFormDataPart("card[securityCode]", "123").build()
        return Ui.call("POST", "/api/cards", body, token())["data"].asJsonObject["id"].asString
    }

    /** What the clinician does: opens the session's waiting room. */
    fun openWaitingRoom(id: Int) {
        Ui.call("POST", "/stand-in/appointments/$id/waiting_room", ByteArray(0).toRequestBody(), null)
    }


    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()
}
