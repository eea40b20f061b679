// Part of the stand-in backend (see Backend): home, booking, my sessions and membership codes.
// Clinicians (weekly hours in UTC), their organisations and session prices, languages, discount and
// membership codes, subscription plans and blog posts come from the data file's "booking" part.
// A booked session is kept in the patient's list("appointments") as the app's Appointment JSON plus
// "doctor_id"; a slot is free while no session that is not cancelled overlaps it. A card payment
// is charged through Backend.payments(): a session booked by card answers 308 (3-D Secure) and its
// result (816 paid, 817 declined, the session then stays booked but unpaid) waits in the patient's
// list("payment_results") until the app subscribes to ResponseHandlerChannel. The clinician opens
// a session's waiting room with POST /stand-in/appointments/{id}/waiting_room.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class BookingApi {
    /** How far ahead a clinician's next free session is looked for. */
    private static final int DAYS_AHEAD = 28;
    /** The app's time-slot times (UTC with a written offset). */
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'")
            .withZone(ZoneOffset.UTC);
    /** The times the app sends: with or without milliseconds, offset as Z, +00:00 or +0000. */
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");

    private final Backend backend;
    private final JsonObject data;

    private BookingApi(Backend backend) {
        this.backend = backend;
        this.data = backend.data.getAsJsonObject("booking");
    }

    static void register(Backend backend) {
        BookingApi api = new BookingApi(backend);
        backend.on("GET", "/feed/json", false, api::blogFeed);
        backend.on("GET", "/blog/{slug}", false, api::blogPost);
        backend.on("GET", "/api/languages", true, call -> call.page(api.data.getAsJsonArray("languages")));
        backend.on("GET", "/api/profiles/search.json", true, api::searchTherapist);
        backend.on("GET", "/api/patients/time_slots", true, api::timeSlots);
        backend.on("POST", "/api/discount_code_validations", true, api::validateDiscountCode);
        backend.on("POST", "/api/priory/patient/appointments", true, api::bookSession);
        backend.on("POST", "/api/appointments", true, api::bookAppointment);
        backend.on("GET", "/stand-in/3ds/{id}", false, api::secureCheckPage);
        backend.on("GET", "/api/priory/doctors/appointments", true, api::mySessions);
        backend.on("DELETE", "/api/priory/patient/appointments/{id}", true, api::cancel);
        backend.on("GET", "/api/appointments/{id}/join_waiting_eligibility", true, api::eligibility);
        backend.on("PUT", "/api/appointments/{id}/update_status", true, api::arrived);
        backend.on("POST", "/api/appointments/{id}/appointment_payment", true, api::payPending);
        backend.on("POST", "/stand-in/appointments/{id}/waiting_room", false, api::openWaitingRoom);
        backend.on("GET", "/api/customer_support/memberships", true, api::memberships);
        backend.on("POST", "/api/customer_support/memberships", true, api::addMembership);
        backend.on("POST", "/api/subscription_plans/{id}/subscriptions", true, api::subscribe);
        backend.cable.onSubscribe("PatientLockChannel", s -> s.send(api.lock(s.patient())));
        backend.cable.onSubscribe("AppointmentChannel", s -> {
            for (JsonElement a : s.patient().list("appointments")) {
                if (api.upcoming(a.getAsJsonObject()) && a.getAsJsonObject().get("activate_waiting_room").getAsBoolean()) {
                    s.send(waitingRoomOpen(a.getAsJsonObject()));
                }
            }
        });
        backend.cable.onSubscribe("ResponseHandlerChannel", s -> {
            JsonArray results = s.patient().list("payment_results");
            synchronized (results) {
                while (results.size() > 0) s.send(results.remove(0));
            }
        });
    }

    // ---- home ---------------------------------------------------------------------------------

    /** The blog feed, newest first; each post's page is served on this machine. */
    private MockResponse blogFeed(Call call) {
        List<JsonObject> posts = objects(data.getAsJsonArray("blog_posts"));
        posts.sort(Comparator.comparing((JsonObject p) -> p.get("date").getAsString()).reversed());
        JsonArray feed = new JsonArray();
        for (JsonObject post : posts) {
            JsonObject item = new JsonObject();
            item.add("id", post.get("id"));
            item.add("title", post.get("title"));
            item.addProperty("permalink", backend.baseUrl + "/blog/" + post.get("slug").getAsString());
            item.add("date", post.get("date"));
            item.addProperty("thumbnail", "");
            feed.add(item);
        }
        return Call.raw(feed);
    }

    private MockResponse blogPost(Call call) {
        for (JsonObject post : objects(data.getAsJsonArray("blog_posts"))) {
            if (post.get("slug").getAsString().equals(call.path("slug"))) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><body><h1>" + post.get("title").getAsString() + "</h1><p>"
                                + post.get("content").getAsString() + "</p></body></html>");
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    // ---- clinicians and their slots -----------------------------------------------------------

    private MockResponse searchTherapist(Call call) {
        int corporate = Integer.parseInt(call.query("corporate_organization_id"));
        String search = lower(call.query("search"));
        List<String> genders = list(call.query("gender"));
        List<String> languages = list(call.query("language"));
        String latitude = call.query("latitude");
        String longitude = call.query("longitude");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : objects(data.getAsJsonArray("clinicians"))) {
            if (c.get("corporate_id").getAsInt() != corporate) continue;
            String text = lower(c.get("first_name").getAsString() + " " + c.get("last_name").getAsString() + " "
                    + c.get("designation").getAsString() + " " + c.get("doctor_specialities"));
            if (!search.isEmpty() && !text.contains(search)) continue;
            if (!genders.isEmpty() && !genders.contains(lower(c.get("gender").getAsString()))) continue;
            if (!languages.isEmpty() && list(c.get("languages")).stream().noneMatch(languages::contains)) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "first_name", "last_name", "designation", "bio", "doctor_specialities", "languages"}) {
                item.add(key, c.get(key));
            }
            item.add("image", JsonNull.INSTANCE);
            item.addProperty("corpOrgName", corporate(corporate).get("name").getAsString());
            Instant next = nextFree(c);
            item.addProperty("nextAvailableSession", next == null ? null : Backend.time(next));
            item.add("usualAddress", c.get("address"));
            if (latitude != null && longitude != null) {
                JsonObject a = c.getAsJsonObject("address");
                item.addProperty("distance", miles(Double.parseDouble(latitude), Double.parseDouble(longitude),
                        a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble()));
            }
            found.add(item);
        }
        if (latitude != null) found.sort(Comparator.comparingDouble(i -> i.get("distance").getAsDouble()));
        // The clinician a patient is locked to heads the list (the app shows the first row as such).
        JsonElement locked = lock(call.patient()).get("clinician_id");
        found.sort(Comparator.comparing(i -> !i.get("id").equals(locked)));
        JsonArray page = new JsonArray();
        found.forEach(page::add);
        return call.page(page);
    }

    private MockResponse timeSlots(Call call) {
        JsonObject clinician = clinician(call.query("doctor_id"));
        if (clinician == null) return call.status(404, "No such clinician");
        String type = sessionType(call.query("session_type"));
        if (type != null && !offers(clinician, type)) return call.status(404, "This clinician does not offer that kind of session");
        int minutes = call.query("session_slot") == null ? defaultMinutes(clinician) : Integer.parseInt(call.query("session_slot"));
        JsonArray slots = new JsonArray();
        for (Instant start : slots(clinician, LocalDate.parse(call.query("date")), minutes)) {
            JsonObject slot = new JsonObject();
            slot.addProperty("start_time", SLOT.format(start));
            slot.addProperty("end_time", SLOT.format(start.plus(Duration.ofMinutes(minutes))));
            slots.add(slot);
        }
        if (slots.size() == 0) return call.status(404, "No time slots are free on this day");
        JsonObject common = new JsonObject();
        common.addProperty("is_first_appointment_done", objects(call.patient().list("appointments")).stream()
                .anyMatch(a -> !cancelled(a) && end(a).isBefore(Instant.now())));
        common.addProperty("appointment_basic_price", corporate(clinician.get("corporate_id").getAsInt()).get("session_price").getAsInt());
        common.addProperty("status", call.patient().status());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("success", true);
        reply.addProperty("message", "");
        reply.add("data", slots);
        reply.add("common", common);
        reply.addProperty("subscription_plans", false);
        return Call.raw(reply);
    }

    /** The clinician's free starts on the day, on a grid of the session's length. */
    private List<Instant> slots(JsonObject clinician, LocalDate date, int minutes) {
        List<Instant> slots = new ArrayList<>();
        JsonElement hours = clinician.getAsJsonObject("hours").get(date.getDayOfWeek().name().toLowerCase(Locale.ROOT));
        if (hours == null) return slots;
        LocalTime from = LocalTime.parse(hours.getAsString().split("-")[0]);
        for (Instant start = date.atTime(from).toInstant(ZoneOffset.UTC); ; start = start.plus(Duration.ofMinutes(minutes))) {
            if (!start.atOffset(ZoneOffset.UTC).toLocalDate().equals(date)) break;
            Instant end = start.plus(Duration.ofMinutes(minutes));
            if (!withinHours(clinician, start, end)) break;
            if (free(clinician, start, end)) slots.add(start);
        }
        return slots;
    }

    private Instant nextFree(JsonObject clinician) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (int day = 0; day < DAYS_AHEAD; day++) {
            List<Instant> slots = slots(clinician, today.plusDays(day), defaultMinutes(clinician));
            if (!slots.isEmpty()) return slots.get(0);
        }
        return null;
    }

    private static boolean withinHours(JsonObject clinician, Instant start, Instant end) {
        OffsetDateTime s = start.atOffset(ZoneOffset.UTC);
        JsonElement hours = clinician.getAsJsonObject("hours").get(s.getDayOfWeek().name().toLowerCase(Locale.ROOT));
        if (hours == null) return false;
        String[] range = hours.getAsString().split("-");
        LocalDate day = s.toLocalDate();
        return !start.isBefore(day.atTime(LocalTime.parse(range[0])).toInstant(ZoneOffset.UTC))
                && !end.isAfter(day.atTime(LocalTime.parse(range[1])).toInstant(ZoneOffset.UTC));
    }

    /** Free: in the future and overlapping no session of the clinician that is not cancelled. */
    private boolean free(JsonObject clinician, Instant start, Instant end) {
        if (!start.isAfter(Instant.now())) return false;
        int id = clinician.get("id").getAsInt();
        for (Patient p : backend.patients) {
            for (JsonObject a : objects(p.list("appointments"))) {
                if (a.get("doctor_id").getAsInt() == id && !cancelled(a)
                        && start.isBefore(end(a)) && end.isAfter(start(a))) return false;
            }
        }
        return true;
    }

    // ---- prices -------------------------------------------------------------------------------

    /** The minutes one priced unit of a session covers: the first of the app's durations. */
    private int unitMinutes() {
        return backend.data.getAsJsonObject("common").getAsJsonArray("appointment_durations").get(0).getAsInt();
    }

    private int defaultMinutes(JsonObject clinician) {
        return clinician.get("corporate_id").getAsInt() == 66 ? unitMinutes() : 60;
    }

    /** Priced units of one session: AllDayDr sessions by their length, the others one each. */
    private int units(int corporate, int minutes) {
        return corporate == 66 ? Math.max(1, minutes / unitMinutes()) : 1;
    }

    /** A GP appointment's price, as the app shows it: the basic price per started ten minutes. */
    private double gpPrice(int minutes) {
        return (minutes / 10) * backend.data.getAsJsonObject("common").get("appointment_basic_price").getAsDouble();
    }

    /** The discount code's entry when it is valid for the feature, else a reply refusing it. */
    private Object discount(Call call, String code, String feature) {
        for (JsonObject d : objects(data.getAsJsonArray("discount_codes"))) {
            if (d.get("code").getAsString().equalsIgnoreCase(code.trim())) {
                if (!list(d.get("features")).contains(feature)) {
                    return call.status(422, "This promo code cannot be used for this purchase");
                }
                return d;
            }
        }
        return call.status(422, "This promo code is not valid");
    }

    private static double discounted(double price, JsonObject discount) {
        return round(price * (100 - discount.get("percent_off").getAsDouble()) / 100);
    }

    private MockResponse validateDiscountCode(Call call) {
        JsonObject body = call.json();
        // Codes for a call summary are priced where call summaries are.
        if (!body.get("feature").getAsString().equals("consultation")) return null;
        Object found = discount(call, body.get("discount_code").getAsString(), "consultation");
        if (found instanceof MockResponse refused) return refused;
        JsonObject appointment = body.getAsJsonObject("appointment");
        Instant start = instant(appointment.get("start_time").getAsString());
        int minutes = (int) Duration.between(start, instant(appointment.get("end_time").getAsString())).toMinutes();
        double price;
        double total;
        if (body.has("corporate_id")) {
            int corporate = body.get("corporate_id").getAsInt();
            price = corporate(corporate).get("session_price").getAsDouble();
            total = units(corporate, minutes) * price;
        } else {
            price = gpPrice(minutes);
            total = price;
        }
        JsonObject data = new JsonObject();
        data.addProperty("price", String.valueOf(price));
        data.addProperty("discounted_price", String.valueOf(discounted(total, (JsonObject) found)));
        return call.ok(data, "The promo code is applied");
    }

    // ---- booking ------------------------------------------------------------------------------

    /** A therapy session (or a recurring series) with a clinician the patient chose. */
    private synchronized MockResponse bookSession(Call call) {
        Map<String, String> form = call.form();
        Patient patient = call.patient();
        JsonObject clinician = clinician(form.get("appointment[doctor_id]"));
        if (clinician == null) return call.status(404, "No such clinician");
        String type = form.getOrDefault("appointment[appointment_type]", "");
        if (!offers(clinician, type)) return call.status(422, "This clinician does not offer that kind of session");
        int corporate = clinician.get("corporate_id").getAsInt();
        int minutes = form.containsKey("appointment[duration]") ? Integer.parseInt(form.get("appointment[duration]")) : 60;
        List<Instant> starts = starts(instant(form.get("appointment[start_time]")), form);
        for (Instant start : starts) {
            if (!slots(clinician, start.atOffset(ZoneOffset.UTC).toLocalDate(), minutes).contains(start)) {
                return call.status(422, "The time you chose is no longer free, please choose another");
            }
        }
        int sessions = starts.size() * units(corporate, minutes);
        double total = sessions * corporate(corporate).get("session_price").getAsDouble();
        JsonObject membership = null;
        if (form.containsKey("code")) {
            membership = membership(patient, form.get("code"));
            if (membership == null || membership.get("corporate_id").getAsInt() != corporate) {
                return call.status(422, "This membership code cannot be used for this session");
            }
            int free = Math.min(sessions, membership.get("maxUsageCount").getAsInt() - membership.get("consultationsUsageCount").getAsInt());
            total = (sessions - free) * membership.get("exceededFairUsagePrice").getAsDouble();
        }
        if (form.containsKey("discount_code")) {
            Object found = discount(call, form.get("discount_code"), "consultation");
            if (found instanceof MockResponse refused) return refused;
            total = discounted(total, (JsonObject) found);
        }
        String card = form.get("cardIdentifier");
        if (total > 0 && card(patient, card) == null) return call.status(422, "Please choose a payment card");
        String image = call.files().containsKey("appointment_file[file]")
                ? backend.store(call.files().get("appointment_file[file]")) : null;
        JsonArray booked = new JsonArray();
        for (Instant start : starts) {
            JsonObject a = appointment(patient, clinician, start, minutes, type, form.getOrDefault("appointment[comments]", ""),
                    round(total / starts.size()), total > 0);
            a.addProperty("reason_image", image);
            patient.list("appointments").add(a);
            booked.add(a);
        }
        if (membership != null) {
            int free = membership.get("maxUsageCount").getAsInt() - membership.get("consultationsUsageCount").getAsInt();
            membership.addProperty("consultationsUsageCount",
                    membership.get("consultationsUsageCount").getAsInt() + Math.min(sessions, free));
        }
        if (corporate == 65) backend.cable.send(patient, "PatientLockChannel", lock(patient));
        if (total == 0) return call.ok(booked, "Your session is booked");
        // The card is charged through the provider's 3-D Secure step; its answer reaches the app on
        // ResponseHandlerChannel, which it subscribes to once it opens the step's page.
        boolean paid = backend.payments().charge(card, total, "session");
        JsonObject result = new JsonObject();
        result.addProperty("status", paid);
        result.addProperty("code", paid ? 816 : 817);
        result.addProperty("message", paid ? "Your payment is complete and your session is booked"
                : "Your card payment was declined; the session is kept for you to pay from My sessions");
        result.add("appointment_id", booked.get(0).getAsJsonObject().get("id"));
        for (JsonElement a : booked) a.getAsJsonObject().addProperty("is_unpaid", !paid);
        JsonArray results = patient.list("payment_results");
        synchronized (results) {
            results.add(result);
        }
        JsonObject secure = new JsonObject();
        secure.addProperty("url", backend.baseUrl + "/stand-in/3ds/" + booked.get(0).getAsJsonObject().get("id").getAsString());
        return call.reply(308, "Please confirm the payment with your bank", secure);
    }

    /** The starts of a session, or of a recurring series (daily, weekly on days, monthly on dates). */
    private static List<Instant> starts(Instant first, Map<String, String> form) {
        List<Instant> starts = new ArrayList<>();
        starts.add(first);
        if (!"true".equals(form.get("is_recurring"))) return starts;
        String type = form.get("recurring[type]");
        List<String> days = list(form.get(type.equals("weekly") ? "recurring[day_of_week]" : "recurring[day_of_month]"));
        int count = Integer.parseInt(form.get("recurring[appointment_count]"));
        for (Instant day = first.plus(Duration.ofDays(1)); starts.size() < count; day = day.plus(Duration.ofDays(1))) {
            OffsetDateTime d = day.atOffset(ZoneOffset.UTC);
            boolean on = switch (type) {
                case "weekly" -> days.isEmpty() ? d.getDayOfWeek() == first.atOffset(ZoneOffset.UTC).getDayOfWeek()
                        : days.contains(d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT));
                case "monthly" -> days.isEmpty() ? d.getDayOfMonth() == first.atOffset(ZoneOffset.UTC).getDayOfMonth()
                        : days.stream().anyMatch(x -> Integer.parseInt(x) == d.getDayOfMonth());
                default -> true;
            };
            if (on) starts.add(day);
        }
        return starts;
    }

    /** A GP appointment at a time the patient confirmed: a free AllDayDr GP of the preferred gender is given. */
    private synchronized MockResponse bookAppointment(Call call) {
        Map<String, String> form = call.form();
        Patient patient = call.patient();
        Instant start = instant(form.get("appointment[start_time]"));
        int minutes = Integer.parseInt(form.get("duration"));
        String preference = form.getOrDefault("appointment[doc_preference]", "");
        JsonObject gp = null;
        for (JsonObject c : objects(data.getAsJsonArray("clinicians"))) {
            boolean gender = !preference.equals("male") && !preference.equals("female") || c.get("gender").getAsString().equals(preference);
            if (c.get("corporate_id").getAsInt() == 66 && gender && withinHours(c, start, start.plus(Duration.ofMinutes(minutes)))
                    && free(c, start, start.plus(Duration.ofMinutes(minutes)))) {
                gp = c;
                break;
            }
        }
        if (gp == null) return call.status(703, "No GP is free at that time, please choose another");
        double total = gpPrice(minutes);
        if (form.containsKey("discount_code")) {
            Object found = discount(call, form.get("discount_code"), "consultation");
            if (found instanceof MockResponse refused) return refused;
            total = discounted(total, (JsonObject) found);
        }
        if (total > 0) {
            String card = form.containsKey("card[cardIdentifier]") ? form.get("card[cardIdentifier]") : form.get("card[cardNumber]");
            if (form.containsKey("card[cardIdentifier]") && card(patient, card) == null || card == null) {
                return call.status(904, "Please choose a payment card");
            }
            if (!backend.payments().charge(card, total, "appointment")) return call.status(701, "Your card payment was declined");
        }
        JsonObject a = appointment(patient, gp, start, minutes, "video", form.getOrDefault("appointment[comments]", ""), total, false);
        a.addProperty("doc_preference", preference);
        if (call.files().containsKey("appointment_files[0][file]")) {
            a.addProperty("reason_image", backend.store(call.files().get("appointment_files[0][file]")));
        }
        patient.list("appointments").add(a);
        JsonObject data = new JsonObject();
        data.add("appointment", a);
        return call.ok(data, "Your appointment is booked");
    }

    /** The page of the card provider's 3-D Secure step (its answer comes on ResponseHandlerChannel). */
    private MockResponse secureCheckPage(Call call) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><p>Confirming your payment with your bank...</p></body></html>");
    }

    private JsonObject appointment(Patient patient, JsonObject clinician, Instant start, int minutes, String type,
                                   String comments, double price, boolean unpaid) {
        JsonObject a = new JsonObject();
        a.addProperty("id", backend.nextId());
        a.addProperty("start_time", Backend.time(start));
        a.addProperty("end_time", Backend.time(start.plus(Duration.ofMinutes(minutes))));
        a.addProperty("actual_start_time", Backend.time(start));
        a.addProperty("actual_end_time", Backend.time(start.plus(Duration.ofMinutes(minutes))));
        JsonObject who = new JsonObject();
        who.addProperty("firstName", patient.text("first_name"));
        who.addProperty("lastName", patient.text("last_name"));
        who.addProperty("email", patient.email());
        who.addProperty("phoneNumber", patient.phone());
        a.add("patient_detail", who);
        a.addProperty("status", "booked");
        a.addProperty("appointment_price", price);
        a.addProperty("duration", minutes);
        a.addProperty("activate_waiting_room", false);
        a.addProperty("is_unpaid", unpaid);
        a.addProperty("doc_preference", "");
        a.addProperty("comments", comments);
        a.addProperty("gp_designation", clinician.get("designation").getAsString());
        int corporate = clinician.get("corporate_id").getAsInt();
        a.addProperty("corporate_id", corporate);
        a.addProperty("corporate_name", corporate(corporate).get("name").getAsString());
        a.addProperty("appointment_type", type);
        a.addProperty("is_emdr_session", false);
        JsonObject gp = new JsonObject();
        gp.add("id", clinician.get("id"));
        gp.add("firstName", clinician.get("first_name"));
        gp.add("lastName", clinician.get("last_name"));
        gp.add("image", JsonNull.INSTANCE);
        gp.add("gmcNumber", clinician.get("gmc_number"));
        a.add("gp_details", gp);
        if (type.equals("face_to_face")) {
            JsonObject at = clinician.getAsJsonObject("address");
            JsonObject address = new JsonObject();
            address.add("addressLine1", at.get("line1"));
            address.add("addressLine2", at.get("line2"));
            address.add("addressLine3", at.get("line3"));
            address.add("town", at.get("town"));
            address.add("pincode", at.get("pincode"));
            address.addProperty("latitude", at.get("latitude").getAsString());
            address.addProperty("longitude", at.get("longitude").getAsString());
            a.add("address_info", address);
        }
        a.addProperty("professional_registration_number", clinician.get("gmc_number").getAsString());
        a.addProperty("is_cancellable", true);
        a.addProperty("offline_appointment", type.equals("face_to_face"));
        a.add("doctor_id", clinician.get("id"));
        return a;
    }

    // ---- my sessions --------------------------------------------------------------------------

    private MockResponse mySessions(Call call) {
        boolean upcoming = "upcoming".equals(call.query("appointments_type"));
        String type = call.query("session_type");
        String corporate = call.query("appointment_corporate_id");
        String search = lower(call.query("search"));
        String date = call.query("scheduled_date");
        Instant now = Instant.now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : objects(call.patient().list("appointments"))) {
            if (upcoming(a) != upcoming) continue;
            if (type != null && !type.isEmpty() && !type.equals(a.get("appointment_type").getAsString())) continue;
            if (corporate != null && !corporate.isEmpty() && !corporate.equals(a.get("corporate_id").getAsString())) continue;
            JsonObject gp = a.getAsJsonObject("gp_details");
            if (!search.isEmpty() && !lower(gp.get("firstName").getAsString() + " " + gp.get("lastName").getAsString()).contains(search)) continue;
            if (date != null && !date.isEmpty() && !date.equals(start(a).atOffset(ZoneOffset.UTC).toLocalDate().toString())) continue;
            JsonObject copy = a.deepCopy();
            copy.addProperty("is_cancellable", Duration.between(now, start(a)).toHours() >= 24);
            found.add(copy);
        }
        found.sort(Comparator.comparing(BookingApi::start));
        if (!upcoming) java.util.Collections.reverse(found);
        if (found.isEmpty()) return call.status(705, upcoming ? "You have no upcoming sessions" : "You have no past sessions");
        JsonArray all = new JsonArray();
        found.forEach(all::add);
        return call.page(all);
    }

    private MockResponse cancel(Call call) {
        JsonObject a = own(call);
        if (a == null || !upcoming(a)) return call.status(404, "This session cannot be cancelled");
        a.addProperty("status", "cancelled");
        if (a.get("corporate_id").getAsInt() == 65) backend.cable.send(call.patient(), "PatientLockChannel", lock(call.patient()));
        return call.ok(new JsonObject(), "Your session has been cancelled");
    }

    private MockResponse eligibility(Call call) {
        JsonObject a = own(call);
        if (a == null) return call.status(404, "No such session");
        if (!upcoming(a)) return call.status(812, "This session has expired");
        JsonObject data = new JsonObject();
        data.add("isEligible", a.get("activate_waiting_room"));
        return call.ok(data);
    }

    private MockResponse arrived(Call call) {
        JsonObject a = own(call);
        if (a == null || !upcoming(a) || !a.get("offline_appointment").getAsBoolean()) {
            return call.status(422, "You can only check in to a face-to-face session");
        }
        a.addProperty("status", call.json().getAsJsonObject("appointment").get("status").getAsString());
        return call.ok(a, "Thank you, the clinic knows you have arrived");
    }

    private MockResponse payPending(Call call) {
        JsonObject a = own(call);
        if (a == null) return call.status(404, "No such session");
        if (!a.get("is_unpaid").getAsBoolean()) return call.status(422, "This session has nothing to pay");
        String card = call.json().getAsJsonObject("card").get("cardIdentifier").getAsString();
        if (card(call.patient(), card) == null) return call.status(404, "Please choose a payment card");
        if (!backend.payments().charge(card, a.get("appointment_price").getAsDouble(), "session")) {
            return call.status(701, "Your card payment was declined");
        }
        a.addProperty("is_unpaid", false);
        return call.ok(a, "Your payment is complete");
    }

    /** The clinician opens the session's waiting room: the app enables its Join button. */
    private MockResponse openWaitingRoom(Call call) {
        for (Patient p : backend.patients) {
            for (JsonObject a : objects(p.list("appointments"))) {
                if (a.get("id").getAsInt() == call.pathId("id")) {
                    a.addProperty("activate_waiting_room", true);
                    backend.cable.send(p, "AppointmentChannel", waitingRoomOpen(a));
                    return Call.raw(a);
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private static JsonObject waitingRoomOpen(JsonObject appointment) {
        JsonObject message = new JsonObject();
        message.addProperty("status", true);
        message.addProperty("code", 700);
        message.addProperty("message", "The waiting room is open");
        message.add("appointment_id", appointment.get("id"));
        return message;
    }

    /** Locked to the Care First counsellor of the patient's upcoming Care First session, if any. */
    private JsonObject lock(Patient patient) {
        JsonObject lock = new JsonObject();
        lock.addProperty("is_locked", false);
        for (JsonObject a : objects(patient.list("appointments"))) {
            if (upcoming(a) && a.get("corporate_id").getAsInt() == 65) {
                lock.addProperty("is_locked", true);
                lock.add("clinician_id", a.get("doctor_id"));
            }
        }
        return lock;
    }

    // ---- membership codes and subscriptions ---------------------------------------------------

    private MockResponse memberships(Call call) {
        String corporate = call.query("corporate_organization_id");
        JsonArray list = new JsonArray();
        for (JsonObject m : objects(call.patient().list("memberships"))) {
            if (corporate == null || corporate.equals(m.get("corporate_id").getAsString())) list.add(m);
        }
        return call.ok(list);
    }

    private MockResponse addMembership(Call call) {
        String code = call.json().get("subscribe_code").getAsString().trim();
        for (JsonObject known : objects(data.getAsJsonArray("membership_codes"))) {
            if (!known.get("code").getAsString().equalsIgnoreCase(code)) continue;
            if (membership(call.patient(), code) != null) return call.status(422, "You have already added this membership code");
            JsonObject m = new JsonObject();
            m.add("membershipCode", known.get("code"));
            m.add("corporate_id", known.get("corporate_id"));
            m.add("corporateName", corporate(known.get("corporate_id").getAsInt()).get("name"));
            m.add("maxUsageCount", known.get("max_usage_count"));
            m.addProperty("consultationsUsageCount", 0);
            m.add("exceededFairUsagePrice", known.get("exceeded_fair_usage_price"));
            m.addProperty("isDefault", false);
            m.addProperty("newCard", false);
            m.addProperty("newCardPrice", 0.0);
            call.patient().list("memberships").add(m);
            return call.ok(m, "Your membership code is added");
        }
        return call.status(404, "This membership code is not valid");
    }

    private MockResponse subscribe(Call call) {
        JsonObject plan = null;
        for (JsonObject p : objects(data.getAsJsonArray("subscription_plans"))) {
            if (p.get("id").getAsInt() == call.pathId("id")) plan = p;
        }
        if (plan == null) return call.status(404, "This plan is not available");
        JsonObject subscription = call.json().getAsJsonObject("subscription");
        String card = subscription.has("stripe_card_id") ? subscription.get("stripe_card_id").getAsString()
                : subscription.get("stripe_token").getAsString();
        if (subscription.has("stripe_card_id") && card(call.patient(), card) == null) return call.status(404, "Please choose a payment card");
        if (!backend.payments().charge(card, plan.get("price").getAsDouble(), "subscription")) {
            return call.status(714, "Your card payment was declined");
        }
        JsonObject kept = new JsonObject();
        kept.add("id", plan.get("id"));
        kept.addProperty("status", "active");
        kept.add("max_usage_count", plan.get("max_usage_count"));
        kept.addProperty("usage_count", 0);
        kept.add("auto_renew", subscription.get("auto_renew"));
        call.patient().common.add("subscription", kept);
        return call.ok(kept, "You are subscribed");
    }

    // ---- helpers ------------------------------------------------------------------------------

    private JsonObject own(Call call) {
        for (JsonObject a : objects(call.patient().list("appointments"))) {
            if (a.get("id").getAsString().equals(call.path("id"))) return a;
        }
        return null;
    }

    private boolean upcoming(JsonObject a) {
        return !cancelled(a) && end(a).isAfter(Instant.now());
    }

    private static boolean cancelled(JsonObject a) {
        return a.get("status").getAsString().equals("cancelled");
    }

    private static Instant start(JsonObject a) {
        return instant(a.get("start_time").getAsString());
    }

    private static Instant end(JsonObject a) {
        return instant(a.get("end_time").getAsString());
    }

    private JsonObject clinician(String id) {
        for (JsonObject c : objects(data.getAsJsonArray("clinicians"))) {
            if (c.get("id").getAsString().equals(id)) return c;
        }
        return null;
    }

    private JsonObject corporate(int id) {
        for (JsonObject c : objects(data.getAsJsonArray("corporates"))) {
            if (c.get("id").getAsInt() == id) return c;
        }
        throw new IllegalArgumentException("no corporate organisation " + id);
    }

    private static JsonObject membership(Patient patient, String code) {
        for (JsonObject m : objects(patient.list("memberships"))) {
            if (m.get("membershipCode").getAsString().equalsIgnoreCase(code.trim())) return m;
        }
        return null;
    }

    /** The patient's saved card with this id (the cards are kept in list("cards")), or null. */
    private static JsonObject card(Patient patient, String id) {
        for (JsonObject c : objects(patient.list("cards"))) {
            if (c.get("id").getAsString().equals(id)) return c;
        }
        return null;
    }

    /** The app's session type names: online_appointment, phone_call_appointment, offline_appointment. */
    private static String sessionType(String appType) {
        if (appType == null || appType.isEmpty()) return null;
        return switch (appType) {
            case "online_appointment" -> "video";
            case "phone_call_appointment" -> "phone_call";
            case "offline_appointment" -> "face_to_face";
            default -> appType;
        };
    }

    private static boolean offers(JsonObject clinician, String type) {
        return list(clinician.get("session_types")).contains(type);
    }

    private static Instant instant(String text) {
        return OffsetDateTime.parse(text, SENT).toInstant();
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return round(2 * 3958.8 * Math.asin(Math.sqrt(h)));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    /** A comma-separated list (or a JSON array) as lower-case items. */
    private static List<String> list(Object items) {
        List<String> list = new ArrayList<>();
        if (items instanceof JsonArray array) {
            for (JsonElement e : array) list.add(lower(e.getAsString()));
        } else if (items instanceof String text && !text.isBlank()) {
            Arrays.stream(text.split(",")).map(BookingApi::lower).filter(s -> !s.isEmpty()).forEach(list::add);
        }
        return list;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement e : array) objects.add(e.getAsJsonObject());
        return objects;
    }
}
