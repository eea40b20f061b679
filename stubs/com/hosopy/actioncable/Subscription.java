// Stand-in for the ActionCable client library (not served): one channel subscription and the
// callbacks the app registers on it. An interface, because the app's ChatSubscription extends it.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public interface Subscription {
    Subscription onConnected(ConnectedCallback callback);

    Subscription onRejected(RejectedCallback callback);

    Subscription onReceived(ReceivedCallback callback);

    Subscription onDisconnected(DisconnectedCallback callback);

    Subscription onFailed(FailedCallback callback);

    /** Calls the channel's action with the given data (the "message" command). */
    void perform(String action, JsonObject data);

    interface ConnectedCallback {
        void call();
    }

    interface RejectedCallback {
        void call();
    }

    interface ReceivedCallback {
        void call(JsonElement data);
    }

    interface DisconnectedCallback {
        void call();
    }

    interface FailedCallback {
        void call(ActionCableException e);
    }
}
