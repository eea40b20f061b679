// Part of the stand-in backend (see Backend): accounts and sessions. Sign-up, sign-in (419 when the
// password has expired), phone verification by OTP, forgotten and changed passwords, sign-out, the
// patient's profile, and the postcode look-up the sign-up form uses. OTPs and reset links go to the
// outbox as the SMS and e-mails the real backend would send.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

final class AuthApi {
    private final Backend backend;
    /** The OTP last sent to each phone (by its last ten digits). */
    private final Map<String, String> otps = new ConcurrentHashMap<>();

    private AuthApi(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        AuthApi api = new AuthApi(backend);
        backend.on("POST", "/api/priory/users/sign_in", false, api::signIn);
        backend.on("POST", "/api/priory/users/sign_up", false, api::signUp);
        backend.on("DELETE", "/api/priory/users/sign_out", false, api::signOut);
        backend.on("POST", "/api/priory/users/verify_otp/send_otp", false, api::sendOtp);
        backend.on("POST", "/api/priory/users/verify_otp", true, api::verifyOtp);
        backend.on("POST", "/api/priory/users/verify_otp/otp_verification", false, api::verifyOtpForReset);
        backend.on("POST", "/api/priory/users/forgot_password", false, api::forgotPassword);
        backend.on("POST", "/api/priory/users/reset_password", false, api::resetPassword);
        backend.on("POST", "/api/priory/users/password/change", true, api::changePassword);
        backend.on("GET", "/api/priory/patients/{id}", true, api::profile);
        backend.on("GET", "/v1/postcodes/{postcode}", false, api::postcode);
    }

    private static JsonObject user(JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("user", user);
        return data;
    }

