/*
 * A stand-in for the app's backend, the hosts backend.example, sync.example and
 * suggestions.example, speaking the protocol of GUIDE.md ("The backend protocol"). It keeps its
 * state in memory, seeded from stubs/backend/seed.json (relative to the working directory, the
 * project root), and answers from that state. Login is a plain stand-in for a sign-in service: it
 * checks the pair against the seed's users.
 *
 * The app reaches it through the JVM proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so requests arrive in absolute form (http://backend.example//api/...).
 * It routes on the path only and ignores the host. Any path ending in .jpg gets the placeholder
 * image stubs/backend/placeholder.jpg.
 */
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

    public static final String SEED_FILE = "stubs/backend/seed.json";
    static final String IMAGE_FILE = "stubs/backend/placeholder.jpg";
    static final String SUCCESS = "success";

    /** The seed's arrays (users, categories, keywords, pages, news, members), changed by posts. */
    private final JSONObject data;
    private final byte[] image;
    private final JSONArray suggestions = new JSONArray();
    private final JSONArray reports = new JSONArray();
    private HttpServer server;

    private BackendServer(JSONObject data, byte[] image) {
        this.data = data;
        this.image = image;
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return start(port, SEED_FILE);
    }

    /** The same, seeded from another data file of the same form. */
    public static BackendServer start(int port, String seedFile) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        JSONObject data;
        try {
            data = new JSONObject(seed);
            // every entity answer carries "deleted"; rows without a deletion time get null
            for (String name : new String[] {"categories", "keywords", "pages", "news", "members"}) {
                JSONArray rows = data.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    if (!rows.getJSONObject(i).has("deleted")) {
                        rows.getJSONObject(i).put("deleted", JSONObject.NULL);
                    }
                }
            }
        } catch (Exception e) {
            throw new IOException("cannot read " + seedFile, e);
        }
        BackendServer backend = new BackendServer(data, Files.readAllBytes(Paths.get(IMAGE_FILE)));
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Port from args[0] (default 0, a free port); prints the port and runs until killed. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".jpg") && exchange.getRequestMethod().equals("GET")) {
                send(exchange, 200, "image/jpeg", image);
                return;
            }
            List<String> parts = new ArrayList<>();
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
            Object answer = null;
            if (parts.size() >= 2 && parts.get(0).equals("api")) {
                if (exchange.getRequestMethod().equals("GET")) {
                    answer = get(parts);
                } else if (exchange.getRequestMethod().equals("POST")) {
                    answer = post(parts, readForm(exchange));
                }
            }
            if (answer == null) {
                sendText(exchange, 404, "not found");
            } else if (answer instanceof JSONArray) {
                send(exchange, 200, "application/json; charset=utf-8", bytes(answer.toString()));
            } else {
                sendText(exchange, 200, answer.toString());
            }
        } catch (Exception e) {
            sendText(exchange, 400, "error: " + e);
        }
    }

    // ---- GET: sync answers ----

    private Object get(List<String> parts) throws Exception {
        String what = parts.get(1);
        int n = parts.size();
        if (what.equals("page") && n == 3) {
            return changed("pages", parts.get(2));
        } else if (what.equals("keyword") && n == 4) {
            return changed("keywords", parts.get(3));
        } else if (what.equals("news") && n == 4) {
            return changed("news", parts.get(3));
        } else if (what.equals("category") && n == 4) {
            return changed("categories", parts.get(3));
        } else if (what.equals("profile") && n == 4) {
            return changed("members", parts.get(3));
        } else if (what.equals("profile") && n == 6 && parts.get(4).equals("0") && parts.get(5).equals("1")) {
            return String.valueOf(changed("members", parts.get(3)).length());
        } else if (what.equals("profiledelete") && n == 4) {
            long since = Long.parseLong(parts.get(3));
            JSONArray ids = new JSONArray();
            JSONArray members = data.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                if (!member.isNull("deleted") && member.getLong("deleted") >= since) {
                    ids.put(member.get("id"));
                }
            }
            return ids;
        }
        return null;
    }

    /**
     * The rows of an array that are not deleted and changed at or after since. "At" included:
     * the app's since is its last sync in whole seconds, so a change in that same second (a
     * rating just before the sync that follows it) still arrives; a row sent twice is harmless.
     */
    private JSONArray changed(String name, String since) throws Exception {
        long after = Long.parseLong(since);
        JSONArray rows = data.getJSONArray(name);
        JSONArray answer = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.isNull("deleted") && row.getLong("timestamp") >= after) {
                answer.put(row);
            }
        }
        return answer;
    }

    // ---- POST: login and the four create calls ----

    private String post(List<String> parts, Map<String, String> form) throws Exception {
        String what = parts.get(1);
        if (what.equals("login") && parts.size() == 3) {
            return login(form.get("username"), form.get("password"));
        }
        if (parts.size() != 3 || !parts.get(2).equals("create")) {
            return null;
        }
        if (!what.equals("news") && !what.equals("rating") && !what.equals("suggestion") && !what.equals("report")) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(form.get(what));
        } catch (Exception e) {
            return "error: the form field " + what + " must hold a JSON object";
        }
        switch (what) {
            case "news":
                return createNews(json);
            case "rating":
                return createRating(json);
            case "suggestion":
                return createSuggestion(json);
            default:
                return createReport(json);
        }
    }

    /** The password arrives Base64-encoded (Android's Base64.DEFAULT, with a line break). */
    private String login(String username, String password) throws Exception {
        if (username == null || password == null) {
            return "error: username and password are required";
        }
        String plain;
        try {
            plain = new String(Base64.getMimeDecoder().decode(password), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "error: the password is not Base64";
        }
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(username) && user.getString("password").equals(plain)) {
                return SUCCESS;
            }
        }
        return "error: wrong username or password";
    }

    /** {"title", "content"}: a new news item with the next id, stamped now. */
    private String createNews(JSONObject json) throws Exception {
        String title = text(json, "title");
        String content = text(json, "content");
        if (title.isEmpty() || content.isEmpty()) {
            return "error: a news item needs a title and a content";
        }
        JSONArray news = data.getJSONArray("news");
        long id = 0;
        for (int i = 0; i < news.length(); i++) {
            id = Math.max(id, news.getJSONObject(i).getLong("id"));
        }
        JSONObject item = new JSONObject();
        item.put("id", id + 1);
        item.put("title", escape(title));
        item.put("content", escape(content));
        item.put("timestamp", now());
        item.put("deleted", JSONObject.NULL);
        news.put(item);
        return SUCCESS;
    }

    /** {"rating": 1..5, "userId": member id}: updates the member's average, count and timestamp. */
    private String createRating(JSONObject json) throws Exception {
        int value;
        int memberId;
        try {
            value = number(json, "rating");
            memberId = number(json, "userId");
        } catch (Exception e) {
            return "error: a rating needs whole numbers rating and userId";
        }
        JSONObject member = member(memberId);
        if (member == null) {
            return "error: unknown member";
        }
        if (value < 1 || value > 5) {
            return "error: a rating must be between 1 and 5";
        }
        int count = member.getInt("ratingCount");
        member.put("rating", (member.getDouble("rating") * count + value) / (count + 1));
        member.put("ratingCount", count + 1);
        member.put("timestamp", now());
        return SUCCESS;
    }

    /**
     * {"company", "street", "zipcode", "city", "category", free-field keys..., "keywords": [ids]}:
     * company, street and city must be filled; category is the app's local category id (the
     * position in its category_merge list, 0 = none picked); keywords must be known ids.
     */
    private String createSuggestion(JSONObject json) throws Exception {
        if (text(json, "company").isEmpty() || text(json, "street").isEmpty() || text(json, "city").isEmpty()) {
            return "error: company, street and city are required";
        }
        int category;
        try {
            category = number(json, "category");
        } catch (Exception e) {
            category = 0;
        }
        if (category < 1 || category > data.getJSONArray("categories").length()) {
            return "error: a category is required";
        }
        if (json.has("keywords")) {
            JSONArray keywords = json.getJSONArray("keywords");
            for (int i = 0; i < keywords.length(); i++) {
                if (find("keywords", String.valueOf(keywords.get(i))) == null) {
                    return "error: unknown keyword";
                }
            }
        }
        suggestions.put(stored(json));
        return SUCCESS;
    }

    /** {"userId": member id, "message"}: a report on an existing member. */
    private String createReport(JSONObject json) throws Exception {
        int memberId;
        try {
            memberId = number(json, "userId");
        } catch (Exception e) {
            return "error: a report needs the member's userId";
        }
        if (member(memberId) == null) {
            return "error: unknown member";
        }
        if (text(json, "message").isEmpty()) {
            return "error: a report needs a message";
        }
        reports.put(stored(json));
        return SUCCESS;
    }

    // ---- helpers ----

    /** The member with this id that is not deleted, or null. */
    private JSONObject member(int id) throws Exception {
        JSONObject member = find("members", String.valueOf(id));
        return member == null || !member.isNull("deleted") ? null : member;
    }

    private JSONObject find(String name, String id) throws Exception {
        JSONArray rows = data.getJSONArray(name);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get("id")).equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** A posted object as stored: its text values HTML-escaped, stamped now. */
    private static JSONObject stored(JSONObject json) throws Exception {
        JSONObject copy = new JSONObject();
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            Object value = json.get(name);
            copy.put(name, value instanceof String ? escape((String) value) : value);
        }
        copy.put("timestamp", now());
        return copy;
    }

    /** A text value, trimmed; "" when missing or null. */
    private static String text(JSONObject json, String name) throws Exception {
        return json.has(name) && !json.isNull(name) ? String.valueOf(json.get(name)).trim() : "";
    }

    /** A whole number sent as number or string; throws when missing or not whole. */
    private static int number(JSONObject json, String name) throws Exception {
        return Integer.parseInt(String.valueOf(json.get(name)).trim());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** HTML-escapes text as the backend sends it: &amp; &lt; &gt; &quot;, umlauts by name, others by number. */
    static String escape(String text) {
        StringBuilder out = new StringBuilder();
        text.codePoints().forEach(c -> {
            String name = switch (c) {
                case '&' -> "amp";
                case '<' -> "lt";
                case '>' -> "gt";
                case '"' -> "quot";
                case '\u00e4' -> "auml";
                case '\u00f6' -> "ouml";
                case '\u00fc' -> "uuml";
                case '\u00c4' -> "Auml";
                case '\u00d6' -> "Ouml";
                case '\u00dc' -> "Uuml";
                case '\u00df' -> "szlig";
                default -> c > 127 ? "#" + c : null;
            };
            if (name == null) {
                out.appendCodePoint(c);
            } else {
                out.append('&').append(name).append(';');
            }
        });
        return out.toString();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", bytes(text));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
