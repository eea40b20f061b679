// Part of the stand-in backend (see Backend): clinical records, questionnaires, exemption and downloads.
// The security check hands out a clinical token that expires; the record endpoints that send it answer
// 498 without a live one (POST /stand-in/clinical_tokens/expire {"email"} plays the time passing). The
// read codes, questionnaires and exemption types come from data.json ("records"), with what the patients
// in it were issued (acute and repeat medications, documents to download); what a patient adds is kept
// in the patient's lists: "medical_history", "allergies", "investigations", "family_histories",
// "questionnaires", "exemptions", and "acute_medications", "repeat_medications", "downloads".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

final class RecordsApi {
    /** How long a clinical token from the security check lasts. */
    private static final Duration CLINICAL_TOKEN_LIFE = Duration.ofMinutes(15);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    /** The key of a filled questionnaire: the time it was filled, as the app reads it. */
    private static final DateTimeFormatter FILLED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'")
            .withZone(ZoneOffset.UTC);

    private record ClinicalToken(Patient patient, Instant expires) {
    }

    private final Backend backend;
    private final JsonObject data;
    private final Map<String, ClinicalToken> clinicalTokens = new ConcurrentHashMap<>();

    private RecordsApi(Backend backend) {
        this.backend = backend;
        this.data = backend.data.getAsJsonObject("records");
    }

    static void register(Backend backend) {
        RecordsApi api = new RecordsApi(backend);
        api.issueFromData();
        backend.on("POST", "/api/users/security_check", true, api::securityCheck);
        backend.on("POST", "/stand-in/clinical_tokens/expire", false, api::expireClinicalTokens);
        backend.on("GET", "/api/consultations/search_snomed_code", true, api::searchReadCodes);
        backend.on("GET", "/api/medical_histories", true, api.clinical(api::medicalHistory));
        backend.on("POST", "/api/medical_histories", true, api.clinical(api::addMedicalHistory));
        backend.on("GET", "/api/user_allergies", true, api.clinical(api::allergies));
        backend.on("POST", "/api/user_allergies", true, api.clinical(api::addAllergy));
        backend.on("GET", "/api/investigations", true, api.clinical(api::investigations));
        backend.on("POST", "/api/investigations", true, api.clinical(api::addInvestigation));
        backend.on("GET", "/api/family_histories", true, api.clinical(api::familyHistories));
        backend.on("POST", "/api/family_histories", true, api.clinical(api::addFamilyHistory));
        backend.on("GET", "/api/medications/acute_medications", true, api.clinical(api::acuteMedications));
        backend.on("GET", "/api/repeat_medications", true, api::repeatMedications);
        backend.on("GET", "/api/priory/questions", true, api::questions);
        backend.on("POST", "/api/priory/questions", true, api::submitQuestionnaire);
        backend.on("GET", "/api/priory/questionnaires", true, api::filledQuestionnaires);
        backend.on("GET", "/api/priory/user_exemptions/active_exemption", true, api::activeExemption);
        backend.on("POST", "/api/priory/user_exemptions", true, api::addExemption);
        backend.on("GET", "/api/documents/list_for_downloads", true, api::downloads);
    }

    // ---- what the data file says the patients were issued ----------------------------------------

