// Stand-in for the ActionCable client library (not served): a channel name and its parameters,
// which together make the subscription identifier.
package com.hosopy.actioncable;

import com.google.gson.JsonObject;

public class Channel {
    private final JsonObject identifier = new JsonObject();

    public Channel(String channelName) {
        identifier.addProperty("channel", channelName);
    }

    public void addParam(String key, String value) {
        identifier.addProperty(key, value);
    }

    public void addParam(String key, Number value) {
        identifier.addProperty(key, value);
    }

    /** The identifier as ActionCable sends it: the JSON text of the channel and its parameters. */
    String toIdentifier() {
        return identifier.toString();
    }
}
