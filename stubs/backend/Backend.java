// Stand-in for the app's backend (its REST API, blog feed, postcode look-up and ActionCable socket),
// which can't be had here: one server on this machine, on OkHttp's MockWebServer, that serves the
// endpoints the app calls from its data file (stubs/backend/data.json) and from what patients do,
// kept in memory for the server's life. It is compiled for the tests and the start only.
// The people and services outside the app are played by the server: what it would send by SMS or
// e-mail is printed and kept in its outbox (GET /stand-in/outbox), the clinician acts through
// /stand-in/... calls, and the card payment provider answers unpaid unless a test hands it another.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class Backend extends Dispatcher {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static Backend instance;

    /** Starts the server once per JVM at the address of patient.api.url (this machine) and returns it. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (IOException e) {
                throw new IllegalStateException("the stand-in backend did not start", e);
            }
        }
        return instance;
    }

    /** A handler of one endpoint: it reads the call and answers it (null leaves it to the next endpoint of the path). */
    interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    private record Route(String method, Pattern path, List<String> names, boolean signedIn, Handler handler) {
    }

    final String baseUrl;
    final JsonObject data;
    final List<Patient> patients = new CopyOnWriteArrayList<>();
    final Map<String, Patient> tokens = new ConcurrentHashMap<>();
    final Cable cable = new Cable(this);
    private final List<Route> routes = new ArrayList<>();
    private final List<JsonObject> outbox = new CopyOnWriteArrayList<>();
    private final Map<String, Upload> files = new ConcurrentHashMap<>();
    private volatile Payments payments = Payments.DECLINING;
    private int lastId = 1000;

    private Backend() throws IOException {
        URI api = URI.create(System.getProperty("patient.api.url", "http://127.0.0.1:8089"));
        baseUrl = api.getScheme() + "://" + api.getHost() + ":" + api.getPort();
        data = JsonParser.parseString(Files.readString(
                Path.of(System.getProperty("backend.data", "stubs/backend/data.json")))).getAsJsonObject();
        for (JsonElement account : data.getAsJsonArray("patients")) {
            patients.add(new Patient(this, nextId(), account.getAsJsonObject().deepCopy()));
        }
        on("GET", "/stand-in/outbox", false, this::outbox);
        on("GET", "/files/{id}/{name}", false, this::file);
        on("GET", "/cable", false, call -> cable.upgrade());
        AuthApi.register(this);
        BookingApi.register(this);
        CallApi.register(this);
        RecordsApi.register(this);
        ProfileApi.register(this);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(this);
        server.start(InetAddress.getByName(api.getHost()), api.getPort());
        System.out.println("[stand-in backend] serving on " + baseUrl);
    }

    /** Hands the server the card payment provider; the default declines every charge. */
    public void setPayments(Payments payments) {
        this.payments = payments;
    }

    Payments payments() {
        return payments;
    }

    synchronized int nextId() {
        return ++lastId;
    }

    /** A time as the app's server dates are written (UTC, yyyy-MM-dd'T'HH:mm:ss.SSS'Z'). */
    static String time(java.time.Instant instant) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .withZone(java.time.ZoneOffset.UTC).format(instant);
    }

    static String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(ThreadLocalRandom.current().nextInt(10));
        return code.toString();
    }

    /** Registers an endpoint; {name} parts of the path are read with call.path(name). */
    void on(String method, String path, boolean signedIn, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        // a path without {parts} goes first, so /api/x/search is not taken for /api/x/{id}
        routes.add(names.isEmpty() ? 0 : routes.size(), new Route(method, Pattern.compile(regex.toString()), names, signedIn, handler));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl() == null ? "/" : request.getRequestUrl().encodedPath();
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!route.method.equals(request.getMethod()) || !m.matches()) continue;
            Call call = new Call(this, request);
            for (int i = 0; i < route.names.size(); i++) call.pathParams.put(route.names.get(i), m.group(i + 1));
            if (route.signedIn && call.patient() == null) {
                return call.status(401, "Your session has expired, please sign in again").setResponseCode(401);
            }
            try {
                MockResponse response = route.handler.handle(call);
                if (response != null) return response;
            } catch (Exception e) {
                e.printStackTrace();
                return call.status(500, "Something went wrong: " + e);
            }
        }
        return new MockResponse().setResponseCode(404).setBody("{\"status\":404,\"message\":\"Not found\"}");
    }

    Patient byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    Patient byLogin(String login) {
        for (Patient p : patients) {
            if (p.email().equalsIgnoreCase(login) || Patient.samePhone(p.phone(), login)) return p;
        }
        return null;
    }

    Patient byId(int id) {
        for (Patient p : patients) if (p.id == id) return p;
        return null;
    }

    // ---- what the backend sends by SMS or e-mail --------------------------------------------

    /** Sends (prints and keeps) a message; code is the OTP or token it carries. */
    void send(String kind, String to, String text, String code) {
        JsonObject message = new JsonObject();
        message.addProperty("kind", kind);
        message.addProperty("to", to);
        message.addProperty("text", text);
        message.addProperty("code", code);
        outbox.add(message);
        System.out.println("[stand-in backend] " + kind + " to " + to + ": " + text);
    }

    private MockResponse outbox(Call call) {
        String to = call.query("to");
        JsonArray list = new JsonArray();
        for (JsonObject message : outbox) {
            if (to == null || message.get("to").getAsString().equalsIgnoreCase(to)
                    || Patient.samePhone(message.get("to").getAsString(), to)) list.add(message);
        }
        return Call.raw(list);
    }

    // ---- files the app uploads, served back by URL -------------------------------------------

    record Upload(String name, String type, byte[] bytes) {
    }

    /** Keeps an upload and returns the URL that serves it. */
    String store(Upload upload) {
        String id = String.valueOf(nextId());
        String name = upload.name() == null || upload.name().isBlank() ? "file" : upload.name().replaceAll("[^\\w.-]", "_");
        files.put(id, upload);
        return baseUrl + "/files/" + id + "/" + name;
    }

    private MockResponse file(Call call) {
        Upload upload = files.get(call.path("id"));
        if (upload == null) return new MockResponse().setResponseCode(404);
        return new MockResponse().setHeader("Content-Type", upload.type())
                .setBody(new okio.Buffer().write(upload.bytes()));
    }
}
