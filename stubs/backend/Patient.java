// Part of the stand-in backend (see Backend): one patient account and everything the patient has
// done, kept in memory. `profile` holds the fields of the app's UserProfile (getUserProfile's
// data.patient); the app's User (data.user of sign-in, sign-up and OTP replies) is made from it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Period;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Patient {
    final Backend backend;
    final int id;
    /** The UserProfile fields (first_name, email, phone, gender, date_of_birth, image...). */
    final JsonObject profile;
    /** What the patient has, by kind (cards, addresses, appointments...): read back by later calls. */
    private final Map<String, JsonArray> lists = new ConcurrentHashMap<>();
    /** Values the envelope's "common" part carries for this patient besides its status. */
    final JsonObject common = new JsonObject();
    String password;
    boolean passwordExpired;
    /** The last OTP sent to the patient's phone, and the phone it was sent to. */
    String otp;
    String otpPhone;
    String resetToken;

    /** Makes an account from its data-file or sign-up fields; "password" and "password_expired" are kept apart. */
    Patient(Backend backend, int id, JsonObject fields) {
        this.backend = backend;
        this.id = id;
        this.password = fields.remove("password").getAsString();
        JsonElement expired = fields.remove("password_expired");
        this.passwordExpired = expired != null && expired.getAsBoolean();
        this.profile = fields;
        profile.addProperty("id", id);
        if (!profile.has("status")) profile.addProperty("status", "active");
        if (!profile.has("phone_verified")) profile.addProperty("phone_verified", false);
        if (!profile.has("email_verified")) profile.addProperty("email_verified", true);
    }

    String email() {
        return text("email");
    }

    String phone() {
        return text("phone");
    }

    String status() {
        return text("status");
    }

    boolean phoneVerified() {
        return profile.get("phone_verified").getAsBoolean();
    }

    String text(String key) {
        JsonElement value = profile.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    JsonArray list(String kind) {
        return lists.computeIfAbsent(kind, k -> new JsonArray());
    }

    /** A new token that names this patient in later calls. */
    String newToken() {
        String token = "tok-" + id + "-" + Backend.code(12);
        backend.tokens.put(token, this);
        return token;
    }

    /** Ends every session of the patient: its tokens are no longer known. */
    void forgetTokens() {
        backend.tokens.values().removeIf(p -> p == this);
    }

    /** Two phone numbers are the same when their last ten digits are (with or without country code). */
    static boolean samePhone(String a, String b) {
        String x = a == null ? "" : a.replaceAll("\\D", "");
        String y = b == null ? "" : b.replaceAll("\\D", "");
        if (x.length() < 10 || y.length() < 10) return false;
        return x.substring(x.length() - 10).equals(y.substring(y.length() - 10));
    }

    /** The patient's age in years from date_of_birth, or "". */
    String age() {
        try {
            LocalDate born = OffsetDateTime.parse(text("date_of_birth")).toLocalDate();
            return String.valueOf(Period.between(born, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The app's User, with the given token (or none). */
    JsonObject user(String token) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        for (String key : new String[]{"email", "first_name", "last_name", "phone", "gender", "image", "status"}) {
            user.addProperty(key, text(key));
        }
        String digits = phone().replaceAll("\\D", "");
        String number = digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
        user.addProperty("country_code", "+" + digits.substring(0, digits.length() - number.length()));
        user.addProperty("phone_number", number);
        user.addProperty("user_confirmed", true);
        user.addProperty("is_phone_verified", phoneVerified());
        user.addProperty("role", "patient");
        if (token != null) user.addProperty("auth_token", token);
        JsonObject userProfile = new JsonObject();
        userProfile.addProperty("date_of_birth", text("date_of_birth"));
        userProfile.addProperty("age", age());
        userProfile.addProperty("restore_id", "restore-" + id);
        if (profile.has("gp_service") && profile.get("gp_service").isJsonObject()) {
            userProfile.add("gp_service", profile.get("gp_service"));
        }
        user.add("profile", userProfile);
        user.addProperty("is_verify_docs_exist", profile.has("documents") && profile.getAsJsonArray("documents").size() > 0);
        user.addProperty("password_expired", passwordExpired);
        user.addProperty("password_expiry_due", false);
        user.addProperty("days_left_for_current_password", 90);
        user.addProperty("corporate_id", profile.has("corporate_id") ? profile.get("corporate_id").getAsInt() : 0);
        return user;
    }

    /** The app's UserProfile (data.patient of getUserProfile). */
    JsonObject userProfile() {
        JsonObject patient = profile.deepCopy();
        patient.addProperty("age", age());
        JsonObject user = user(null);
        JsonObject phoneDetail = new JsonObject();
        phoneDetail.addProperty("country_code", user.get("country_code").getAsString());
        phoneDetail.addProperty("number", user.get("phone_number").getAsString());
        patient.add("phone_detail", phoneDetail);
        // the primary address and the others, from the patient's list of addresses
        JsonObject addresses = new JsonObject();
        JsonArray secondary = new JsonArray();
        for (JsonElement address : list("addresses")) {
            if (address.getAsJsonObject().get("is_primary").getAsBoolean()) addresses.add("primary", address);
            else secondary.add(address);
        }
        addresses.add("secondary", secondary);
        patient.add("addresses", addresses);
        if (!patient.has("documents")) patient.add("documents", new JsonArray());
        // Priory sessions are for Priory members: the account's own flag, else a membership code of the Priory (64)
        boolean member = false;
        for (JsonElement m : list("memberships")) member |= m.getAsJsonObject().get("corporate_id").getAsInt() == 64;
        if (!patient.has("is_priory_booking_allowed")) patient.addProperty("is_priory_booking_allowed", member);
        return patient;
    }
}
