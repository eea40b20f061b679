// Part of the stand-in backend (see Backend): the ActionCable socket at the path of
// patient.action.url. It welcomes each connection, confirms a subscription whose identifier carries
// a known auth_token (and rejects the others), and sends channel messages to the patient's
// subscriptions when what they report changes; a channel may also answer at once on subscribe, and
// act on what a subscription performs.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class Cable extends WebSocketListener {
    /** One confirmed subscription: its socket, identifier text, channel, patient and parameters. */
    record Subscription(WebSocket socket, String identifier, String channel, Patient patient, JsonObject params) {
        void send(JsonElement message) {
            JsonObject frame = new JsonObject();
            frame.addProperty("identifier", identifier);
            frame.add("message", message);
            socket.send(frame.toString());
        }
    }

    private final Backend backend;
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Map<String, Consumer<Subscription>> onSubscribe = new ConcurrentHashMap<>();
    private final Map<String, BiConsumer<Subscription, JsonObject>> onPerform = new ConcurrentHashMap<>();

    Cable(Backend backend) {
        this.backend = backend;
        onSubscribe("PatientNotificationCounterChannel", s -> s.send(counts(s.patient())));
    }

    MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(this);
    }

    /** What a channel sends a new subscription at once (its current state). */
    void onSubscribe(String channel, Consumer<Subscription> answer) {
        onSubscribe.put(channel, answer);
    }

    /** What a channel does when a subscription performs one of its actions (the data holds "action"). */
    void onPerform(String channel, BiConsumer<Subscription, JsonObject> action) {
        onPerform.put(channel, action);
    }

    /** Sends the message to the patient's subscriptions of the channel whose parameters match. */
    void send(Patient patient, String channel, Predicate<JsonObject> params, JsonElement message) {
        for (Subscription s : subscriptions) {
            if (s.patient() == patient && s.channel().equals(channel) && params.test(s.params())) s.send(message);
        }
    }

    void send(Patient patient, String channel, JsonElement message) {
        send(patient, channel, p -> true, message);
    }

    /** The badge counts: unread notifications (bell) and unread chat messages (inbox). */
    JsonObject counts(Patient patient) {
        int notifications = 0;
        for (JsonElement n : patient.list("notifications")) {
            if (!n.getAsJsonObject().get("is_read").getAsBoolean()) notifications++;
        }
        int messages = 0;
        for (JsonElement c : patient.list("channels")) {
            JsonElement unread = c.getAsJsonObject().get("unread_count");
            if (unread != null && !unread.isJsonNull()) messages += unread.getAsInt();
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("status", true);
        counts.addProperty("code", 700);
        counts.addProperty("message", "");
        counts.addProperty("count", notifications);
        counts.addProperty("unread_count", messages);
        return counts;
    }

    /** Sends the patient's badge counts again, after they changed. */
    void countsChanged(Patient patient) {
        send(patient, "PatientNotificationCounterChannel", counts(patient));
    }

    @Override
    public void onOpen(WebSocket socket, Response response) {
        socket.send("{\"type\":\"welcome\"}");
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        JsonObject command = JsonParser.parseString(text).getAsJsonObject();
        String identifier = command.get("identifier").getAsString();
        JsonObject params = JsonParser.parseString(identifier).getAsJsonObject();
        String channel = params.get("channel").getAsString();
        switch (command.get("command").getAsString()) {
            case "subscribe" -> {
                JsonElement token = params.get("auth_token");
                Patient patient = token == null || token.isJsonNull() ? null : backend.byToken(token.getAsString());
                JsonObject reply = new JsonObject();
                reply.addProperty("identifier", identifier);
                if (patient == null) {
                    reply.addProperty("type", "reject_subscription");
                    socket.send(reply.toString());
                    return;
                }
                Subscription subscription = new Subscription(socket, identifier, channel, patient, params);
                subscriptions.add(subscription);
                reply.addProperty("type", "confirm_subscription");
                socket.send(reply.toString());
                Consumer<Subscription> answer = onSubscribe.get(channel);
                if (answer != null) answer.accept(subscription);
            }
            case "unsubscribe" -> subscriptions.removeIf(s -> s.socket() == socket && s.identifier().equals(identifier));
            default -> {
                // "message": the subscription performs an action of its channel
                BiConsumer<Subscription, JsonObject> action = onPerform.get(channel);
                for (Subscription s : subscriptions) {
                    if (action != null && s.socket() == socket && s.identifier().equals(identifier)) {
                        action.accept(s, JsonParser.parseString(command.get("data").getAsString()).getAsJsonObject());
                    }
                }
            }
        }
    }

    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
        socket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket socket, int code, String reason) {
        subscriptions.removeIf(s -> s.socket() == socket);
    }

    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) {
        subscriptions.removeIf(s -> s.socket() == socket);
    }
}
