// Part of the stand-in backend (see Backend): the profile, addresses, GP, pharmacy, cards, settings, FAQ and order feedback.
// The profile's progress, details, picture and identity documents live in the patient's profile
// (documents under "documents", the GP under "gp_service", the pharmacy under "organization");
// addresses, cards and order feedback in its lists "addresses", "cards" and "order_feedback". GP
// surgeries, pharmacies and the FAQ come from the data file ("surgeries", "pharmacies", "faq").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

final class ProfileApi {
    private static final String[] NOTIFY_BY = {"is_notify_by_sms", "is_notify_by_email", "is_notify_by_phone",
            "is_notify_by_push_notification", "is_notify_by_medication_reminder", "is_notify_by_postbox",
            "is_notify_by_third_party"};
    private static final String[] TIMES = {"morning_time", "noon_time", "evening_time", "night_time"};
    /** The corporate organisations a card can be kept for, by id, as the cards list names them. */
    private static final Map<String, String> CORPORATES = Map.of("64", "Priory Group", "65", "Care First", "66", "AllDayDr Common Corporate");

    private final Backend backend;
    /** Each patient's notification channels and medication-reminder times, once read or set. */
    private final Map<Patient, JsonObject> notificationSettings = new ConcurrentHashMap<>();
    private final Map<Patient, JsonObject> timeSettings = new ConcurrentHashMap<>();

