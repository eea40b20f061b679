// Part of the stand-in backend (see Backend): consultations, call summary, appointment details, chat
// and notifications. In-app notifications: the services and clinicians that send them are played by
// POST /stand-in/notifications {"email", "notification_type", "combine_json"}; the app lists them
// (paged) and marks them read, and the bell badge follows.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;

import okhttp3.mockwebserver.MockResponse;

final class CallApi {
    private final Backend backend;

    private CallApi(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        CallApi api = new CallApi(backend);
        backend.on("POST", "/stand-in/notifications", false, api::notify);
        backend.on("GET", "/api/notifications", true, api::notifications);
        backend.on("PATCH", "/api/notifications/{id}", true, api::readNotification);
    }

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
}
