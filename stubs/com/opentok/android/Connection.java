// Stand-in for the OpenTok Android SDK (com.opentok.android, not served): one client's connection to
// a session, compared by identity.
package com.opentok.android;

import java.util.UUID;

public class Connection {
    private final String connectionId = UUID.randomUUID().toString();

    Connection() {
    }

    public String getConnectionId() {
        return connectionId;
    }
}