    private ProfileApi(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        ProfileApi api = new ProfileApi(backend);
        backend.on("GET", "/api/priory/patients/track_profile_progress", true, api::progress);
        backend.on("PATCH", "/api/priory/patients/{id}", true, api::updateProfile);
        backend.on("PATCH", "/api/patients/{id}", true, api::updateMyDetail);
        backend.on("PATCH", "/api/users/{id}", true, api::uploadPicture);
        backend.on("GET", "/api/documents", true, api::documents);
        backend.on("POST", "/api/documents", true, api::uploadVerificationDocument);
        backend.on("DELETE", "/api/documents/{id}", true, api::deleteDocument);

        backend.on("GET", "/api/addresses", true, api::addresses);
        backend.on("POST", "/api/addresses", true, api::addAddress);
        backend.on("PATCH", "/api/addresses/{id}", true, api::updateAddress);
        backend.on("DELETE", "/api/addresses/{id}", true, api::deleteAddress);
        backend.on("GET", "/api/addresses/user_primary_address", true, api::primaryAddress);

        backend.on("GET", "/api/priory/user_surgeries", true, api::userSurgery);
        backend.on("GET", "/api/priory/surgeries/search", false, api::searchSurgeries);
        backend.on("POST", "/api/priory/user_surgeries", true, api::chooseSurgery);

        backend.on("GET", "/api/priory/patients/fetch_preferred_organization", true, api::preferredPharmacy);
        backend.on("GET", "/api/organizations", true, api::searchPharmacies);
        backend.on("PATCH", "/api/priory/patients/update_preferred_organization", true, api::choosePharmacy);

        backend.on("POST", "/api/cards", true, api::saveCard);
        backend.on("GET", "/api/cards", true, api::cards);
        backend.on("POST", "/api/cards/{id}/make_card_default", true, api::makeCardDefault);
        backend.on("DELETE", "/api/cards/{id}", true, api::deleteCard);

        backend.on("GET", "/api/priory/users/utils/show_notification_setting", true, api::notificationSetting);
        backend.on("PUT", "/api/users/notification_setting", true, api::setNotificationSetting);
        backend.on("GET", "/api/priory/patients/{id}/show_time_setting", true, api::timeSetting);
        backend.on("POST", "/api/priory/patients/time_setting", true, api::setTimeSetting);

        backend.on("GET", "/api/faq_categories", false, api::faqCategories);
        backend.on("GET", "/api/faq_questions", false, api::faqQuestions);
        backend.on("GET", "/api/faq_questions/search", false, api::searchFaqQuestions);
        backend.on("GET", "/api/faq_questions/{id}", false, api::faqQuestion);

        backend.on("POST", "/api/create_order_feedback", true, api::addFeedback);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean filled(JsonObject object, String key) {
        String value = text(object, key);
        return value != null && !value.isBlank();
    }

    private static JsonObject data(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value == null ? JsonNull.INSTANCE : value);
        return data;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
        }
        return null;
    }

    /** A date of birth as the app's server dates are written, from the form's "dd MMM, yyyy" or an ISO date. */
    private static String serverDate(String date) {
        try {
            return LocalDate.parse(date, DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.ENGLISH)) + "T00:00:00.000Z";
        } catch (DateTimeParseException e) {
            return date.length() >= 10 ? date.substring(0, 10) + "T00:00:00.000Z" : date;
        }
    }

    private boolean emailTakenByAnother(Patient patient, String email) {
        Patient other = email == null ? null : backend.byLogin(email);
        return other != null && other != patient;
    }

    // ---- profile, picture and documents ----------------------------------------------------

    private MockResponse progress(Call call) {
        Patient patient = call.patient();
        JsonObject profile = patient.profile;
        boolean gp = profile.has("gp_service") && profile.get("gp_service").isJsonObject();
        boolean bio = filled(profile, "height_value1") && filled(profile, "weight_value1") && filled(profile, "blood_pressure")
                && filled(profile, "alcohol") && filled(profile, "smoke");
        boolean photoId = documents(patient).size() > 0;
        JsonObject steps = new JsonObject();
        steps.addProperty("my_gp", gp);
        steps.addProperty("my_bio", bio);
        steps.addProperty("photo_id", photoId);
        steps.addProperty("exemption", patient.list("exemptions").size() > 0);
        JsonObject data = data("profile_progress", steps);
        data.addProperty("total_details_count", 3);
        data.addProperty("total_filled_details", (gp ? 1 : 0) + (bio ? 1 : 0) + (photoId ? 1 : 0));
        return call.ok(data);
    }

    private static JsonArray documents(Patient patient) {
        if (!patient.profile.has("documents")) patient.profile.add("documents", new JsonArray());
        return patient.profile.getAsJsonArray("documents");
    }

    private JsonObject keepDocument(Patient patient, Backend.Upload file) {
        JsonObject document = new JsonObject();
        document.addProperty("id", backend.nextId());
        document.addProperty("file_url", backend.store(file));
        documents(patient).add(document);
        return document;
    }

    /** updateUserProfile (JSON) and uploadIdProfileDocument (multipart) share this path. */
    private MockResponse updateProfile(Call call) {
        Patient patient = call.patient();
        if (patient.id != call.pathId("id")) return call.status(404, "No such patient");
        String type = call.header("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Backend.Upload file = call.files().get("document[0][file]");
            if (file == null) return call.status(404, "No document was sent");
            keepDocument(patient, file);
            JsonObject data = data("documents", documents(patient).deepCopy());
            data.addProperty("image", patient.text("image"));
            return call.ok(data, "Your document has been uploaded");
        }
        JsonObject body = call.json();
        JsonObject user = body.has("user") ? body.getAsJsonObject("user") : null;
        if (emailTakenByAnother(patient, text(user, "email"))) return call.status(403, "Another account uses this email");
        JsonElement surgery = null;
        if (body.has("surgery_id")) {
            surgery = byId(backend.data.getAsJsonArray("surgeries"), body.get("surgery_id").getAsString());
            if (surgery == null) return call.status(404, "No such GP surgery");
        }
        if (user != null) {
            for (String key : new String[]{"first_name", "last_name", "email", "gender"}) {
                if (user.has(key)) patient.profile.add(key, user.get(key));
            }
        }
        if (body.has("patient")) {
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("patient").entrySet()) {
                if (entry.getKey().equals("date_of_birth")) {
                    patient.profile.addProperty("date_of_birth", serverDate(entry.getValue().getAsString()));
                } else {
                    patient.profile.add(entry.getKey(), entry.getValue());
                }
            }
        }
        if (surgery != null) patient.profile.add("gp_service", surgery.deepCopy());
        if (body.has("address")) {
            JsonObject given = body.getAsJsonObject("address");
            JsonObject address = primary(patient);
            if (address == null) {
                address = newAddress("Home", patient.phone());
                patient.list("addresses").add(address);
            }
            address.addProperty("line1", text(given, "line1"));
            address.addProperty("line2", text(given, "line2"));
            address.addProperty("town", text(given, "city"));
            address.addProperty("pincode", text(given, "postcode"));
            makeDefault(patient, address);
        }
        return call.ok(data("patient", patient.userProfile()), "Your profile has been updated");
    }

    /** updateMyDetail: a changed phone number is kept unverified until it is verified by OTP. */
    private MockResponse updateMyDetail(Call call) {
        Patient patient = call.patient();
        if (patient.id != call.pathId("id")) return call.status(404, "No such patient");
        Map<String, String> form = call.form();
        String email = form.get("user[email]");
        if (emailTakenByAnother(patient, email)) return call.status(403, "Another account uses this email");
        if (email != null) patient.profile.addProperty("email", email);
        if (form.containsKey("user[gender]")) patient.profile.addProperty("gender", form.get("user[gender]"));
        if (form.containsKey("patient[date_of_birth]")) {
            patient.profile.addProperty("date_of_birth", serverDate(form.get("patient[date_of_birth]")));
        }
        String phone = form.get("user[phone]");
        if (phone != null && !Patient.samePhone(patient.phone(), phone)) {
            patient.profile.addProperty("phone", phone);
            patient.profile.addProperty("phone_verified", false);
        }
        return call.ok(data("user", patient.user(null)), "Your details have been updated");
    }

    private MockResponse uploadPicture(Call call) {
        Patient patient = call.patient();
        Backend.Upload file = call.files().get("user[image]");
        if (patient.id != call.pathId("id") || file == null) {
            return call.reply(404, "No picture was sent", data("user", patient.user(null)));
        }
        patient.profile.addProperty("image", backend.store(file));
        return call.ok(data("user", patient.user(null)), "Your profile picture has been updated");
    }

    private MockResponse documents(Call call) {
        Patient patient = call.patient();
        if (!String.valueOf(patient.id).equals(call.query("owner_id"))) return call.status(404, "No such owner");
        return call.ok(documents(patient).deepCopy());
    }

    private MockResponse uploadVerificationDocument(Call call) {
        Patient patient = call.patient();
        Backend.Upload file = call.files().get("document[file]");
        if (file == null) return call.status(404, "No document was sent");
        return call.ok(keepDocument(patient, file), "Your document has been uploaded");
    }

    private MockResponse deleteDocument(Call call) {
        JsonArray documents = documents(call.patient());
        JsonObject document = byId(documents, call.path("id"));
        if (document == null) return call.status(404, "No such document");
        documents.remove(document);
        return call.ok(new JsonObject(), "Your document has been deleted");
    }

    // ---- addresses: one default, which is the primary address -------------------------------

    private JsonObject newAddress(String name, String phone) {
        JsonObject address = new JsonObject();
        address.addProperty("id", backend.nextId());
        address.addProperty("name", name);
        address.addProperty("label", name);
        setPhone(address, phone);
        address.addProperty("is_primary", false);
        address.addProperty("is_default", false);
        return address;
    }

    private static void setPhone(JsonObject address, String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        String number = digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
        address.addProperty("phone", phone);
        address.addProperty("country_code", "+" + digits.substring(0, digits.length() - number.length()));
        address.addProperty("phone_number", number);
    }

    private static JsonObject primary(Patient patient) {
        for (JsonElement address : patient.list("addresses")) {
            if (address.getAsJsonObject().get("is_primary").getAsBoolean()) return address.getAsJsonObject();
        }
        return null;
    }

    /** Makes the address the only default (and primary) one; null keeps the default or gives the first. */
    private static void makeDefault(Patient patient, JsonObject chosen) {
        JsonArray addresses = patient.list("addresses");
        if (chosen == null) chosen = primary(patient);
        if (chosen == null && addresses.size() > 0) chosen = addresses.get(0).getAsJsonObject();
        for (JsonElement address : addresses) {
            boolean isDefault = address == chosen;
            address.getAsJsonObject().addProperty("is_default", isDefault);
            address.getAsJsonObject().addProperty("is_primary", isDefault);
        }
    }

    private static MockResponse fill(Call call, JsonObject address, JsonObject given) {
        if (!filled(given, "line1") || !filled(given, "town") || !filled(given, "pincode")) {
            return call.status(403, "An address needs its first line, town and postcode");
        }
        for (String key : new String[]{"line1", "line2", "line3", "town", "pincode"}) address.addProperty(key, text(given, key));
        if (filled(given, "name")) {
            address.addProperty("name", text(given, "name"));
            address.addProperty("label", text(given, "name"));
        }
        if (given.has("phone")) setPhone(address, text(given, "phone"));
        return null;
    }

    private MockResponse addresses(Call call) {
        return call.ok(call.patient().list("addresses").deepCopy());
    }

    private MockResponse addAddress(Call call) {
        Patient patient = call.patient();
        JsonObject given = call.json().getAsJsonObject("address");
        JsonObject address = newAddress("", "");
        MockResponse refused = fill(call, address, given);
        if (refused != null) return refused;
        patient.list("addresses").add(address);
        boolean isDefault = given.has("is_default") && given.get("is_default").getAsBoolean();
        makeDefault(patient, isDefault ? address : null);
        return call.ok(data("address", address.deepCopy()), "Your address has been added");
    }

    private MockResponse updateAddress(Call call) {
        Patient patient = call.patient();
        JsonObject address = byId(patient.list("addresses"), call.path("id"));
        if (address == null) return call.status(404, "No such address");
        JsonObject given = call.json().getAsJsonObject("address");
        MockResponse refused = fill(call, address, given);
        if (refused != null) return refused;
        boolean isDefault = given.has("is_default") && given.get("is_default").getAsBoolean();
        if (isDefault) makeDefault(patient, address);
        return call.ok(data("address", address.deepCopy()), "Your address has been updated");
    }

    private MockResponse deleteAddress(Call call) {
        Patient patient = call.patient();
        JsonObject address = byId(patient.list("addresses"), call.path("id"));
        if (address == null) return call.status(404, "No such address");
        patient.list("addresses").remove(address);
        makeDefault(patient, null);
        return call.ok(new JsonObject(), "Your address has been deleted");
    }

    /** The primary address, or [] when the patient has none. */
    private MockResponse primaryAddress(Call call) {
        JsonObject address = primary(call.patient());
        return call.ok(address == null ? new JsonArray() : address.deepCopy());
    }

    // ---- GP surgery -----------------------------------------------------------------------------

    private MockResponse userSurgery(Call call) {
        JsonElement surgery = call.patient().profile.get("gp_service");
        return call.ok(data("surgery", surgery == null ? null : surgery.deepCopy()));
    }

    /** Surgeries whose name has the search text, or whose postcode starts with it, paged. */
    private MockResponse searchSurgeries(Call call) {
        String search = call.query("search") == null ? "" : call.query("search").trim().toLowerCase(Locale.ROOT);
        String code = search.replace(" ", "");
        JsonArray found = new JsonArray();
        for (JsonElement item : backend.data.getAsJsonArray("surgeries")) {
            JsonObject surgery = item.getAsJsonObject();
            if (text(surgery, "practice_name").toLowerCase(Locale.ROOT).contains(search)
                    || text(surgery, "post_code").replace(" ", "").toLowerCase(Locale.ROOT).startsWith(code)) found.add(surgery);
        }
        return call.page(found);
    }

    private MockResponse chooseSurgery(Call call) {
        JsonObject given = call.json().getAsJsonObject("user_surgery");
        JsonObject surgery = byId(backend.data.getAsJsonArray("surgeries"), given.get("surgery_id").getAsString());
        if (surgery == null) return call.status(404, "No such GP surgery");
        call.patient().profile.add("gp_service", surgery.deepCopy());
        return call.ok(data("surgery", surgery.deepCopy()), "Your GP surgery has been saved");
    }

    // ---- preferred pharmacy ------------------------------------------------------------------

    private MockResponse preferredPharmacy(Call call) {
        JsonElement pharmacy = call.patient().profile.get("organization");
        return call.ok(data("organization", pharmacy == null ? null : pharmacy.deepCopy()));
    }

    /**
     * Pharmacies whose name or town has the search text, or whose postcode starts with it, paged;
     * the near-by form lists them nearest first from the patient's primary address.
     */
    private MockResponse searchPharmacies(Call call) {
        String search = call.query("search") == null ? "" : call.query("search").trim().toLowerCase(Locale.ROOT);
        String code = search.replace(" ", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : backend.data.getAsJsonArray("pharmacies")) {
            JsonObject pharmacy = item.getAsJsonObject();
            if (text(pharmacy, "name").toLowerCase(Locale.ROOT).contains(search)
                    || text(pharmacy, "town").toLowerCase(Locale.ROOT).contains(search)
                    || text(pharmacy, "pincode").replace(" ", "").toLowerCase(Locale.ROOT).startsWith(code)) found.add(pharmacy);
        }
        double[] from = "true".equals(call.query("is_near_by_address_needed")) ? location(call.patient()) : null;
        if (from != null) {
            found.sort(Comparator.comparingDouble(p -> Math.hypot(
                    Double.parseDouble(text(p, "latitude")) - from[0],
                    (Double.parseDouble(text(p, "longitude")) - from[1]) * Math.cos(Math.toRadians(from[0])))));
        }
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return call.page(list);
    }

    /** The coordinates of the patient's primary address by its postcode (the data file's postcodes), or null. */
    private double[] location(Patient patient) {
        JsonObject address = primary(patient);
        String postcode = address == null || text(address, "pincode") == null ? ""
                : text(address, "pincode").replace(" ", "").toUpperCase(Locale.ROOT);
        JsonElement known = backend.data.getAsJsonObject("postcodes").get(postcode);
        if (known == null) return null;
        JsonObject first = known.getAsJsonArray().get(0).getAsJsonObject();
        return new double[]{first.get("latitude").getAsDouble(), first.get("longitude").getAsDouble()};
    }

    private MockResponse choosePharmacy(Call call) {
        JsonObject pharmacy = byId(backend.data.getAsJsonArray("pharmacies"), call.json().get("organization_id").getAsString());
        if (pharmacy == null) return call.status(404, "No such pharmacy");
        call.patient().profile.add("organization", pharmacy.deepCopy());
        return call.ok(data("organization", pharmacy.deepCopy()), "Your preferred pharmacy has been saved");
    }

    // ---- payment cards: kept with their last four digits; saving one charges nothing -------------

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String cardType(String digits) {
        if (digits.startsWith("4")) return "Visa";
        if (digits.matches("5[1-5].*|2[2-7].*")) return "MasterCard";
        if (digits.matches("3[47].*")) return "American Express";
        return "Card";
    }

    private MockResponse saveCard(Call call) {
        Patient patient = call.patient();
        Map<String, String> form = call.form();
        String digits = form.getOrDefault("card[cardNumber]", "").replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{13,19}") || !luhn(digits)) return call.status(900, "The card number is not valid");
        String expiry = form.getOrDefault("card[expiryDate]", "");
        YearMonth expires;
        try {
            expires = YearMonth.of(2000 + Integer.parseInt(expiry.substring(expiry.length() - 2)),
                    Integer.parseInt(expiry.substring(0, expiry.length() - 2)));
        } catch (RuntimeException e) {
            return call.status(900, "The expiry date is not valid");
        }
        if (expires.isBefore(YearMonth.now(ZoneOffset.UTC))) return call.status(903, "The card has expired");
        JsonArray cards = patient.list("cards");
        JsonObject card = new JsonObject();
        String id = String.valueOf(backend.nextId());
        card.addProperty("id", id);
        card.addProperty("card_id", id);
        card.addProperty("card_number", "XXXX XXXX XXXX " + digits.substring(digits.length() - 4));
        card.addProperty("card_type", cardType(digits));
        card.addProperty("expiry_date", String.format("%02d%02d", expires.getMonthValue(), expires.getYear() % 100));
        card.addProperty("card_holder_name", form.getOrDefault("card[cardHolderName]", ""));
        card.addProperty("corporate_id", CORPORATES.getOrDefault(form.getOrDefault("card[corporate_id]", ""), ""));
        card.addProperty("is_primary", cards.size() == 0);
        cards.add(card);
        return call.ok(card.deepCopy(), "Your card has been saved");
    }

    private MockResponse cards(Call call) {
        return call.ok(call.patient().list("cards").deepCopy());
    }

    private MockResponse makeCardDefault(Call call) {
        JsonArray cards = call.patient().list("cards");
        JsonObject chosen = byId(cards, call.path("id"));
        if (chosen == null) return call.status(404, "No such card");
        for (JsonElement card : cards) card.getAsJsonObject().addProperty("is_primary", card == chosen);
        return call.ok(cards.deepCopy(), "Your default card has been changed");
    }

    private MockResponse deleteCard(Call call) {
        JsonArray cards = call.patient().list("cards");
        JsonObject card = byId(cards, call.path("id"));
        if (card == null) return call.status(904, "This card has already been deleted");
        cards.remove(card);
        if (card.get("is_primary").getAsBoolean() && cards.size() > 0) {
            cards.get(0).getAsJsonObject().addProperty("is_primary", true);
        }
        return call.ok(new JsonObject(), "Your card has been deleted");
    }

    // ---- settings: notification channels and medication-reminder times -----------------------

    private JsonObject notifications(Patient patient) {
        return notificationSettings.computeIfAbsent(patient, p -> {
            JsonObject settings = new JsonObject();
            for (String key : NOTIFY_BY) {
                settings.addProperty(key, key.endsWith("_sms") || key.endsWith("_email") || key.endsWith("_push_notification"));
            }
            return settings;
        });
    }

    private MockResponse notificationSetting(Call call) {
        return call.ok(notifications(call.patient()).deepCopy());
    }

    private MockResponse setNotificationSetting(Call call) {
        JsonObject body = call.json();
        JsonObject settings = notifications(call.patient());
        for (String key : NOTIFY_BY) {
            if (body.has(key)) settings.addProperty(key, body.get(key).getAsBoolean());
        }
        return call.ok(settings.deepCopy(), "Your notification settings have been saved");
    }

    /** The default reminder times: 08:00, 13:00, 18:00 and 21:00 (UTC) today. */
    private static JsonObject defaultTimes() {
        int[] hours = {8, 13, 18, 21};
        JsonObject times = new JsonObject();
        for (int i = 0; i < TIMES.length; i++) {
            times.addProperty(TIMES[i], Backend.time(LocalDate.now(ZoneOffset.UTC).atTime(hours[i], 0).toInstant(ZoneOffset.UTC)));
        }
        return times;
    }

    private MockResponse timeSetting(Call call) {
        Patient patient = call.patient();
        if (patient.id != call.pathId("id")) return call.status(404, "No such patient");
        return call.ok(timeSettings.computeIfAbsent(patient, p -> defaultTimes()).deepCopy());
    }

    private MockResponse setTimeSetting(Call call) {
        JsonObject body = call.json();
        JsonObject times;
        if (body.has("set_default") && body.get("set_default").getAsBoolean()) {
            times = defaultTimes();
        } else {
            times = new JsonObject();
            for (String key : TIMES) {
                if (!filled(body, key)) return call.status(422, "All four reminder times are needed");
                times.addProperty(key, text(body, key));
            }
        }
        timeSettings.put(call.patient(), times);
        return call.ok(times.deepCopy(), "Your reminder times have been saved");
    }

    // ---- FAQ (no sign-in) ------------------------------------------------------------------------

    private static JsonObject question(JsonObject category, JsonObject question) {
        JsonObject faq = question.deepCopy();
        JsonObject of = new JsonObject();
        of.add("id", category.get("id"));
        of.add("name", category.get("name"));
        faq.add("faq_category", of);
        return faq;
    }

    private MockResponse faqCategories(Call call) {
        JsonArray categories = new JsonArray();
        for (JsonElement item : backend.data.getAsJsonArray("faq")) {
            JsonObject category = item.getAsJsonObject();
            if (category.get("corporate_organization_id").getAsString().equals(call.query("corporate_organization_id"))) {
                JsonObject shown = new JsonObject();
                shown.add("id", category.get("id"));
                shown.add("name", category.get("name"));
                categories.add(shown);
            }
        }
        return call.page(categories);
    }

    private MockResponse faqQuestions(Call call) {
        JsonObject category = byId(backend.data.getAsJsonArray("faq"), String.valueOf(call.query("faq_category_id")));
        if (category == null) return call.status(404, "No such FAQ category");
        JsonArray questions = new JsonArray();
        for (JsonElement question : category.getAsJsonArray("questions")) questions.add(question(category, question.getAsJsonObject()));
        return call.ok(questions);
    }

    private MockResponse faqQuestion(Call call) {
        for (JsonElement category : backend.data.getAsJsonArray("faq")) {
            JsonObject question = byId(category.getAsJsonObject().getAsJsonArray("questions"), call.path("id"));
            if (question != null) return call.ok(data("faq_question", question(category.getAsJsonObject(), question)));
        }
        return call.status(404, "No such question");
    }

    /** Questions whose question or answer has the term, of the corporate organisation when one is given. */
    private MockResponse searchFaqQuestions(Call call) {
        String term = call.query("term") == null ? "" : call.query("term").trim().toLowerCase(Locale.ROOT);
        String corporate = call.query("corporate_id");
        JsonArray found = new JsonArray();
        for (JsonElement item : backend.data.getAsJsonArray("faq")) {
            JsonObject category = item.getAsJsonObject();
            if (corporate != null && !category.get("corporate_organization_id").getAsString().equals(corporate)) continue;
            for (JsonElement question : category.getAsJsonArray("questions")) {
                JsonObject q = question.getAsJsonObject();
                if (text(q, "question").toLowerCase(Locale.ROOT).contains(term)
                        || text(q, "answer").toLowerCase(Locale.ROOT).contains(term)) found.add(question(category, q));
            }
        }
        return call.ok(found);
    }

    // ---- order feedback ----------------------------------------------------------------------------

    private MockResponse addFeedback(Call call) {
        JsonObject feedback = call.json().getAsJsonObject("order_feedback");
        if (feedback == null) return call.status(404, "No feedback was sent");
        JsonObject kept = feedback.deepCopy();
        kept.addProperty("created_at", Backend.time(java.time.Instant.now()));
        call.patient().list("order_feedback").add(kept);
        return call.ok(kept, "Thank you for your feedback on order #" + text(feedback, "order_id"));
    }
}
