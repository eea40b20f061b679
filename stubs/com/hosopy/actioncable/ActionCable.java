// Stand-in for the ActionCable client library (actioncable-client-java, not served): a working
// replacement that speaks the ActionCable protocol over OkHttp's WebSocket to the URI it is given.
package com.hosopy.actioncable;

import java.net.URI;

public final class ActionCable {
    private ActionCable() {
    }

    /** Makes a consumer for the cable at the URI; nothing is opened until connect(). */
    public static Consumer createConsumer(URI uri) {
        return new Consumer(uri);
    }
}
