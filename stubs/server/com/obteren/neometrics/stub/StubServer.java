/*
 * Stand-in for the app's REST API server, which can't be had here. It answers every call in the
 * app's data/source/remote/Api.java from data held in memory, loaded from stubs/server/seed.json,
 * and computes each answer from the request and that data. It is not part of the app: the build
 * compiles it beside the tests, which start, reset and stop it in-process, and main starts it on
 * the port of R.string.api_base_url.
 */
package com.obteren.neometrics.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class StubServer {

    /** The port that R.string.api_base_url names. */
    public static final int PORT = 8089;

    private static final String SEED = "stubs/server/seed.json";
    private static final String SUBMIT_DATA = "SUBMIT_DATA";
    private static final String VIEW_REPORTS = "VIEW_REPORTS";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** The app's date format: RemoteDataSource's Gson reads and writes the same one. */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static Store store;
    private static final Map<String, Integer> sessions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in API server on http://localhost:" + PORT + "/");
    }

    /** Starts the server if it is not running, and loads the seed afresh. */
    public static synchronized void start() throws IOException {
        reset();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        }
    }

    /** Reloads the seed and drops every session. */
    public static synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            store = GSON.fromJson(reader, Store.class);
        }
        sessions.clear();
        int id = 0;
        for (Submission submission : store.submissions) {
            submission.id = ++id;
            submission.submittedFor = period(form(submission.form), submission.periodsAgo, new Date());
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The data in memory, for tests that change it. */
    public static synchronized Store store() {
        return store;
    }

    //region Requests
    private static void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            synchronized (StubServer.class) {
                answer = route(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Answer(500, Collections.singletonMap("error", String.valueOf(e.getMessage())));
        }
        byte[] body = answer.body == null ? new byte[0] : GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Answer route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        String route = method + " " + path[0];

        if (route.equals("POST sessions")) {
            return createSession(body(exchange, JsonObject.class));
        } else if (route.equals("POST forgot-password")) {
            return forgotPassword(body(exchange, JsonObject.class));
        } else if (route.equals("PUT reset-password")) {
            return resetPassword(body(exchange, JsonObject.class));
        } else if (route.equals("GET app") && path.length == 5) {
            return appVersion(Integer.parseInt(path[4]));
        }

        User user = user(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            return new Answer(401, null);
        }
        if (route.equals("DELETE sessions")) {
            sessions.remove(exchange.getRequestHeaders().getFirst("Authorization"));
            return new Answer(204, null);
        } else if (route.equals("PUT change-password")) {
            return changePassword(user, body(exchange, JsonObject.class));
        } else if (route.equals("GET users")) {
            return new Answer(200, userJson(user));
        }

        Membership membership = user.membership(exchange.getRequestHeaders().getFirst("X-Current-Organization"));
        if (membership == null) {
            return new Answer(403, null);
        }
        if (route.equals("GET organization-units") && path.length == 1) {
            String permission = "write".equals(first(query, "access")) ? SUBMIT_DATA : VIEW_REPORTS;
            return organizationUnits(membership, permission);
        } else if (path[0].equals("organization-units")) {
            OrganizationUnit unit = organizationUnit(Integer.parseInt(path[1]));
            if (!membership.permissions.contains(SUBMIT_DATA)) {
                return new Answer(403, null);
            } else if (unit == null || !unit.organization.equals(membership.uuid)) {
                return new Answer(404, null);
            } else if (method.equals("GET") && path.length == 3) {
                return new Answer(200, unitForms(unit));
            }
            Form form = form(Integer.parseInt(path[3]));
            if (form == null || !form.organizationUnits.contains(unit.id)) {
                return new Answer(404, null);
            } else if (method.equals("POST") && path.length == 5) {
                return submit(unit, form, null, body(exchange, FormBody.class));
            } else if (method.equals("PUT") && path.length == 6) {
                return submit(unit, form, Integer.parseInt(path[5]), body(exchange, FormBody.class));
            }
        } else if (path[0].equals("reports")) {
            if (!membership.permissions.contains(VIEW_REPORTS)) {
                return new Answer(403, null);
            } else if (method.equals("GET") && path.length == 1) {
                return reports(membership);
            }
            Report report = report(Integer.parseInt(path[1]));
            if (report == null || !report.organization.equals(membership.uuid)) {
                return new Answer(404, null);
            } else if (method.equals("GET") && path.length == 3 && path[2].equals("tags")) {
                return reportTags(report);
            } else if (method.equals("GET") && path.length == 3 && path[2].equals("generate")) {
                return generate(membership, report, query);
            }
        }
        return new Answer(404, null);
    }

    private static <T> T body(HttpExchange exchange, Class<T> type) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        }
    }

    private static Map<String, List<String>> query(String rawQuery) throws IOException {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                String key = URLDecoder.decode(parts[0], "UTF-8");
                String value = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String key) {
        return query.containsKey(key) ? query.get(key).get(0) : null;
    }

    private static Answer invalid(String key, String message) {
        return new Answer(422, Collections.singletonMap(key, message));
    }
    //endregion

    //region Sessions and passwords
    private static Answer createSession(JsonObject body) {
        User user = userByEmail(string(body, "email"));
        if (user == null) {
            return invalid("email", "No account has this email");
        } else if (!user.password.equals(string(body, "password"))) {
            return invalid("password", "The password is wrong");
        }
        return new Answer(200, session(user));
    }

    private static Map<String, Object> session(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.id);
        return Collections.singletonMap("authToken", token);
    }

    private static Answer changePassword(User user, JsonObject body) {
        if (!user.password.equals(string(body, "currentPassword"))) {
            return invalid("currentPassword", "The current password is wrong");
        }
        user.password = string(body, "newPassword");
        user.mustChangePassword = false;
        return new Answer(204, null);
    }

    private static Answer forgotPassword(JsonObject body) {
        String email = string(body, "email");
        User user = userByEmail(email);
        if (user == null) {
            return invalid("email", "No account has this email");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        user.resetCode = code.toString();
        // Stands in for the email that would carry the code.
        System.out.println("Reset code for " + email + ": " + user.resetCode);
        return new Answer(204, null);
    }

    private static Answer resetPassword(JsonObject body) {
        User user = userByEmail(string(body, "email"));
        if (user == null || user.resetCode == null || !user.resetCode.equals(string(body, "resetCode"))) {
            return invalid("resetCode", "The reset code is wrong");
        }
        user.password = string(body, "newPassword");
        user.resetCode = null;
        return new Answer(200, session(user));
    }

    private static String string(JsonObject body, String key) {
        return body != null && body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static Answer appVersion(int versionNo) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("upgradeMust", versionNo < store.appVersion.minimumVersionNo);
        json.put("upgradeRecommended", versionNo < store.appVersion.latestVersionNo);
        json.put("latestVersionNo", store.appVersion.latestVersionNo);
        json.put("latestVersionName", store.appVersion.latestVersionName);
        return new Answer(200, json);
    }

    private static Map<String, Object> userJson(User user) {
        List<Object> organizations = new ArrayList<>();
        for (Membership membership : user.organizations) {
            Map<String, Object> organization = new LinkedHashMap<>();
            organization.put("uuid", membership.uuid);
            organization.put("name", organization(membership.uuid).name);
            organization.put("permissions", membership.permissions);
            organizations.add(organization);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("name", user.name);
        json.put("email", user.email);
        json.put("mustChangePassword", user.mustChangePassword);
        json.put("organizations", organizations);
        return json;
    }
    //endregion

    //region Organization units, forms and submissions
    private static Answer organizationUnits(Membership membership, String permission) {
        List<Object> units = new ArrayList<>();
        if (membership.permissions.contains(permission)) {
            for (OrganizationUnit unit : store.organizationUnits) {
                if (unit.organization.equals(membership.uuid)) {
                    int pending = 0;
                    for (Map<String, Object> form : unitForms(unit)) {
                        if (form.get("submission") == null && !(Boolean) form.get("adhoc")) {
                            pending++;
                        }
                    }
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("id", unit.id);
                    json.put("name", unit.name);
                    json.put("pendingFormsCount", pending);
                    units.add(json);
                }
            }
        }
        return new Answer(200, units);
    }

    /** One entry for each open period of each of the unit's forms, with its submission's values. */
    private static List<Map<String, Object>> unitForms(OrganizationUnit unit) {
        List<Map<String, Object>> forms = new ArrayList<>();
        Date now = new Date();
        for (Form form : store.forms) {
            if (!form.organizationUnits.contains(unit.id)) {
                continue;
            }
            for (int periodsAgo = form.openPeriods - 1; periodsAgo >= 0; periodsAgo--) {
                Date submittedFor = period(form, periodsAgo, now);
                Submission submission = submission(unit.id, form.id, submittedFor);
                List<Object> sections = new ArrayList<>();
                for (Section section : form.sections) {
                    List<Object> fields = new ArrayList<>();
                    for (Field field : section.fields) {
                        Map<String, Object> json = new LinkedHashMap<>();
                        json.put("id", field.id);
                        json.put("name", field.name);
                        json.put("description", field.description);
                        json.put("sequence", field.sequence);
                        json.put("type", field.type);
                        json.put("required", field.required);
                        if (submission != null) {
                            json.put(field.type + "Value", submission.values.get(String.valueOf(field.id)));
                        }
                        fields.add(json);
                    }
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("id", section.id);
                    json.put("name", section.name);
                    json.put("sequence", section.sequence);
                    json.put("fields", fields);
                    sections.add(json);
                }
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("id", form.id);
                json.put("name", form.name);
                json.put("sequence", form.sequence);
                json.put("adhoc", form.adhoc);
                json.put("submittedFor", submittedFor);
                json.put("submittedForPeriod", periodLabel(form, submittedFor));
                json.put("sections", sections);
                json.put("submission", submission == null ? null : submissionJson(submission));
                forms.add(json);
            }
        }
        return forms;
    }

    /** Creates a submission when submissionId is null, else updates that one. */
    private static Answer submit(OrganizationUnit unit, Form form, Integer submissionId, FormBody body) {
        Map<String, JsonElement> sent = new HashMap<>();
        for (FormBody.SectionBody section : body.sections) {
            for (JsonObject field : section.fields) {
                sent.put(field.get("id").getAsString(), field);
            }
        }
        Map<String, String> errors = new LinkedHashMap<>();
        Map<String, JsonElement> values = new HashMap<>();
        for (Section section : form.sections) {
            for (Field field : section.fields) {
                String key = String.valueOf(field.id);
                JsonObject fieldBody = sent.containsKey(key) ? sent.get(key).getAsJsonObject() : new JsonObject();
                JsonElement value = fieldBody.get(field.type + "Value");
                if (value == null || value.isJsonNull()) {
                    if (field.required) {
                        errors.put(key, "A value is required");
                    }
                } else if (!field.accepts(value)) {
                    errors.put(key, "The value must be of type " + field.type);
                } else {
                    values.put(key, value);
                }
            }
        }
        if (!errors.isEmpty()) {
            return new Answer(422, errors);
        }

        Submission submission;
        if (submissionId == null) {
            submission = new Submission();
            submission.id = store.submissions.size() + 1;
            submission.organizationUnit = unit.id;
            submission.form = form.id;
            submission.submittedFor = body.submittedFor != null ? body.submittedFor : period(form, 0, new Date());
            store.submissions.add(submission);
        } else {
            submission = null;
            for (Submission s : store.submissions) {
                if (s.id == submissionId && s.organizationUnit == unit.id && s.form == form.id) {
                    submission = s;
                }
            }
            if (submission == null) {
                return new Answer(404, null);
            }
        }
        submission.values = values;
        return new Answer(200, submissionJson(submission));
    }

    private static Map<String, Object> submissionJson(Submission submission) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", submission.id);
        json.put("submittedFor", submission.submittedFor);
        return json;
    }

    /** The latest submission of the form for the unit and period, or null. */
    private static Submission submission(int unitId, int formId, Date submittedFor) {
        Submission found = null;
        for (Submission submission : store.submissions) {
            if (submission.organizationUnit == unitId && submission.form == formId
                    && submission.submittedFor.equals(submittedFor)) {
                found = submission;
            }
        }
        return found;
    }

    /**
     * The start of the period that lies periodsAgo periods before the one holding the date: a month
     * for regular forms, a day for ad hoc ones.
     */
    private static Date period(Form form, int periodsAgo, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (form.adhoc) {
            calendar.add(Calendar.DAY_OF_MONTH, -periodsAgo);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -periodsAgo);
        }
        return calendar.getTime();
    }

    private static String periodLabel(Form form, Date submittedFor) {
        return new SimpleDateFormat(form.adhoc ? "MMM d, yyyy" : "MMMM yyyy").format(submittedFor);
    }
    //endregion

    //region Reports
    private static Answer reports(Membership membership) {
        List<Object> reports = new ArrayList<>();
        for (Report report : store.reports) {
            if (report.organization.equals(membership.uuid)) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("id", report.id);
                json.put("name", report.name);
                reports.add(json);
            }
        }
        return new Answer(200, reports);
    }

    private static Answer reportTags(Report report) {
        List<TagType> tagTypes = new ArrayList<>();
        for (TagType tagType : store.tagTypes) {
            if (report.tagTypes.contains(tagType.id)) {
                tagTypes.add(tagType);
            }
        }
        return new Answer(200, tagTypes);
    }

    /**
     * A header row, then one row for each unit chosen by the unit or the tags (every unit of the
     * report's form when neither is given), with one column for each field of the form.
     */
    private static Answer generate(Membership membership, Report report, Map<String, List<String>> query) {
        Date date;
        try {
            String dateParameter = first(query, "date");
            // SimpleDateFormat would take any script's digits; the API takes ASCII digits alone.
            if (dateParameter != null && !dateParameter.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
                throw new ParseException(dateParameter, 0);
            }
            date = dateParameter == null ? new Date() : new SimpleDateFormat("yyyy-MM-dd").parse(dateParameter);
        } catch (ParseException e) {
            return invalid("date", "The date must be written as yyyy-MM-dd");
        }
        Set<Integer> tagIds = new HashSet<>();
        for (String tagId : query.getOrDefault("tags", Collections.<String>emptyList())) {
            tagIds.add(Integer.parseInt(tagId));
        }
        String unitParameter = first(query, "organization-unit");
        Form form = form(report.form);
        Date submittedFor = period(form, 0, date);

        List<Field> columns = new ArrayList<>();
        for (Section section : sorted(form.sections)) {
            columns.addAll(sorted(section.fields));
        }
        List<List<Object>> data = new ArrayList<>();
        List<Object> header = new ArrayList<>();
        header.add(cell(report.groupLabel, true));
        for (Field field : columns) {
            header.add(cell(field.name, true));
        }
        data.add(header);
        for (OrganizationUnit unit : store.organizationUnits) {
            boolean chosen = unitParameter != null ? unitParameter.equals(String.valueOf(unit.id))
                    : tagIds.isEmpty() || !Collections.disjoint(tagIds, unit.tags);
            if (!chosen || !unit.organization.equals(membership.uuid) || !form.organizationUnits.contains(unit.id)) {
                continue;
            }
            Submission submission = submission(unit.id, form.id, submittedFor);
            List<Object> row = new ArrayList<>();
            row.add(cell(unit.name, true));
            for (Field field : columns) {
                JsonElement value = submission == null ? null : submission.values.get(String.valueOf(field.id));
                row.add(cell(field.display(value), false));
            }
            data.add(row);
        }

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("date", date);
        json.put("groupLabel", report.groupLabel);
        json.put("organizationUnitLabel", report.organizationUnitLabel);
        json.put("organizationUnitPluralLabel", report.organizationUnitPluralLabel);
        json.put("data", data);
        return new Answer(200, json);
    }

    private static Map<String, Object> cell(String value, boolean bold) {
        Map<String, Object> cell = new LinkedHashMap<>();
        cell.put("value", value);
        cell.put("isBold", bold);
        return cell;
    }

    private static <T extends Sequenced> List<T> sorted(List<T> items) {
        List<T> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> a.sequence - b.sequence);
        return sorted;
    }
    //endregion

    //region Lookups
    private static User user(String token) {
        Integer userId = token == null ? null : sessions.get(token);
        return userId == null ? null : find(store.users, user -> user.id == userId);
    }

    private static User userByEmail(String email) {
        return find(store.users, user -> user.email.equalsIgnoreCase(String.valueOf(email)));
    }

    private static Organization organization(String uuid) {
        return find(store.organizations, organization -> organization.uuid.equals(uuid));
    }

    private static OrganizationUnit organizationUnit(int id) {
        return find(store.organizationUnits, unit -> unit.id == id);
    }

    private static Form form(int id) {
        return find(store.forms, form -> form.id == id);
    }

    private static Report report(int id) {
        return find(store.reports, report -> report.id == id);
    }

    /** The first item that matches, or null. */
    private static <T> T find(List<T> items, Predicate<T> matches) {
        for (T item : items) {
            if (matches.test(item)) {
                return item;
            }
        }
        return null;
    }
    //endregion

    //region Data, as the seed holds it
    public static class Store {
        public AppVersion appVersion;
        public List<Organization> organizations;
        public List<User> users;
        public List<TagType> tagTypes;
        public List<OrganizationUnit> organizationUnits;
        public List<Form> forms;
        public List<Submission> submissions;
        public List<Report> reports;
    }

    public static class AppVersion {
        public int latestVersionNo;
        public String latestVersionName;
        public int minimumVersionNo;
    }

    public static class Organization {
        public String uuid;
        public String name;
    }

    public static class User {
        public int id;
        public String email;
        public String password;
        public String name;
        public boolean mustChangePassword;
        public List<Membership> organizations;
        public String resetCode;

        Membership membership(String uuid) {
            return find(organizations, membership -> membership.uuid.equals(uuid));
        }
    }

    public static class Membership {
        public String uuid;
        public List<String> permissions;
    }

    public static class TagType {
        public int id;
        public String name;
        public List<Tag> tags;
    }

    public static class Tag {
        public int id;
        public String name;
    }

    public static class OrganizationUnit {
        public int id;
        public String name;
        public String organization;
        public List<Integer> tags;
    }

    static class Sequenced {
        public int sequence;
    }

    public static class Form extends Sequenced {
        public int id;
        public String name;
        public boolean adhoc;
        public int openPeriods;
        public List<Integer> organizationUnits;
        public List<Section> sections;
    }

    public static class Section extends Sequenced {
        public int id;
        public String name;
        public List<Field> fields;
    }

    public static class Field extends Sequenced {
        public int id;
        public String name;
        public String description;
        public String type;
        public boolean required;

        boolean accepts(JsonElement value) {
            if (!value.isJsonPrimitive()) {
                return false;
            }
            JsonPrimitive primitive = value.getAsJsonPrimitive();
            switch (type) {
                case "integer":
                    return primitive.isNumber() && primitive.getAsDouble() == Math.rint(primitive.getAsDouble())
                            && Math.abs(primitive.getAsDouble()) <= Integer.MAX_VALUE;
                case "decimal":
                    return primitive.isNumber();
                case "boolean":
                    return primitive.isBoolean();
                default:
                    return primitive.isString();
            }
        }

        String display(JsonElement value) {
            if (value == null) {
                return "";
            } else if (type.equals("boolean")) {
                return value.getAsBoolean() ? "Yes" : "No";
            } else if (type.equals("integer")) {
                return String.valueOf(value.getAsLong());
            }
            return value.getAsString();
        }
    }

    public static class Submission {
        public int id;
        public int organizationUnit;
        public int form;
        public int periodsAgo;
        public Date submittedFor;
        public Map<String, JsonElement> values;
    }

    public static class Report {
        public int id;
        public String name;
        public String organization;
        public int form;
        public List<Integer> tagTypes;
        public String groupLabel;
        public String organizationUnitLabel;
        public String organizationUnitPluralLabel;
    }

    /** The body of a submission request: the form's period and its sections' field values. */
    static class FormBody {
        Date submittedFor;
        List<SectionBody> sections;

        static class SectionBody {
            List<JsonObject> fields;
        }
    }

    private static class Answer {
        final int code;
        final Object body;

        Answer(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }
    //endregion
}
