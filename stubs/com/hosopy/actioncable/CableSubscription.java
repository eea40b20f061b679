// Stand-in for the ActionCable client library (not served): the Subscription the consumer hands
// out; it keeps the registered callbacks and runs them on the socket's thread.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Each on* method replaces its one stored callback and returns this. Each notify method reads that
 * volatile field once and skips it when unset. perform adds "action" to a copy, leaving the
 * caller's data unchanged.
 */
class CableSubscription implements Subscription {
    final String identifier;
    private final Consumer consumer;
    private volatile ConnectedCallback connected;
    private volatile RejectedCallback rejected;
    private volatile ReceivedCallback received;
    private volatile DisconnectedCallback disconnected;
    private volatile FailedCallback failed;

    CableSubscription(Consumer consumer, String identifier) {
        this.consumer = consumer;
        this.identifier = identifier;
    }

    @Override
    public Subscription onConnected(ConnectedCallback callback) {
        connected = callback;
        return this;
    }

    @Override
    public Subscription onRejected(RejectedCallback callback) {
        rejected = callback;
        return this;
    }

    @Override
    public Subscription onReceived(ReceivedCallback callback) {
        received = callback;
        return this;
    }

    @Override
    public Subscription onDisconnected(DisconnectedCallback callback) {
        disconnected = callback;
        return this;
    }

    @Override
    public Subscription onFailed(FailedCallback callback) {
        failed = callback;
        return this;
    }

    @Override
    public void perform(String action, JsonObject data) {
        JsonObject payload = data == null ? new JsonObject() : data.deepCopy();
        payload.addProperty("action", action);
        consumer.send("message", identifier, payload.toString());
    }

    void notifyConnected() {
        ConnectedCallback callback = connected;
        if (callback != null) callback.call();
    }

    void notifyRejected() {
        RejectedCallback callback = rejected;
        if (callback != null) callback.call();
    }

    void notifyReceived(JsonElement data) {
        ReceivedCallback callback = received;
        if (callback != null) callback.call(data);
    }

    void notifyDisconnected() {
        DisconnectedCallback callback = disconnected;
        if (callback != null) callback.call();
    }

    void notifyFailed(ActionCableException e) {
        FailedCallback callback = failed;
        if (callback != null) callback.call(e);
    }
}
