// Stand-in for the app's API server: a small HTTP server on this machine. Its state (users,
// courses, each user's active and archived courses) comes from a JSON data file and changes with
// the requests it serves. Run on its own: ApiServer PORT DATA_FILE.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    // Each request served: method, path, parameters and its visit header.
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private static HttpServer server;
    private static JsonObject data;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    /**
     * Serves the state in the data file; a server already running starts over from it.
     */
    public static synchronized void start(int port, File dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        requests.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", ApiServer::handle);
            server.start();
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        requests.add(route + " " + form + " visit=" + headers.getFirst("X-Visit"));
        String[] part = route.split("/");
        JsonObject user = find("users", "token", String.valueOf(headers.getFirst("Authorization")).replace("Bearer ", ""));
        JsonObject body = null;
        int status = 404;
        if (route.equals("POST /auth/login")) {
            JsonObject match = find("users", "email", form.get("email"));
            status = 401;
            if (match != null && match.get("password").getAsString().equals(form.get("password"))) {
                body = user(match);
                body.add("accessToken", match.get("token"));
            }
        } else if (route.equals("POST /visits")) {
            body = visit(headers.getFirst("X-Visitor"));
        } else if (route.matches("GET /users/\\d+/fraud")) {
            JsonObject flagged = find("users", "id", part[2]);
            if (flagged != null && flagged.get("fraud").getAsBoolean()) {
                body = user(flagged);
            }
        } else if (user == null) {
            status = 401;
        } else if (route.equals("GET /users/me")) {
            body = user(user);
        } else if (route.matches("GET /users/me/(subscribed|archived)-courses")) {
            body = page(user, part[3].startsWith("archived") ? "archived" : "courses", form);
        } else if (route.matches("GET /courses/\\d+")) {
            body = course(user, part[2]);
        } else if (route.matches("POST /courses/\\d+/enroll") && find("courses", "id", part[2]) != null) {
            JsonPrimitive courseId = new JsonPrimitive(Long.parseLong(part[2]));
            if (!user.getAsJsonArray("courses").contains(courseId)) {
                user.getAsJsonArray("courses").add(courseId);
            }
            body = course(user, part[2]);
        }
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? status : 200, body == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            values.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        return values;
    }

    private static JsonObject find(String collection, String field, String value) {
        for (JsonElement element : data.getAsJsonArray(collection)) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject user(JsonObject user) {
        JsonObject json = new JsonObject();
        json.add("id", user.get("id"));
        return json;
    }

    private static JsonObject course(JsonObject user, String id) {
        JsonObject course = find("courses", "id", id);
        if (course == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        course.entrySet().forEach(entry -> json.add(entry.getKey(), entry.getValue()));
        JsonPrimitive courseId = new JsonPrimitive(Long.parseLong(id));
        json.addProperty("isMyCourse", user.getAsJsonArray("courses").contains(courseId) || user.getAsJsonArray("archived").contains(courseId));
        return json;
    }

    private static JsonObject page(JsonObject user, String list, Map<String, String> form) {
        JsonArray ids = user.getAsJsonArray(list);
        int size = Integer.parseInt(form.get("page_size"));
        JsonArray results = new JsonArray();
        for (int i = (Integer.parseInt(form.get("page")) - 1) * size; i < ids.size() && results.size() < size; i++) {
            results.add(course(user, ids.get(i).getAsString()));
        }
        JsonObject json = new JsonObject();
        json.addProperty("count", ids.size());
        json.add("results", results);
        return json;
    }

    private static JsonObject visit(String visitorHash) {
        JsonObject visitor = new JsonObject();
        visitor.addProperty("hash", visitorHash != null ? visitorHash : UUID.randomUUID().toString());
        JsonObject country = new JsonObject();
        country.add("id", data.get("country"));
        JsonObject visit = new JsonObject();
        visit.addProperty("hash", UUID.randomUUID().toString());
        visit.add("visitor", visitor);
        visit.add("country", country);
        return visit;
    }
}
