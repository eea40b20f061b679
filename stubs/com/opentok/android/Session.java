// Stand-in for the OpenTok Android SDK (com.opentok.android, not served; a hosted video service):
// a plain session that reaches no server. connect, publish, sendSignal and disconnect call the
// listeners the app registered, on the main thread and in the order a real session does
// (connected, stream created, signals echoed to every connection including the sender's own,
// stream destroyed, disconnected). The app is handed a session only once the other party (the
// clinician) has started the call in it, so that party's stream is received once connected. Where the
// system property opentok.url names a signalling server (the stand-in backend's), the session joins
// it at opentok.url/{sessionId}: the signals it sends go there too, and the other party's signals
// come from there as {"type", "data"}.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);
        void onDisconnected(Session session);
        void onStreamReceived(Session session, Stream stream);
        void onStreamDropped(Session session, Stream stream);
        void onError(Session session, OpentokError error);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);
        void onReconnected(Session session);
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(context, apiKey, sessionId);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String apiKey;
    private final String sessionId;
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private ReconnectionListener reconnectionListener;
    private Connection connection;
    private Connection other;
    private WebSocket signalling;
    private PublisherKit publisher;

    protected Session(Context context, String apiKey, String sessionId) {
        this.context = context;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        this.signalListener = listener;
    }

    public void setReconnectionListener(ReconnectionListener listener) {
        this.reconnectionListener = listener;
    }

    /** This client's own connection, or null while not connected. */
    public Connection getConnection() {
        return connection;
    }

    public void connect(final String token) {
        handler.post(() -> {
            if (connection != null) return;
            if (token == null || token.isEmpty() || sessionId == null || sessionId.isEmpty()) {
                if (sessionListener != null) {
                    sessionListener.onError(this, new OpentokError("Invalid session id or token"));
                }
                return;
            }
            connection = new Connection();
            other = new Connection();
            String url = System.getProperty("opentok.url");
            if (url != null) {
                signalling = new OkHttpClient().newWebSocket(new Request.Builder().url(url + "/" + sessionId).build(), new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket socket, String text) {
                        JsonObject signal = JsonParser.parseString(text).getAsJsonObject();
                        handler.post(() -> {
                            if (connection != null && signalListener != null) {
                                signalListener.onSignalReceived(Session.this, signal.get("type").getAsString(), signal.get("data").getAsString(), other);
                            }
                        });
                    }
                });
            }
            if (sessionListener != null) sessionListener.onConnected(this);
            if (sessionListener != null) sessionListener.onStreamReceived(this, new Stream(other));
        });
    }

    public void publish(final PublisherKit publisherKit) {
        handler.post(() -> {
            if (publisherKit == null) return;
            if (connection == null) {
                publisherKit.notifyError(new OpentokError("Session is not connected"));
                return;
            }
            publisher = publisherKit;
            publisherKit.notifyStreamCreated(new Stream(connection));
        });
    }

    public void subscribe(final SubscriberKit subscriberKit) {
        handler.post(() -> {
            if (subscriberKit == null || connection == null) return;
            subscriberKit.notifyVideoDataReceived();
        });
    }

    public void sendSignal(final String type, final String data) {
        handler.post(() -> {
            if (connection == null) return;
            if (signalling != null) {
                JsonObject signal = new JsonObject();
                signal.addProperty("type", type);
                signal.addProperty("data", data);
                signalling.send(signal.toString());
            }
            if (signalListener != null) signalListener.onSignalReceived(this, type, data, connection);
        });
    }

    public void disconnect() {
        handler.post(() -> {
            if (connection == null) return;
            if (publisher != null) {
                publisher.notifyStreamDestroyed();
                publisher = null;
            }
            connection = null;
            if (signalling != null) signalling.close(1000, null);
            signalling = null;
            if (sessionListener != null) sessionListener.onDisconnected(this);
        });
    }
}
