// Part of the stand-in backend (see Backend): one request to it, with what it carries (query, path
// parts, JSON or multipart body, the patient its auth_token names) and the replies it can get: the
// app's envelope {status, success, message, data, common}, always with HTTP 200 but for the logout
// reply, and pages of a list with their X-Pagination header.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

final class Call {
    static final int PAGE_SIZE = 10;

    final Backend backend;
    final RecordedRequest request;
    final Map<String, String> pathParams = new HashMap<>();
    private final String body;
    private Map<String, String> form;
    private Map<String, Backend.Upload> files;

    Call(Backend backend, RecordedRequest request) {
        this.backend = backend;
        this.request = request;
        this.body = request.getBody().clone().readUtf8();
    }

    /** The patient the auth_token header names, or null. */
    Patient patient() {
        return backend.byToken(request.getHeader("auth_token"));
    }

    String path(String name) {
        return pathParams.get(name);
    }

    int pathId(String name) {
        return Integer.parseInt(pathParams.get(name));
    }

    String query(String name) {
        return request.getRequestUrl() == null ? null : request.getRequestUrl().queryParameter(name);
    }

    String header(String name) {
        return request.getHeader(name);
    }

    /** The JSON body (an empty object when there is none). */
    JsonObject json() {
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    /** The text parts of a multipart body, by name. */
    Map<String, String> form() {
        readMultipart();
        return form;
    }

    /** The file parts of a multipart body, by name. */
    Map<String, Backend.Upload> files() {
        readMultipart();
        return files;
    }

    private void readMultipart() {
        if (form != null) return;
        form = new LinkedHashMap<>();
        files = new LinkedHashMap<>();
        String type = request.getHeader("Content-Type");
        if (type == null || !type.startsWith("multipart/")) return;
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        try (MultipartReader reader = new MultipartReader(request.getBody().clone(), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                Headers headers = part.headers();
                String disposition = headers.get("Content-Disposition");
                String name = attribute(disposition, "name");
                String filename = attribute(disposition, "filename");
                byte[] bytes = part.body().readByteArray();
                if (filename == null) {
                    form.put(name, new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
                } else {
                    String contentType = headers.get("Content-Type");
                    files.put(name, new Backend.Upload(filename,
                            contentType == null ? "application/octet-stream" : contentType, bytes));
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("unreadable multipart body", e);
        }
    }

    private static String attribute(String disposition, String key) {
        if (disposition == null) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|;)\\s*" + key + "=\"([^\"]*)\"").matcher(disposition);
        return m.find() ? m.group(1) : null;
    }

    // ---- replies ----------------------------------------------------------------------------

    MockResponse ok(JsonElement data) {
        return reply(200, "", data);
    }

    MockResponse ok(JsonElement data, String message) {
        return reply(200, message, data);
    }

    /** An app status code other than 200, with its message. */
    MockResponse status(int status, String message) {
        return reply(status, message, JsonNull.INSTANCE);
    }

    MockResponse reply(int status, String message, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("success", status == 200);
        envelope.addProperty("message", message);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        envelope.add("common", common());
        return raw(envelope);
    }

    /** The envelope's "common" part: the data file's defaults and the patient's status. */
    JsonObject common() {
        JsonObject common = backend.data.getAsJsonObject("common").deepCopy();
        Patient patient = patient();
        if (patient != null) {
            common.addProperty("status", patient.status());
            for (Map.Entry<String, JsonElement> entry : patient.common.entrySet()) common.add(entry.getKey(), entry.getValue());
        }
        return common;
    }

    /** One page (query "page", from 1) of the list, with its X-Pagination header. */
    MockResponse page(JsonArray all) {
        int page = query("page") == null || query("page").isBlank() ? 1 : Integer.parseInt(query("page"));
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) items.add(all.get(i));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", String.valueOf(all.size()));
        pagination.addProperty("total_pages", String.valueOf(pages));
        pagination.addProperty("first_page", page == 1);
        pagination.addProperty("last_page", page >= pages);
        pagination.addProperty("previous_page", page > 1 ? String.valueOf(page - 1) : "");
        pagination.addProperty("next_page", page < pages ? String.valueOf(page + 1) : null);
        pagination.addProperty("out_of_bounds", page > pages);
        return ok(items).setHeader("X-Pagination", Backend.GSON.toJson(pagination));
    }

    /** A body that is not the app's envelope (blog feed, postcode look-up, outbox). */
    static MockResponse raw(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new Buffer().writeUtf8(Backend.GSON.toJson(body)));
    }
}
