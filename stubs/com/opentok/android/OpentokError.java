// Stand-in for the OpenTok Android SDK (com.opentok.android, not served): an error reported to a
// session or publisher listener.
package com.opentok.android;

public class OpentokError {
    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
