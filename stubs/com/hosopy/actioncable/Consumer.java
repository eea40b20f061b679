// Stand-in for the ActionCable client library (not served): a working consumer that opens an
// OkHttp WebSocket to its cable URI on connect() and speaks the ActionCable JSON protocol:
// it waits for "welcome", sends "subscribe" for each subscription (and "unsubscribe"/"message"
// commands when asked), answers "confirm_subscription"/"reject_subscription" with the
// connected/rejected callbacks, ignores "ping", closes on "disconnect", and hands each channel
// message to its subscription's received callback. Callbacks run on the socket's thread.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Consumer {
    // An open WebSocket holds one of its dispatcher's calls for its whole life (OkHttp reads the
    // socket inside the call), so the default limit of five calls per host would stall the sixth cable.
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().dispatcher(unlimited()).build();

    private static Dispatcher unlimited() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(Integer.MAX_VALUE);
        dispatcher.setMaxRequestsPerHost(Integer.MAX_VALUE);
        return dispatcher;
    }

    private final URI uri;
    private final Subscriptions subscriptions = new Subscriptions(this);
    private final Set<String> sent = new HashSet<>();
    private WebSocket webSocket;
    private boolean welcomed;

    Consumer(URI uri) {
        this.uri = uri;
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    /** Opens the cable; does nothing while it is already open. */
    public synchronized void connect() {
        if (webSocket != null) return;
        Request request = new Request.Builder().url(uri.toString()).build();
        webSocket = CLIENT.newWebSocket(request, new Listener());
    }

    /**
     * Closes the cable and calls the disconnected callbacks; subscriptions stay and are sent again
     * on the next connect().
     */
    public void disconnect() {
        synchronized (this) {
            if (webSocket == null) return;
            webSocket.close(1000, null);
            reset(webSocket);
        }
        for (CableSubscription subscription : subscriptions.all()) {
            subscription.notifyDisconnected();
        }
    }

    synchronized void subscribeIfWelcomed(CableSubscription subscription) {
        if (!welcomed || !sent.add(subscription.identifier)) return;
        send("subscribe", subscription.identifier, null);
    }

    synchronized void send(String command, String identifier, String data) {
        if (webSocket == null) return;
        JsonObject message = new JsonObject();
        message.addProperty("command", command);
        message.addProperty("identifier", identifier);
        if (data != null) message.addProperty("data", data);
        webSocket.send(message.toString());
        if ("unsubscribe".equals(command)) sent.remove(identifier);
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    private synchronized void reset(WebSocket socket) {
        if (socket != webSocket) return;
        webSocket = null;
        welcomed = false;
        sent.clear();
    }

    private void onWelcome(WebSocket socket) {
        synchronized (this) {
            if (socket != webSocket) return;
            welcomed = true;
        }
        for (CableSubscription subscription : subscriptions.all()) {
            subscribeIfWelcomed(subscription);
        }
    }

    private CableSubscription find(JsonElement identifier) {
        if (identifier == null || identifier.isJsonNull()) return null;
        JsonElement wanted;
        try {
            wanted = JsonParser.parseString(identifier.getAsString());
        } catch (RuntimeException e) {
            return null;
        }
        for (CableSubscription subscription : subscriptions.all()) {
            if (JsonParser.parseString(subscription.identifier).equals(wanted)) return subscription;
        }
        return null;
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            if (!isCurrent(socket)) return;
            JsonObject message;
            try {
                message = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            JsonElement type = message.get("type");
            String kind = type == null || type.isJsonNull() ? null : type.getAsString();
            if ("welcome".equals(kind)) {
                onWelcome(socket);
            } else if ("ping".equals(kind)) {
                // keep-alive only
            } else if ("confirm_subscription".equals(kind)) {
                CableSubscription subscription = find(message.get("identifier"));
                if (subscription != null) subscription.notifyConnected();
            } else if ("reject_subscription".equals(kind)) {
                CableSubscription subscription = find(message.get("identifier"));
                if (subscription != null) subscription.notifyRejected();
            } else if ("disconnect".equals(kind)) {
                socket.close(1000, null);
            } else if (message.has("message")) {
                CableSubscription subscription = find(message.get("identifier"));
                if (subscription != null) subscription.notifyReceived(message.get("message"));
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            boolean current = isCurrent(socket);
            reset(socket);
            if (!current) return;
            for (CableSubscription subscription : subscriptions.all()) {
                subscription.notifyDisconnected();
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            boolean current = isCurrent(socket);
            reset(socket);
            if (!current) return;
            ActionCableException error = new ActionCableException(t);
            for (CableSubscription subscription : subscriptions.all()) {
                subscription.notifyFailed(error);
            }
        }
    }
}
