package com.dalredex.patient.calls

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.booking.Booking
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * What the tests of consultations, chat and notifications need around the app: a patient with a booked
 * session, and the clinician's side of it (start and end a call, write to the patient, send a notification).
 */
internal object Calls {
    private val JSON = "application/json".toMediaType()

    /** The clinician who sees the sessions booked here: Dr Sarah Collins (AllDayDr, corporate 66). */
    const val DOCTOR = 505

    /** The notes and summary the clinician writes at the end of a call. */
    val SUMMARY: JsonObject = JsonParser.parseString("""{"history": "A dry cough for three weeks",
        "examination": "Chest clear", "management_plan": "Rest and fluids", "snomed_codes": [{"code": "H33", "description": "Asthma"}],
        "outcome": {"treatment": "Inhaler", "follow_up": "In two weeks", "referral": "None", "comment": ""},
        "prescription": {"price": 20.0, "drugs": [{"drug_name": "Salbutamol inhaler", "quantity": 1, "price": 8.2},
            {"drug_name": "Beclometasone inhaler", "quantity": 1, "price": 6.8}]},
        "sick_note": {"price": 15.0}, "referral_note": {"price": 25.0}, "recording": true}""").asJsonObject

    /** The patient's user as the backend's sign-in answers another client (with a token of its own). */
    fun user(email: String): JsonObject {
        val login = """{"user":{"email":"$email","password":"${Ui.PASSWORD}"}}"""
        return Ui.call("POST", "/api/priory/users/sign_in", login.toRequestBody(JSON), null)["data"].asJsonObject["user"].asJsonObject
    }

    fun token(email: String): String = user(email)["auth_token"].asString

    /** A new patient with a video session at the doctor's first free time (free with a code); the email and the session's id. */
    fun booked(): Pair<String, Int> {
        val email = Ui.newPatient()
        val token = token(email)
        var day = LocalDate.now(ZoneOffset.UTC)
        var slots = Ui.call("GET", "/api/patients/time_slots?date=$day&doctor_id=$DOCTOR&session_slot=15", null, token)
        while (slots["status"].asInt != 200) {
            day = day.plusDays(1)
            slots = Ui.call("GET", "/api/patients/time_slots?date=$day&doctor_id=$DOCTOR&session_slot=15", null, token)
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("appointment[doctor_id]", "$DOCTOR").addFormDataPart("appointment[appointment_type]", "video")
            .addFormDataPart("appointment[start_time]", slots["data"].asJsonArray[0].asJsonObject["start_time"].asString)
            .addFormDataPart("appointment[duration]", "15").addFormDataPart("discount_code", Booking.FREE).build()
        return email to Ui.call("POST", "/api/priory/patient/appointments", body, token)["data"].asJsonArray[0].asJsonObject["id"].asInt
    }

    /** The clinician's side (the backend's stand-in calls). */
    private fun clinician(method: String, path: String, body: JsonObject? = null): JsonObject =
        Ui.call(method, path, if (method == "GET") null else (body?.toString() ?: "").toRequestBody(JSON), null)

    fun startCall(id: Int) = clinician("POST", "/stand-in/appointments/$id/call")

    fun endCall(id: Int, notes: JsonObject = JsonObject()) = clinician("POST", "/stand-in/appointments/$id/end", notes)

    /** The consultation as the clinician sees it: the call's logs, chat, notes, summary and rating. */
    fun record(id: Int) = clinician("GET", "/stand-in/appointments/$id")

    fun logs(id: Int): List<String> = record(id)["call_logs"].asJsonArray.map { it.asJsonObject["status"].asString }

    /** The texts of the call's in-call chat (the patient's and the clinician's signals), oldest first. */
    fun callChat(id: Int): List<String> = record(id)["signals"].asJsonArray.map { it.asJsonObject }.filter { it["type"].asString == "chat" }
        .map { JsonParser.parseString(it["data"].asString).asJsonObject["text"].asString }

    /** The clinician writes in the call's chat, once the patient's app has joined the call's session (it signals the call's start). */
    fun writesInCall(id: Int, text: String) {
        Ui.waitUntil("the patient in the call's session") { record(id)["signals"].asJsonArray.size() > 0 }
        clinician("POST", "/stand-in/appointments/$id/chat", JsonObject().apply { addProperty("text", text) })
    }

    /** The clinician writes to the patient in their conversation. */
    fun writes(email: String, doctor: Int, text: String) =
        clinician("POST", "/stand-in/chat", JsonParser.parseString("""{"email":"$email","doctor_id":$doctor,"text":"$text"}""").asJsonObject)

    /** An in-app notification with the tags, sent to the patient. */
    fun notify(email: String, title: String, parent: String, child: String? = null, params: JsonObject = JsonObject()) {
        val payload = JsonObject().apply {
            addProperty("title", title); addProperty("message", title)
            addProperty("parent_tag", parent); addProperty("child_tag", child); add("params", params)
        }
        clinician("POST", "/stand-in/notifications", JsonObject().apply {
            addProperty("email", email); addProperty("notification_type", parent); add("combine_json", payload)
        })
    }

    fun params(id: Int) = JsonObject().apply { addProperty("id", "$id") }

    /** A file the patient sends in the call's chat, as the call screen uploads it; its URL. */
    fun upload(token: String, id: Int, name: String, type: String, bytes: ByteArray): String {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("appointment_id", "$id")
            .addFormDataPart("file", name, bytes.toRequestBody(type.toMediaType())).build()
        return Ui.call("POST", "/api/chats/save_attchments", body, token)["data"].asString
    }

    /** What the backend lists for the patient at the path (signed in as the app). */
    fun list(path: String): JsonArray = Ui.call("GET", path, null, Booking.token())["data"].asJsonArray

    fun count(list: RecyclerView) = list.adapter?.itemCount ?: 0

    /** The titles of the notifications list's rows (a page's loading row has none), laid out as the screen shows them. */
    fun titles(list: RecyclerView) = (0 until count(list)).mapNotNull {
        list.scrollToPosition(it)
        Ui.row(list, it).findViewById<TextView?>(R.id.tvNotificationTitle)?.text?.toString()
    }
}