    private static String last10(String phone) {
        String digits = phone.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private void sendOtpTo(String phone) {
        String otp = Backend.code(6);
        otps.put(last10(phone), otp);
        backend.send("sms", phone, "Your verification code is " + otp, otp);
    }

    private boolean otpMatches(String phone, String otp) {
        return otp != null && otp.equals(otps.get(last10(phone)));
    }

    private MockResponse signIn(Call call) {
        JsonObject credentials = call.json().getAsJsonObject("user");
        Patient patient = backend.byLogin(credentials.get("email").getAsString());
        if (patient == null || !patient.password.equals(credentials.get("password").getAsString())) {
            return call.status(404, "The email, phone number or password is not correct");
        }
        if (patient.passwordExpired) {
            return call.reply(419, "Your password has expired, please set a new one", user(patient.user(patient.newToken())));
        }
        return call.ok(user(patient.user(patient.newToken())), "Signed in");
    }

    private MockResponse signUp(Call call) {
        Map<String, String> form = call.form();
        String email = form.getOrDefault("user[email]", "");
        String phone = form.getOrDefault("user[phone]", "");
        if (backend.byLogin(email) != null || backend.byLogin(phone) != null) {
            return call.status(805, "An account with this email or phone number already exists");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("email", email);
        fields.addProperty("password", form.getOrDefault("user[password]", ""));
        fields.addProperty("first_name", form.getOrDefault("user[first_name]", ""));
        fields.addProperty("last_name", form.getOrDefault("user[last_name]", ""));
        fields.addProperty("phone", phone);
        fields.addProperty("gender", form.getOrDefault("user[gender]", ""));
        fields.addProperty("date_of_birth", form.getOrDefault("profile[date_of_birth]", ""));
        fields.addProperty("status", "unverified");
        String corporate = form.get("device_detail[corporate_organization_id]");
        if (corporate != null && corporate.matches("\\d+")) fields.addProperty("corporate_id", Integer.parseInt(corporate));
        Patient patient = new Patient(backend, backend.nextId(), fields);
        JsonObject address = new JsonObject();
        address.addProperty("id", backend.nextId());
        address.addProperty("name", "Home");
        address.addProperty("label", "Home");
        address.addProperty("phone", phone);
        for (String part : new String[]{"line1", "line2", "line3", "town", "pincode"}) {
            address.addProperty(part, form.getOrDefault("address[" + part + "]", ""));
        }
        address.addProperty("is_primary", true);
        address.addProperty("is_default", true);
        patient.list("addresses").add(address);
        backend.patients.add(patient);
        sendOtpTo(phone);
        return call.ok(user(patient.user(patient.newToken())), "Your account is created, enter the code sent to your phone");
    }

    private MockResponse signOut(Call call) {
        String token = call.header("auth_token");
        if (token != null) backend.tokens.remove(token);
        return call.ok(new JsonObject(), "Signed out");
    }

    private MockResponse sendOtp(Call call) {
        String phone = call.json().get("phone").getAsString();
        if (last10(phone).length() < 10) return call.status(422, "The phone number is not valid");
        sendOtpTo(phone);
        return call.ok(new JsonObject(), "A verification code has been sent to " + phone);
    }

    /** Verifies the signed-in patient's phone (a new one too, as the change-number screens send it). */
    private MockResponse verifyOtp(Call call) {
        JsonObject body = call.json();
        String phone = body.get("phone").getAsString();
        if (!otpMatches(phone, body.get("otp").getAsString())) {
            return call.status(803, "The code is not correct");
        }
        otps.remove(last10(phone));
        Patient patient = call.patient();
        if (!Patient.samePhone(patient.phone(), phone)) {
            patient.profile.addProperty("phone", phone.startsWith("+") ? phone : "+" + phone);
        }
        patient.profile.addProperty("phone_verified", true);
        return call.ok(user(patient.user(call.header("auth_token"))), "Your phone number is verified");
    }

    private MockResponse verifyOtpForReset(Call call) {
        JsonObject body = call.json();
        String phone = body.get("phone").getAsString();
        Patient patient = backend.byLogin(phone);
        if (patient == null || !otpMatches(phone, body.get("otp").getAsString())) {
            return call.status(803, "The code is not correct");
        }
        otps.remove(last10(phone));
        patient.resetToken = Backend.code(20);
        JsonObject data = new JsonObject();
        data.addProperty("reset_password_token", patient.resetToken);
        return call.ok(data, "Code verified, set your new password");
    }

    private MockResponse forgotPassword(Call call) {
        String login = call.json().get("email").getAsString();
        Patient patient = backend.byLogin(login);
        if (patient == null) return call.status(404, "No account has this email or phone number");
        if (!login.contains("@")) {
            sendOtpTo(patient.phone());
            return call.ok(new JsonObject(), "A verification code has been sent to your phone");
        }
        patient.resetToken = Backend.code(20);
        // the app's deep link for a reset (parent_tag password, child_tag reset), on the link host the app's
        // splash takes (its manifest's VIEW filter)
        String params = java.net.URLEncoder.encode("{\"reset_password_token\":\"" + patient.resetToken + "\"}",
                java.nio.charset.StandardCharsets.UTF_8);
        backend.send("email", patient.email(), "Reset your password: https://dalredex.app.link"
                + "/link?parent_tag=password&child_tag=reset&params=" + params, patient.resetToken);
        return call.ok(new JsonObject(), "A link to reset your password has been sent to your email");
    }

    private MockResponse resetPassword(Call call) {
        JsonObject body = call.json();
        String token = body.get("reset_password_token").getAsString();
        for (Patient patient : backend.patients) {
            if (token.equals(patient.resetToken)) {
                patient.password = body.get("password").getAsString();
                patient.passwordExpired = false;
                patient.resetToken = null;
                JsonObject data = new JsonObject();
                data.addProperty("email", patient.email());
                return call.ok(data, "Your password has been reset, sign in with it");
            }
        }
        return call.status(804, "The reset link is not valid or has been used");
    }

    private MockResponse changePassword(Call call) {
        JsonObject body = call.json();
        Patient patient = call.patient();
        if (!patient.password.equals(body.get("existing_password").getAsString())) {
            return call.status(808, "The current password is not correct");
        }
        patient.password = body.get("password").getAsString();
        patient.passwordExpired = false;
        return call.ok(new JsonObject(), "Your password has been changed");
    }

    private MockResponse profile(Call call) {
        Patient patient = call.patient();
        if (patient.id != call.pathId("id")) return call.status(404, "No such patient");
        JsonObject data = new JsonObject();
        data.add("patient", patient.userProfile());
        return call.ok(data);
    }

    private MockResponse postcode(Call call) {
        String postcode = call.path("postcode").replaceAll("(%20|\\s)", "").toUpperCase();
        JsonElement addresses = backend.data.getAsJsonObject("postcodes").get(postcode);
        JsonObject reply = new JsonObject();
        if (addresses == null) {
            reply.addProperty("code", 4040);
            reply.addProperty("message", "Postcode not found");
            return Call.raw(reply).setResponseCode(404);
        }
        reply.add("result", addresses.deepCopy().getAsJsonArray());
        reply.addProperty("code", 2000);
        reply.addProperty("message", "Success");
        return Call.raw(reply);
    }
}