    private void issueFromData() {
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("patients").entrySet()) {
            Patient patient = backend.byLogin(entry.getKey());
            JsonObject issued = entry.getValue().getAsJsonObject();
            for (JsonElement e : issued.getAsJsonArray("acute_medications")) {
                JsonObject item = e.getAsJsonObject();
                Instant date = daysAgo(item);
                JsonObject medication = new JsonObject();
                medication.addProperty("drug", item.get("drug").getAsString());
                medication.addProperty("date", Backend.time(date));
                medication.addProperty("quantity", item.get("quantity").getAsString());
                medication.addProperty("until", Backend.time(date.plus(Duration.ofDays(item.get("course_days").getAsLong()))));
                patient.list("acute_medications").add(medication);
            }
            for (JsonElement e : issued.getAsJsonArray("repeat_medications")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject drug = item.getAsJsonObject("drug").deepCopy();
                drug.addProperty("id", backend.nextId());
                JsonObject medication = new JsonObject();
                medication.addProperty("id", backend.nextId());
                medication.add("drug_id", drug.get("id"));
                medication.add("drug", drug);
                medication.add("quantity", item.get("quantity"));
                medication.add("dosage_description", item.get("dosage_description"));
                medication.add("indications", item.get("indications"));
                medication.addProperty("created_at", Backend.time(daysAgo(item)));
                medication.addProperty("active", !item.get("stopped").getAsBoolean());
                patient.list("repeat_medications").add(medication);
            }
            for (JsonElement e : issued.getAsJsonArray("downloads")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject document = download(backend, patient, item.get("download_type").getAsString(),
                        item.get("by").getAsString(), item.get("name").getAsString(), pdf(item.get("text").getAsString()));
                document.addProperty("created_at", Backend.time(daysAgo(item)));
            }
        }
    }

    private static Instant daysAgo(JsonObject item) {
        return Instant.now().minus(Duration.ofDays(item.get("days_ago").getAsLong()));
    }

    /**
     * Adds a document to the patient's downloads ({"download_type", "file", "created_at", "by"}), the
     * file kept and served from this machine; returns the entry.
     */
    static JsonObject download(Backend backend, Patient patient, String type, String by, String name, byte[] pdf) {
        JsonObject document = new JsonObject();
        document.addProperty("download_type", type);
        document.addProperty("file", backend.store(new Backend.Upload(name, "application/pdf", pdf)));
        document.addProperty("created_at", Backend.time(Instant.now()));
        document.addProperty("by", by);
        patient.list("downloads").add(document);
        return document;
    }

    /** A one-page PDF document showing the text. */
    static byte[] pdf(String text) {
        String line = "BT /F1 12 Tf 56 780 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + line.length() + " >>\nstream\n" + line + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- the security check and the clinical token ----------------------------------------------

    private MockResponse securityCheck(Call call) {
        Patient patient = call.patient();
        if (!patient.password.equals(call.json().get("password").getAsString())) {
            return call.status(808, "The password is not correct");
        }
        String token = "clinical-" + patient.id + "-" + Backend.code(12);
        clinicalTokens.put(token, new ClinicalToken(patient, Instant.now().plus(CLINICAL_TOKEN_LIFE)));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return call.ok(data);
    }

    private MockResponse expireClinicalTokens(Call call) {
        Patient patient = backend.byLogin(call.json().get("email").getAsString());
        clinicalTokens.replaceAll((token, t) -> t.patient() == patient ? new ClinicalToken(patient, Instant.now()) : t);
        return call.ok(new JsonObject());
    }

    /** The handler, reached only with a live clinical token of the signed-in patient (else 498). */
    private Backend.Handler clinical(Backend.Handler handler) {
        return call -> {
            ClinicalToken token = clinicalTokens.get(String.valueOf(call.header("clinical_token")));
            if (token == null || token.patient() != call.patient() || !Instant.now().isBefore(token.expires())) {
                return call.status(498, "Your clinical records session has expired, please enter your password again");
            }
            return handler.handle(call);
        };
    }

    // ---- read codes ------------------------------------------------------------------------------

    private MockResponse searchReadCodes(Call call) {
        String term = call.query("search") == null ? "" : call.query("search").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement code : data.getAsJsonArray("read_codes")) {
            JsonObject c = code.getAsJsonObject();
            if (c.get("description").getAsString().toLowerCase(Locale.ROOT).contains(term)
                    || c.get("code").getAsString().toLowerCase(Locale.ROOT).startsWith(term)) found.add(c);
        }
        return call.page(found);
    }

    private JsonObject readCode(JsonElement id) {
        String wanted = id == null || id.isJsonNull() ? "" : id.getAsString();
        for (JsonElement code : data.getAsJsonArray("read_codes")) {
            if (code.getAsJsonObject().get("id").getAsString().equals(wanted)) return code.getAsJsonObject().deepCopy();
        }
        return null;
    }

    private static String name(Patient patient) {
        return (patient.text("first_name") + " " + patient.text("last_name")).trim();
    }

    /** The app's "yyyy-MM-dd'T'..." date as the records show it ("01 Mar 2020"). */
    private static String day(JsonElement date) {
        return LocalDate.parse(date.getAsString().substring(0, 10)).format(DAY);
    }

    /** The items split by a boolean field, under "true" and "false". */
    private static JsonObject split(JsonArray items, String field) {
        JsonObject split = new JsonObject();
        split.add("true", new JsonArray());
        split.add("false", new JsonArray());
        for (JsonElement item : items) split.getAsJsonArray(item.getAsJsonObject().get(field).getAsString()).add(item);
        return split;
    }

    private static JsonArray newestFirst(JsonArray items) {
        JsonArray list = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) list.add(items.get(i));
        return list;
    }

    /** What the patient reports is kept as reported by them and not yet verified by a clinician. */
    private static void reported(JsonObject record, Patient patient) {
        record.addProperty("status", "unverified");
        record.addProperty("is_deleted", false);
        record.add("deleted_by", JsonNull.INSTANCE);
        record.addProperty("latest_reported_by", name(patient));
        record.addProperty("latest_reported_on", LocalDate.now(ZoneOffset.UTC).format(DAY));
    }

    // ---- medical history, allergies, investigations, family history -------------------------------

    private MockResponse medicalHistory(Call call) {
        JsonObject data = new JsonObject();
        data.add("medical_history", split(call.patient().list("medical_history"), "is_active"));
        return call.ok(data);
    }

    private MockResponse addMedicalHistory(Call call) {
        JsonObject body = call.json().getAsJsonObject("medical_history");
        JsonObject code = readCode(body.get("snomed_code_id"));
        if (code == null) return call.status(404, "Please choose a condition from the list");
        boolean active = body.get("is_active").getAsBoolean();
        JsonObject condition = new JsonObject();
        condition.addProperty("id", backend.nextId());
        condition.addProperty("is_active", active);
        condition.addProperty("start_date", day(body.get("start_date")));
        if (!active) condition.addProperty("end_date", day(body.get("end_date")));
        reported(condition, call.patient());
        condition.add("history_problem", code);
        call.patient().list("medical_history").add(condition);
        return call.ok(condition, "Your medical history has been updated");
    }

    private MockResponse allergies(Call call) {
        return call.ok(split(call.patient().list("allergies"), "is_active"));
    }

    /** An allergy chosen from the read codes (snomed_code_id) or typed by the patient (name). */
    private MockResponse addAllergy(Call call) {
        JsonObject body = call.json().getAsJsonObject("user_allergy");
        JsonElement id = body.get("snomed_code_id");
        boolean chosen = id != null && !id.isJsonNull() && !id.getAsString().isEmpty();
        JsonObject code = chosen ? readCode(id) : null;
        String typed = body.get("name") == null || body.get("name").isJsonNull() ? "" : body.get("name").getAsString().trim();
        if (chosen ? code == null : typed.isEmpty()) return call.status(404, "Please enter or choose an allergy");
        JsonObject allergy = new JsonObject();
        allergy.addProperty("id", chosen ? code.get("id").getAsInt() : backend.nextId());
        allergy.addProperty("name", chosen ? code.get("description").getAsString() : typed);
        allergy.addProperty("by", name(call.patient()));
        allergy.addProperty("created_at", Backend.time(Instant.now()));
        allergy.addProperty("status", "unverified");
        JsonObject history = new JsonObject();
        history.addProperty("id", backend.nextId());
        history.addProperty("is_active", body.get("is_active").getAsBoolean());
        reported(history, call.patient());
        history.add("allergy", allergy);
        call.patient().list("allergies").add(history);
        return call.ok(history, "Your allergy has been added");
    }

    private MockResponse investigations(Call call) {
        if (!String.valueOf(call.patient().id).equals(call.query("patient_id"))) return call.status(404, "No such patient");
        return call.page(newestFirst(call.patient().list("investigations")));
    }

    private MockResponse addInvestigation(Call call) {
        JsonObject body = call.json().getAsJsonObject("investigation");
        JsonObject code = readCode(body.get("snomed_code_id"));
        if (code == null) return call.status(404, "Please choose a test from the list");
        JsonObject investigation = new JsonObject();
        investigation.addProperty("id", backend.nextId());
        investigation.add("snomed_code", code.get("description"));
        investigation.add("description", body.get("description"));
        investigation.add("taken_on", body.get("taken_on"));
        investigation.addProperty("created_by", name(call.patient()));
        call.patient().list("investigations").add(investigation);
        return call.ok(investigation, "Your test has been added");
    }

    private MockResponse familyHistories(Call call) {
        if (!String.valueOf(call.patient().id).equals(call.query("patient_id"))) return call.status(404, "No such patient");
        return call.page(newestFirst(call.patient().list("family_histories")));
    }

    private MockResponse addFamilyHistory(Call call) {
        JsonObject code = readCode(call.json().get("snomed_code_id"));
        if (code == null) return call.status(404, "Please choose a condition from the list");
        JsonObject history = new JsonObject();
        history.addProperty("id", backend.nextId());
        history.add("disorder", code.get("description"));
        call.patient().list("family_histories").add(history);
        return call.ok(history, "Your family history has been updated");
    }

    // ---- medication ------------------------------------------------------------------------------

    /** Acute medication {drug, date, quantity, until}: current until the course ends, then past. */
    private MockResponse acuteMedications(Call call) {
        JsonObject data = new JsonObject();
        data.add("current", new JsonArray());
        data.add("past", new JsonArray());
        String now = Backend.time(Instant.now());
        for (JsonElement m : newestFirst(call.patient().list("acute_medications"))) {
            boolean current = m.getAsJsonObject().get("until").getAsString().compareTo(now) > 0;
            data.getAsJsonArray(current ? "current" : "past").add(m);
        }
        return call.ok(data);
    }

    private MockResponse repeatMedications(Call call) {
        JsonObject split = split(call.patient().list("repeat_medications"), "active");
        JsonObject lists = new JsonObject();
        lists.add("active", split.get("true"));
        lists.add("past", split.get("false"));
        JsonObject data = new JsonObject();
        data.add("nhs_repeat_medications", lists);
        return call.ok(data);
    }

    // ---- outcome questionnaires (GAD-7, PHQ-9) ---------------------------------------------------

    /** The questions of a questionnaire as the app reads them, with empty answers. */
    private JsonArray questionsOf(String type) {
        JsonArray questions = new JsonArray();
        JsonObject questionnaire = data.getAsJsonObject("questionnaires").getAsJsonObject(type);
        if (questionnaire == null) return questions;
        int position = 0;
        for (JsonElement e : questionnaire.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject question = new JsonObject();
            question.add("id", q.get("id"));
            question.add("text", q.get("text"));
            question.add("options", q.has("options") ? q.get("options") : questionnaire.get("options"));
            question.addProperty("position", ++position);
            question.addProperty("question_type", q.has("question_type") ? q.get("question_type").getAsString() : "normal_question");
            question.addProperty("answer", "");
            questions.add(question);
        }
        return questions;
    }

    private MockResponse questions(Call call) {
        return call.ok(questionsOf(String.valueOf(call.query("questionnaire_type"))));
    }

    /**
     * Keeps the answers with the questionnaire they answer (known by the question ids) and their score,
     * the sum of the answers' places among the options (0 to 3) over the normal questions.
     */
    private MockResponse submitQuestionnaire(Call call) {
        Map<String, JsonElement> answers = new HashMap<>();
        for (JsonElement e : call.json().getAsJsonArray("data")) {
            answers.put(e.getAsJsonObject().get("question_id").getAsString(), e.getAsJsonObject().get("answer"));
        }
        for (String type : data.getAsJsonObject("questionnaires").keySet()) {
            JsonArray questions = questionsOf(type);
            boolean answersThis = false;
            for (JsonElement q : questions) answersThis |= answers.containsKey(q.getAsJsonObject().get("id").getAsString());
            if (!answersThis) continue;
            JsonArray filled = new JsonArray();
            int score = 0;
            for (JsonElement e : questions) {
                JsonObject question = e.getAsJsonObject();
                JsonElement answer = answers.remove(question.get("id").getAsString());
                if (answer == null) continue;
                // The filled questions carry their type as its number: 0 normal, 1 total, 2 optional;
                // the total's answer is its columns as JSON text.
                String kind = question.get("question_type").getAsString();
                question.addProperty("question_type", kind.equals("total_question") ? "1" : kind.equals("optional_question") ? "2" : "0");
                question.addProperty("answer", answer.isJsonArray() ? answer.toString() : answer.getAsString());
                if (kind.equals("normal_question")) {
                    score += Math.max(0, question.getAsJsonArray("options").asList().indexOf(answer));
                }
                filled.add(question);
            }
            if (!answers.isEmpty()) break;
            JsonObject questionnaire = new JsonObject();
            questionnaire.addProperty("questionnaire_type", type);
            questionnaire.addProperty("filled_at", FILLED.format(Instant.now()));
            questionnaire.addProperty("score", score);
            questionnaire.add("questions", filled);
            call.patient().list("questionnaires").add(questionnaire);
            return call.ok(questionnaire, "Thank you, your answers have been saved");
        }
        return call.status(500, "These answers are not for one of our questionnaires");
    }

    /** The patient's filled questionnaires of the type, newest first, by the time they were filled. */
    private MockResponse filledQuestionnaires(Call call) {
        JsonObject filled = new JsonObject();
        for (JsonElement e : newestFirst(call.patient().list("questionnaires"))) {
            JsonObject questionnaire = e.getAsJsonObject();
            if (questionnaire.get("questionnaire_type").getAsString().equals(call.query("questionnaire_type"))) {
                filled.add(questionnaire.get("filled_at").getAsString(), questionnaire.get("questions"));
            }
        }
        return call.ok(filled.size() == 0 ? new JsonArray() : filled);
    }

    // ---- NHS prescription exemption --------------------------------------------------------------

    private MockResponse activeExemption(Call call) {
        JsonArray exemptions = call.patient().list("exemptions");
        JsonObject data = new JsonObject();
        data.add("user_exemption", exemptions.isEmpty() ? JsonNull.INSTANCE : exemptions.get(exemptions.size() - 1));
        return call.ok(data);
    }

    /** The exemption the patient chose ({"id", "exemption", "text", "file_url"}), with its evidence if sent. */
    private MockResponse addExemption(Call call) {
        String index = call.form().get("user_exemption[exemption]");
        JsonObject type = null;
        for (JsonElement t : data.getAsJsonArray("exemption_types")) {
            if (t.getAsJsonObject().get("index").getAsString().equals(index)) type = t.getAsJsonObject();
        }
        if (type == null) return call.status(404, "Please choose an exemption from the list");
        Backend.Upload evidence = call.files().get("user_exemption[file]");
        JsonObject exemption = new JsonObject();
        exemption.addProperty("id", backend.nextId());
        exemption.addProperty("exemption", index);
        exemption.add("text", type.get("text"));
        exemption.addProperty("file_url", evidence == null ? "" : backend.store(evidence));
        call.patient().list("exemptions").add(exemption);
        JsonObject data = new JsonObject();
        data.add("user_exemption", exemption);
        return call.ok(data, "Your exemption has been saved");
    }

    // ---- downloads -------------------------------------------------------------------------------

    private MockResponse downloads(Call call) {
        JsonArray documents = new JsonArray();
        for (JsonElement d : call.patient().list("downloads")) {
            if (d.getAsJsonObject().get("download_type").getAsString().equals(call.query("document_type"))) documents.add(d);
        }
        documents.asList().sort((a, b) -> b.getAsJsonObject().get("created_at").getAsString()
                .compareTo(a.getAsJsonObject().get("created_at").getAsString()));
        return call.page(documents);
    }
}
