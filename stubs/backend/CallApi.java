// Part of the stand-in backend (see Backend): consultations, call summary, appointment details, chat
// and notifications.
// Consultations: a booked session (the patient's list("appointments"), see BookingApi) has its
// consultation in the patient's list("consultations"), found by "appointment_id": the call's session,
// its logs and locations, the in-call chat (what the patient uploads), what the clinician wrote and the
// patient's rating. The clinician reads it with GET /stand-in/appointments/{id}, starts the call with
// POST /stand-in/appointments/{id}/call (WaitingRoomChannel gets 605 with the CallSession and 705 with
// the time left; the session's start_time becomes the call's and it ends its duration later; an
// extension sends 705 again), writes in the call's chat with POST /stand-in/appointments/{id}/chat
// {"text"} (a signal on the call's OpenTok session, which the OpenTok stand-in reaches at
// /stand-in/opentok/{session_id}; the patient's signals are kept in the consultation's "signals") and
// ends it (706) with POST /stand-in/appointments/{id}/end {"history",
// "examination", "management_plan", "snomed_codes", "outcome", "prescription": {"price", "drugs":
// [{"drug_name", "quantity", "price"}]}, "sick_note": {"price"}, "referral_note": {"price"},
// "recording": true} (all optional; end_time becomes now, so the session is among the past ones). What the patient buys from the summary is charged through
// Backend.payments() (drugs with the delivery charge), its documents go to the downloads
// (RecordsApi.download) and its drug order, with its delivery, to the consultation's "order".
// Inbox: list("channels") holds the patient's InboxChannels, list("chat_messages") their messages
// (with "channel_id"). The clinician writes with POST /stand-in/chat {"email", "doctor_id", "text"}; the
// patient speaks and reads on MessageChannel {id} and sends files with sendChatMessage; each message
// goes out on MessageChannel and MessageChannelList, and the badge counts follow.
// In-app notifications: the services and clinicians that send them are played by
// POST /stand-in/notifications {"email", "notification_type", "combine_json"}; the app lists them
// (paged) and marks them read, and the bell badge follows.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class CallApi {
    private final Backend backend;
    /** The patient's app in each call's OpenTok session, by session_id. */
    private final Map<String, WebSocket> inCall = new ConcurrentHashMap<>();

    private CallApi(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        CallApi api = new CallApi(backend);
        backend.on("POST", "/stand-in/notifications", false, api::notify);
        backend.on("GET", "/api/notifications", true, api::notifications);
        backend.on("PATCH", "/api/notifications/{id}", true, api::readNotification);

        backend.on("POST", "/stand-in/appointments/{id}/call", false, api::startCall);
        backend.on("POST", "/stand-in/appointments/{id}/end", false, api::endCall);
        backend.on("GET", "/stand-in/appointments/{id}", false, api::record);
        backend.on("POST", "/stand-in/appointments/{id}/chat", false, api::callChat);
        backend.on("GET", "/stand-in/opentok/{session}", false, api::signals);
        backend.on("POST", "/api/calls/call_log", true, api::callLog);
        backend.on("POST", "/api/appointment_locations", true, api::location);
        backend.on("POST", "/api/appointments/{id}/extend_time", true, api::extend);
        backend.on("GET", "/api/chats/chat_video_history", true, api::chatVideoHistory);
        backend.on("GET", "/api/chats/{id}", true, api::appointmentChat);
        backend.on("POST", "/api/chats/save_attchments", true, api::uploadAttachment);
        backend.on("GET", "/api/consultations/consultation_details", true, api::consultationDetails);
        backend.on("GET", "/api/appointments/call_summary", true, api::callSummary);
        backend.on("POST", "/api/discount_code_validations", true, api::validateDiscountCode);
        backend.on("POST", "/api/payments/call_summary_payment", true, api::payCallSummary);
        backend.on("POST", "/api/feedback", true, api::feedback);
        // a patient who joins after the clinician started the call gets its session at once
        backend.cable.onSubscribe("WaitingRoomChannel", s -> {
            JsonObject c = find(s.patient().list("consultations"), "appointment_id", s.params().get("appointment_id").getAsString());
            if (c != null && c.has("session") && !c.has("ended_at")) {
                JsonObject a = find(s.patient().list("appointments"), "id", s.params().get("appointment_id").getAsString());
                s.send(coded(605, a, c.get("session")));
                s.send(coded(705, a, timeLeft(a)));
            }
        });

        backend.on("POST", "/stand-in/chat", false, api::clinicianMessage);
        backend.on("GET", "/api/chat/message_channels", true, api::channels);
        backend.on("GET", "/api/chat/messages", true, api::chatHistory);
        backend.on("POST", "/api/chat/messages", true, api::sendFile);
        backend.cable.onPerform("MessageChannel", api::perform);
        // the inbox that subscribes gets the conversations as they stand (it may have loaded them before a change)
        backend.cable.onSubscribe("MessageChannelList", s -> {
            for (JsonElement channel : s.patient().list("channels")) s.send(channelChange(channel.getAsJsonObject()));
        });
    }

    // ---- in-app notifications ---------------------------------------------------------------

    private MockResponse notify(Call call) {
        JsonObject body = call.json();
        Patient patient = backend.byLogin(body.get("email").getAsString());
        if (patient == null) return call.status(404, "No such patient");
        JsonObject notification = new JsonObject();
        notification.addProperty("id", String.valueOf(backend.nextId()));
        notification.addProperty("notification_type", body.get("notification_type").getAsString());
        notification.addProperty("is_read", false);
        notification.add("combine_json", body.get("combine_json"));
        notification.addProperty("created_at", Backend.time(Instant.now()));
        patient.list("notifications").add(notification);
        backend.cable.countsChanged(patient);
        return call.ok(notification);
    }

    /** The patient's notifications, newest first, paged. */
    private MockResponse notifications(Call call) {
        JsonArray newestFirst = new JsonArray();
        JsonArray all = call.patient().list("notifications");
        for (int i = all.size() - 1; i >= 0; i--) newestFirst.add(all.get(i));
        return call.page(newestFirst);
    }

    private MockResponse readNotification(Call call) {
        Patient patient = call.patient();
        for (JsonElement n : patient.list("notifications")) {
            if (n.getAsJsonObject().get("id").getAsString().equals(call.path("id"))) {
                n.getAsJsonObject().addProperty("is_read", call.json().get("is_read").getAsBoolean());
                backend.cable.countsChanged(patient);
                return call.ok(n);
            }
        }
        return call.status(404, "No such notification");
    }

    // ---- the clinician's side of a consultation -----------------------------------------------

    /** A session and the patient who booked it. */
    private record Booked(Patient patient, JsonObject appointment) {
    }

    private Booked booked(String id) {
        for (Patient p : backend.patients) {
            JsonObject a = find(p.list("appointments"), "id", id);
            if (a != null) return new Booked(p, a);
        }
        return null;
    }

    /** The clinician starts the call: the patient's waiting room gets the call's session. */
    private MockResponse startCall(Call call) {
        Booked b = booked(call.path("id"));
        if (b == null) return new MockResponse().setResponseCode(404);
        JsonObject gp = b.appointment().getAsJsonObject("gp_details");
        JsonObject session = new JsonObject();
        session.addProperty("session_id", "session-" + call.path("id") + "-" + Backend.code(8));
        session.addProperty("token", "call-" + Backend.code(16));
        session.addProperty("doctor_name", doctor(b.appointment()));
        session.add("doctor_gmc", gp.get("gmcNumber"));
        session.add("doctor_image", gp.get("image"));
        session.add("subscription", b.patient().common.has("subscription") ? b.patient().common.get("subscription") : JsonNull.INSTANCE);
        JsonObject c = consultation(b.patient(), b.appointment());
        c.add("session", session);
        c.remove("ended_at");
        Instant now = Instant.now();
        b.appointment().addProperty("start_time", Backend.time(now));
        b.appointment().addProperty("end_time", Backend.time(now.plus(Duration.ofMinutes(b.appointment().get("duration").getAsInt()))));
        waitingRoom(b.patient(), b.appointment(), coded(605, b.appointment(), session));
        waitingRoom(b.patient(), b.appointment(), coded(705, b.appointment(), timeLeft(b.appointment())));
        return Call.raw(session);
    }

    /** A WaitingRoomChannel message: 605 the call's session, 705 the time left, 706 the call ended. */
    private static JsonObject coded(int code, JsonObject appointment, JsonElement data) {
        JsonObject message = new JsonObject();
        message.addProperty("status", true);
        message.addProperty("code", code);
        message.addProperty("message", "");
        message.add("data", data);
        message.add("appointment_id", appointment.get("id"));
        return message;
    }

    private void waitingRoom(Patient patient, JsonObject appointment, JsonObject message) {
        backend.cable.send(patient, "WaitingRoomChannel",
                p -> p.get("appointment_id").getAsString().equals(appointment.get("id").getAsString()), message);
    }

    /** The call's start, its length and the seconds left until its end. */
    private static JsonObject timeLeft(JsonObject appointment) {
        JsonObject time = new JsonObject();
        time.add("appointment_start_time", appointment.get("start_time"));
        time.add("appointment_duration", appointment.get("duration"));
        time.addProperty("remaining_time", Math.max(0, Duration.between(Instant.now(),
                Instant.parse(appointment.get("end_time").getAsString())).toSeconds()));
        time.addProperty("is_recording", false);
        return time;
    }

    /** The clinician writes in the call's chat: a chat signal to the patient's app in the call's session. */
    private MockResponse callChat(Call call) {
        Booked b = booked(call.path("id"));
        JsonObject c = b == null ? null : consultation(b.patient(), b.appointment());
        WebSocket app = c == null || !c.has("session") ? null : inCall.get(c.getAsJsonObject("session").get("session_id").getAsString());
        if (app == null) return new MockResponse().setResponseCode(404);
        JsonObject content = new JsonObject();
        content.add("text", call.json().get("text"));
        content.addProperty("type", "text");
        JsonObject signal = new JsonObject();
        signal.addProperty("type", "chat");
        signal.addProperty("data", content.toString());
        app.send(signal.toString());
        signal.addProperty("from", "clinician");
        c.getAsJsonArray("signals").add(signal);
        return Call.raw(signal);
    }

    /** The call's OpenTok session as the OpenTok stand-in reaches it: what the patient's app signals is kept. */
    private MockResponse signals(Call call) {
        String session = call.path("session");
        JsonObject c = null;
        for (Patient p : backend.patients) {
            for (JsonElement e : p.list("consultations")) {
                JsonObject s = e.getAsJsonObject().getAsJsonObject("session");
                if (s != null && s.get("session_id").getAsString().equals(session)) c = e.getAsJsonObject();
            }
        }
        if (c == null) return new MockResponse().setResponseCode(404);
        JsonArray kept = c.getAsJsonArray("signals");
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                inCall.put(session, socket);
            }

            // OpenTok relays a signal to the other connections in its session, or to the one
            // connection it names; this listener passes nothing on and only appends what the
            // patient's app sends, marked "from" patient, to the consultation's "signals". The
            // clinician's chat reaches the app only through callChat, and inCall keeps one socket
            // per session_id, so a later connection to the same session replaces the earlier one.
            @Override
            public void onMessage(WebSocket socket, String text) {
                JsonObject signal = JsonParser.parseString(text).getAsJsonObject();
                signal.addProperty("from", "patient");
                kept.add(signal);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                inCall.remove(session, socket);
                socket.close(1000, null);
            }
        });
    }

    /** The clinician ends the call and writes its notes and summary (what the patient may buy). */
    private MockResponse endCall(Call call) {
        Booked b = booked(call.path("id"));
        if (b == null) return new MockResponse().setResponseCode(404);
        JsonObject body = call.json();
        JsonObject c = consultation(b.patient(), b.appointment());
        Instant now = Instant.now();
        c.addProperty("ended_at", Backend.time(now));
        b.appointment().addProperty("end_time", Backend.time(now));
        b.appointment().addProperty("status", "completed");
        JsonObject notes = new JsonObject();
        for (String key : new String[]{"history", "examination", "management_plan", "outcome"}) {
            notes.add(key, body.has(key) ? body.get(key) : JsonNull.INSTANCE);
        }
        notes.add("snomed_codes", body.has("snomed_codes") ? body.get("snomed_codes") : new JsonArray());
        c.add("notes", notes);
        JsonObject summary = new JsonObject();
        if (body.has("prescription")) {
            JsonObject prescription = body.getAsJsonObject("prescription").deepCopy();
            prescription.addProperty("id", backend.nextId());
            if (!prescription.has("drugs")) prescription.add("drugs", new JsonArray());
            for (JsonElement drug : prescription.getAsJsonArray("drugs")) drug.getAsJsonObject().addProperty("drug_id", backend.nextId());
            summary.add("prescription", prescription);
        }
        for (String note : new String[]{"sick_note", "referral_note"}) {
            if (body.has(note)) summary.add(note, body.get(note));
        }
        if (summary.size() > 0) c.add("summary", summary);
        if (body.has("recording") && body.get("recording").getAsBoolean()) {
            c.getAsJsonArray("recordings").add(backend.store(new Backend.Upload("recording.mp4", "video/mp4",
                    ("Recording of the consultation of " + Backend.time(now)).getBytes(StandardCharsets.UTF_8))));
        }
        b.appointment().addProperty("call_summary_pdf", backend.store(new Backend.Upload("call-summary.pdf", "application/pdf",
                RecordsApi.pdf("Consultation with " + doctor(b.appointment()) + ": " + notes.get("history")))));
        waitingRoom(b.patient(), b.appointment(), coded(706, b.appointment(), JsonNull.INSTANCE));
        return Call.raw(c);
    }

    private MockResponse record(Call call) {
        Booked b = booked(call.path("id"));
        if (b == null) return new MockResponse().setResponseCode(404);
        return Call.raw(consultation(b.patient(), b.appointment()));
    }

    // ---- the patient's side of a consultation -------------------------------------------------

    private MockResponse callLog(Call call) {
        JsonObject body = call.json();
        for (JsonElement e : call.patient().list("consultations")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("session") && c.getAsJsonObject("session").get("token").equals(body.get("call_token"))) {
                JsonObject log = new JsonObject();
                log.add("status", body.get("status"));
                log.add("time", body.get("time"));
                c.getAsJsonArray("call_logs").add(log);
                return call.ok(log);
            }
        }
        return call.status(404, "No such call");
    }

    private MockResponse location(Call call) {
        JsonObject a = find(call.patient().list("appointments"), "id", call.query("appointment_id"));
        if (a == null) return call.status(404, "No such session");
        JsonObject place = new JsonObject();
        place.addProperty("latitude", Double.parseDouble(call.query("latitude")));
        place.addProperty("longitude", Double.parseDouble(call.query("longitude")));
        place.addProperty("time", Backend.time(Instant.now()));
        consultation(call.patient(), a).getAsJsonArray("locations").add(place);
        return call.ok(place);
    }

    /** Extends a consultation in progress by the session's length. */
    private MockResponse extend(Call call) {
        JsonObject a = find(call.patient().list("appointments"), "id", call.path("id"));
        if (a == null) return call.status(404, "No such session");
        JsonObject c = consultation(call.patient(), a);
        if (!c.has("session") || c.has("ended_at")) return call.status(422, "This consultation is not in progress");
        int minutes = a.get("duration").getAsInt();
        Instant end = Instant.parse(a.get("end_time").getAsString()).plus(Duration.ofMinutes(minutes));
        a.addProperty("end_time", Backend.time(end));
        waitingRoom(call.patient(), a, coded(705, a, timeLeft(a)));
        return call.ok(a, "Your consultation is extended by " + minutes + " minutes");
    }

    private MockResponse appointmentChat(Call call) {
        JsonObject a = find(call.patient().list("appointments"), "id", call.path("id"));
        if (a == null) return call.status(404, "No such session");
        return call.ok(consultation(call.patient(), a).getAsJsonArray("chat").deepCopy());
    }

    /** A file the patient sends in the call's chat: kept, served back, and part of the session's chat. */
    private MockResponse uploadAttachment(Call call) {
        Map<String, String> form = call.form();
        JsonObject a = find(call.patient().list("appointments"), "id", form.get("appointment_id"));
        if (a == null) return call.status(404, "No such session");
        Backend.Upload file = call.files().get("file");
        if (file == null) return call.status(422, "Please choose a file");
        String url = backend.store(file);
        JsonObject message = new JsonObject();
        message.addProperty("msg_data", url);
        message.addProperty("msg_send", "left");
        message.addProperty("user_name", call.patient().text("first_name") + " " + call.patient().text("last_name"));
        message.addProperty("date_time", Backend.time(Instant.now()));
        message.addProperty("user_type", "patient");
        message.addProperty("msg_type", "image");
        message.addProperty("is_image", file.type().startsWith("image/"));
        consultation(call.patient(), a).getAsJsonArray("chat").add(message);
        return call.ok(new JsonPrimitive(url));
    }

    private MockResponse chatVideoHistory(Call call) {
        JsonObject a = find(call.patient().list("appointments"), "id", call.query("appointment_id"));
        if (a == null) return call.status(404, "No such session");
        JsonObject history = new JsonObject();
        history.add("chat_history", JsonNull.INSTANCE);
        history.add("video_history", consultation(call.patient(), a).getAsJsonArray("recordings").deepCopy());
        return call.ok(history);
    }

    private MockResponse consultationDetails(Call call) {
        JsonObject a = find(call.patient().list("appointments"), "id", call.query("appointment_id"));
        if (a == null) return call.status(404, "No such session");
        JsonObject c = consultation(call.patient(), a);
        if (!c.has("notes")) return call.status(404, "The clinician has not written the notes of this session yet");
        JsonObject notes = c.getAsJsonObject("notes");
        JsonObject log = notes.deepCopy();
        log.remove("snomed_codes");
        for (String edits : new String[]{"edited_history", "edited_examination", "edited_managment_plan", "edited_outcome"}) {
            log.add(edits, new JsonArray());
        }
        log.add("consultation_id", c.get("appointment_id"));
        JsonObject details = notes.deepCopy();
        details.add("consultation_log", log);
        return call.ok(details);
    }

    // ---- call summary, its checkout and the feedback --------------------------------------------

    private MockResponse callSummary(Call call) {
        JsonObject a = find(call.patient().list("appointments"), "id", call.query("appointment_id"));
        if (a == null) return call.status(404, "No such session");
        JsonObject c = consultation(call.patient(), a);
        if (!c.has("summary")) return call.status(712, "There is no call summary for this session");
        return call.ok(c.get("summary").deepCopy());
    }

    /** The price of what is chosen from the summary: the notes, the prescription and the drugs ordered. */
    private static double price(JsonObject summary, JsonObject downloads, JsonArray drugs, String drugKey) {
        double price = 0;
        for (String item : new String[]{"sick_note", "prescription", "referral_note"}) {
            JsonElement chosen = downloads == null ? null : downloads.get(item);
            if (chosen != null && !chosen.isJsonNull() && chosen.getAsBoolean() && summary.has(item)) {
                price += summary.getAsJsonObject(item).get("price").getAsDouble();
            }
        }
        if (drugs != null && summary.has("prescription")) {
            for (JsonElement ordered : drugs) {
                JsonObject drug = find(summary.getAsJsonObject("prescription").getAsJsonArray("drugs"), "drug_id",
                        ordered.getAsJsonObject().get(drugKey).getAsString());
                if (drug != null) price += drug.get("price").getAsDouble();
            }
        }
        return price;
    }

    /** The call summary's discount code entry, or the reply refusing it. */
    private Object discount(Call call, String code) {
        for (JsonElement e : backend.data.getAsJsonObject("booking").getAsJsonArray("discount_codes")) {
            JsonObject d = e.getAsJsonObject();
            if (!d.get("code").getAsString().equalsIgnoreCase(code.trim())) continue;
            if (!d.getAsJsonArray("features").contains(new JsonPrimitive("call_summary"))) {
                return call.status(422, "This promo code cannot be used for this purchase");
            }
            return d;
        }
        return call.status(422, "This promo code is not valid");
    }

    private static double discounted(double price, JsonObject discount) {
        return Math.round(price * (100 - discount.get("percent_off").getAsDouble())) / 100.0;
    }

    /** Call summary codes; the booking area answers for the other features. */
    private MockResponse validateDiscountCode(Call call) {
        JsonObject body = call.json();
        if (!"call_summary".equals(body.get("feature").getAsString())) return null;
        JsonObject summary = null;
        for (JsonElement c : call.patient().list("consultations")) {
            JsonObject s = c.getAsJsonObject().getAsJsonObject("summary");
            if (s != null && s.has("prescription") && s.getAsJsonObject("prescription").get("id").equals(body.get("prescription_id"))) summary = s;
        }
        if (summary == null) return call.status(404, "No such call summary");
        Object found = discount(call, body.get("discount_code").getAsString());
        if (found instanceof MockResponse refused) return refused;
        JsonArray drugs = body.getAsJsonArray("order_items");
        double price = price(summary, body.getAsJsonObject("downloads"), drugs, "core_drug_id");
        if (price == 0) return call.status(422, "Please choose what you buy before applying a promo code");
        double shipping = drugs != null && drugs.size() > 0 ? backend.data.getAsJsonObject("common").get("delivery").getAsDouble() : 0;
        JsonObject data = new JsonObject();
        data.addProperty("price", String.valueOf(price));
        data.addProperty("shipping_charge", String.valueOf(shipping));
        data.addProperty("discounted_price", String.valueOf(discounted(price, (JsonObject) found) + shipping));
        return call.ok(data, "The promo code is applied");
    }

    /** Buys what the patient chose from the summary; once paid, its documents are in the downloads. */
    private MockResponse payCallSummary(Call call) {
        JsonObject body = call.json();
        Patient patient = call.patient();
        JsonObject a = find(patient.list("appointments"), "id", body.get("appointment_id").getAsString());
        if (a == null) return call.status(404, "No such session");
        JsonObject summary = consultation(patient, a).getAsJsonObject("summary");
        if (summary == null) return call.status(404, "There is no call summary for this session");
        JsonObject downloads = body.getAsJsonObject("downloads");
        JsonArray drugs = body.getAsJsonArray("order_items");
        double price = price(summary, downloads, drugs, "drug_id");
        if (price == 0) return call.status(422, "Please choose what you buy");
        if (body.has("discount_code")) {
            Object found = discount(call, body.get("discount_code").getAsString());
            if (found instanceof MockResponse refused) return refused;
            price = discounted(price, (JsonObject) found);
        }
        if (drugs != null && drugs.size() > 0) price += backend.data.getAsJsonObject("common").get("delivery").getAsDouble();
        if (price > 0) {
            JsonElement card = body.getAsJsonObject("card").get("cardIdentifier");
            if (card == null || card.isJsonNull() || find(patient.list("cards"), "id", card.getAsString()) == null) {
                return call.status(404, "Please choose a payment card");
            }
            if (!backend.payments().charge(card.getAsString(), price, "call_summary")) {
                return call.status(701, "Your card payment was declined");
            }
        }
        String doctor = doctor(a);
        String[][] documents = {{"sick_note", "fit_note", "Fit note"}, {"prescription", "prescription", "Prescription"},
                {"referral_note", "referral_letter", "Referral letter"}};
        for (String[] d : documents) {
            JsonElement chosen = downloads.get(d[0]);
            if (chosen != null && !chosen.isJsonNull() && chosen.getAsBoolean() && summary.has(d[0])) {
                RecordsApi.download(backend, patient, d[1], doctor, d[1].replace('_', '-') + ".pdf",
                        RecordsApi.pdf(d[2] + " issued by " + doctor + " after the consultation of " + a.get("actual_start_time").getAsString()));
            }
        }
        if (drugs != null && drugs.size() > 0) {
            JsonObject order = body.getAsJsonObject("order").deepCopy();
            order.add("order_items", drugs);
            consultation(patient, a).add("order", order);
        }
        RecordsApi.download(backend, patient, "invoice", "DalreDex", "invoice.pdf",
                RecordsApi.pdf(String.format("Invoice: consultation documents, %.2f GBP, paid.", price)));
        return call.ok(new JsonObject(), "Your payment is complete");
    }

    private MockResponse feedback(Call call) {
        JsonObject feedback = call.json().getAsJsonObject("feedback").deepCopy();
        JsonObject a = find(call.patient().list("appointments"), "id", feedback.get("appointment_id").getAsString());
        if (a == null) return call.status(404, "No such session");
        if (feedback.get("doctor_rating").getAsDouble() < 1) return call.status(422, "Please rate your clinician");
        feedback.addProperty("created_at", Backend.time(Instant.now()));
        consultation(call.patient(), a).add("feedback", feedback);
        JsonObject data = new JsonObject();
        data.add("doctor_id", a.get("doctor_id"));
        return call.ok(data, "Thank you for your feedback");
    }

    // ---- inbox --------------------------------------------------------------------------------

    /** The clinician writes to the patient, in their conversation (opened by the first message). */
    private MockResponse clinicianMessage(Call call) {
        JsonObject body = call.json();
        Patient patient = backend.byLogin(body.get("email").getAsString());
        JsonObject clinician = find(backend.data.getAsJsonObject("booking").getAsJsonArray("clinicians"), "id", body.get("doctor_id").getAsString());
        if (patient == null || clinician == null) return new MockResponse().setResponseCode(404);
        JsonArray channels = patient.list("channels");
        JsonObject channel = find(channels, "member_id", clinician.get("id").getAsString());
        if (channel == null) {
            String name = "Dr " + clinician.get("first_name").getAsString() + " " + clinician.get("last_name").getAsString();
            channel = new JsonObject();
            channel.addProperty("id", backend.nextId());
            channel.addProperty("type", "clinician");
            channel.addProperty("created_by", name);
            channel.addProperty("status", "active");
            channel.add("reason", JsonNull.INSTANCE);
            channel.addProperty("channel_member", name);
            channel.addProperty("is_owner", "false");
            channel.addProperty("unread_count", 0);
            channel.addProperty("member_id", clinician.get("id").getAsString());
            channel.add("member_image", JsonNull.INSTANCE);
            channels.add(channel);
        }
        return Call.raw(message(patient, channel, false, body.get("text").getAsString(), new JsonArray()));
    }

    /** Keeps a message of the conversation and sends it to the patient's screens. */
    private JsonObject message(Patient patient, JsonObject channel, boolean fromPatient, String text, JsonArray attachments) {
        String patientName = patient.text("first_name") + " " + patient.text("last_name");
        String clinician = channel.get("channel_member").getAsString();
        String now = Backend.time(Instant.now());
        JsonObject message = new JsonObject();
        message.addProperty("id", backend.nextId());
        message.addProperty("type", attachments.size() > 0 ? "attachment" : "text");
        message.addProperty("created_by", fromPatient ? patientName : clinician);
        message.add("reason", JsonNull.INSTANCE);
        message.addProperty("channel", clinician);
        message.addProperty("is_owner", fromPatient);
        message.addProperty("message", text);
        message.add("attachments", attachments);
        message.addProperty("sent_by", fromPatient ? patientName : clinician);
        message.addProperty("received_by", fromPatient ? clinician : patientName);
        message.addProperty("created_at", now);
        message.add("channel_id", channel.get("id"));
        patient.list("chat_messages").add(message);
        channel.addProperty("last_message", text == null || text.isEmpty() ? "Attachment" : text);
        channel.addProperty("last_message_at", now);
        if (!fromPatient) {
            channel.addProperty("unread_count", channel.get("unread_count").getAsInt() + 1);
            channel.addProperty("last_unread_message", text);
        }
        JsonObject received = new JsonObject();
        received.addProperty("status", true);
        received.addProperty("code", 700);
        received.addProperty("message", "");
        received.addProperty("sender_id", fromPatient ? patient.id : channel.get("member_id").getAsInt());
        received.addProperty("sender_name", message.get("sent_by").getAsString());
        received.addProperty("message_content", text);
        received.add("attachment_url", attachments);
        backend.cable.send(patient, "MessageChannel", p -> p.get("id").getAsString().equals(channel.get("id").getAsString()), received);
        channelChanged(patient, channel);
        return message;
    }

    private void channelChanged(Patient patient, JsonObject channel) {
        backend.cable.send(patient, "MessageChannelList", channelChange(channel));
        backend.cable.countsChanged(patient);
    }

    private static JsonObject channelChange(JsonObject channel) {
        JsonObject data = new JsonObject();
        data.add("message_channel", channel);
        JsonObject changed = new JsonObject();
        changed.addProperty("status", true);
        changed.addProperty("code", 700);
        changed.addProperty("message", "");
        changed.add("data", data);
        return changed;
    }

    /** The patient's conversations, the latest first. */
    private MockResponse channels(Call call) {
        JsonArray channels = call.patient().list("channels").deepCopy();
        channels.asList().sort((x, y) -> y.getAsJsonObject().get("last_message_at").getAsString()
                .compareTo(x.getAsJsonObject().get("last_message_at").getAsString()));
        return call.ok(channels);
    }

    private MockResponse chatHistory(Call call) {
        if (find(call.patient().list("channels"), "id", call.query("channel_id")) == null) return call.status(404, "No such conversation");
        JsonArray messages = new JsonArray();
        for (JsonElement m : call.patient().list("chat_messages")) {
            if (m.getAsJsonObject().get("channel_id").getAsString().equals(call.query("channel_id"))) messages.add(m);
        }
        return call.ok(messages);
    }

    /** A file the patient sends in a conversation: kept, served back and sent like any message. */
    private MockResponse sendFile(Call call) {
        JsonObject channel = find(call.patient().list("channels"), "id", call.form().get("message_channel_id"));
        if (channel == null) return call.status(404, "No such conversation");
        Backend.Upload file = call.files().get("chat_attachments[0]");
        if (file == null) return call.status(422, "Please choose a file");
        JsonArray attachments = new JsonArray();
        attachments.add(backend.store(file));
        return call.ok(message(call.patient(), channel, true, "", attachments));
    }

    /** What the conversation screen performs: "speak" {message} and "read" {auth_token, id}. */
    private void perform(Cable.Subscription subscription, JsonObject data) {
        Patient patient = subscription.patient();
        JsonObject channel = find(patient.list("channels"), "id", subscription.params().get("id").getAsString());
        if (channel == null) return;
        switch (data.get("action").getAsString()) {
            case "speak" -> message(patient, channel, true, data.get("message").getAsString(), new JsonArray());
            case "read" -> {
                channel.addProperty("unread_count", 0);
                channel.add("last_unread_message", JsonNull.INSTANCE);
                channelChanged(patient, channel);
            }
            default -> {
            }
        }
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The item of the list whose key has this value (compared as text), or null. */
    private static JsonObject find(JsonArray list, String key, String value) {
        synchronized (list) {
            for (JsonElement e : list) {
                JsonElement v = e.getAsJsonObject().get(key);
                if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The session's consultation, made on first use. */
    private static JsonObject consultation(Patient patient, JsonObject appointment) {
        JsonArray all = patient.list("consultations");
        synchronized (all) {
            JsonObject c = find(all, "appointment_id", appointment.get("id").getAsString());
            if (c != null) return c;
            c = new JsonObject();
            c.add("appointment_id", appointment.get("id"));
            for (String list : new String[]{"call_logs", "locations", "chat", "recordings", "signals"}) c.add(list, new JsonArray());
            all.add(c);
            return c;
        }
    }

    private static String doctor(JsonObject appointment) {
        JsonObject gp = appointment.getAsJsonObject("gp_details");
        return "Dr " + gp.get("firstName").getAsString() + " " + gp.get("lastName").getAsString();
    }
}
