/*
 * Stand-in for the app's Axess server: serves the REST paths of com.ralvenex.unite.rest.interfaces (and
 * the resource, log upload, profile image and quick-launch icon paths) on 127.0.0.1 from its own state,
 * seeded from stubs/data/server.json. A request without a known SessionId gets 401; an update or
 * delivery with a stale LastModified gets 409. New alerts arrive the way the rest of the hospital system
 * hands them to a server: POST /stub/alerts with an alert, or an alert file given on the command line;
 * the system status (GetSystemStatus) is set with POST /stub/systemStatus. It prints one line per
 * request (method, path, status) and keeps each uploaded log file in the system temp folder.
 * Run: AxessServer <port> [alert.json ...]
 */
package com.ralvenex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AxessServer {
    private static final Gson GSON = new Gson();

    /** Users by session id. */
    public final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    /** Alerts by id, as the server holds them. */
    public final Map<Long, JsonObject> alerts = new LinkedHashMap<>();
    /** Response data the handset sent, in order. */
    public final List<JsonObject> responses = new ArrayList<>();
    /** Names of the log files uploaded. */
    public final List<String> uploads = new ArrayList<>();
    /** Conversations by id, as the handset last updated them. */
    public final Map<Long, JsonObject> conversations = new LinkedHashMap<>();
    /** The system status GetSystemStatus answers. */
    public JsonObject systemStatus;
    private final JsonObject data;
    private final HttpServer http;
    private long clock = System.currentTimeMillis();
    private long nextId = 1;

    public AxessServer(int port) throws Exception {
        try (InputStream in = AxessServer.class.getResourceAsStream("/server.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            sessions.put(user.getAsJsonObject().get("SessionId").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement alert : data.getAsJsonArray("alerts")) add(alert.getAsJsonObject());
        systemStatus = data.getAsJsonObject("systemStatus");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        AxessServer server = new AxessServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            server.add(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[i])), StandardCharsets.UTF_8)).getAsJsonObject());
        }
        System.out.println("Axess server stand-in on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/Axess/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Takes in a new alert, giving it an id and a LastModified time. */
    public synchronized JsonObject add(JsonObject alert) {
        JsonObject header = alert.getAsJsonObject("Header");
        long id = header.has("Id") ? header.get("Id").getAsLong() : nextId;
        nextId = Math.max(nextId, id + 1);
        header.addProperty("Id", id);
        header.addProperty("ReceivedTime", touch(alert));
        alerts.put(id, alert);
        return idAndTime(alert);
    }

    private long touch(JsonObject alert) {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        alert.getAsJsonObject("Header").addProperty("LastModified", clock);
        return clock;
    }

    private static JsonObject idAndTime(JsonObject alert) {
        JsonObject header = alert.getAsJsonObject("Header");
        JsonObject o = new JsonObject();
        o.add("Id", header.get("Id"));
        o.add("LastModified", header.get("LastModified"));
        return o;
    }

    private synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            int svc = path.lastIndexOf(".svc/");
            String op = svc < 0 ? path : path.substring(svc + 5);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/stub/alerts")) {
                if (body.length == 0) {
                    json(ex, 200, GSON.toJsonTree(alerts.values())); // a GET: the alerts the server holds
                    return;
                }
                json(ex, 200, add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
                return;
            }
            if (path.equals("/stub/systemStatus")) {
                // each organization's status is stamped with the time the server took it in
                systemStatus = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement org : systemStatus.getAsJsonArray("Organization")) org.getAsJsonObject().addProperty("LastModified", clock = Math.max(clock + 1, System.currentTimeMillis()));
                json(ex, 200, systemStatus);
                return;
            }
            if (op.equals("SystemDiscovery")) {
                JsonObject axess = data.getAsJsonObject("site").deepCopy();
                axess.addProperty("SiteUrl", query.getOrDefault("siteUrl", url()));
                JsonObject o = new JsonObject();
                o.add("Axess", axess);
                json(ex, 200, o);
                return;
            }
            String session = ex.getRequestHeaders().getFirst("SessionId");
            if (session == null) session = query.get("sessionId");
            JsonObject user = session == null ? null : sessions.get(session);
            if (user == null) {
                send(ex, 401, new byte[0], "text/plain");
                return;
            }
            JsonElement in = op.equals("LogFileUpload") || body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (op.startsWith("Resource/")) {
                send(ex, 200, file(data.getAsJsonObject("files").get(op.substring("Resource/".length()))), "audio/wav");
                return;
            }
            switch (op) {
                case "MessageList": {
                    JsonArray list = new JsonArray();
                    for (JsonObject alert : alerts.values()) list.add(idAndTime(alert));
                    json(ex, 200, list);
                    return;
                }
                case "MessageGet2":
                case "MessageGet2Lite": {
                    JsonArray messages = new JsonArray();
                    for (JsonElement id : in.getAsJsonObject().getAsJsonArray("Ids")) {
                        JsonObject alert = alerts.get(id.getAsLong());
                        if (alert != null) messages.add(alert);
                    }
                    JsonObject o = new JsonObject();
                    o.add("Messages", messages);
                    json(ex, 200, o);
                    return;
                }
                case "MessageDelivered": {
                    JsonArray out = new JsonArray();
                    for (JsonElement e : in.getAsJsonObject().getAsJsonArray("ReqData")) {
                        JsonObject alert = current(e.getAsJsonObject());
                        if (alert == null) {
                            send(ex, 409, new byte[0], "text/plain");
                            return;
                        }
                        alert.getAsJsonObject("Header").addProperty("Delivered", true);
                        touch(alert);
                        JsonObject o = idAndTime(alert);
                        o.addProperty("DeliveredSuccessfullyUpdated", true);
                        out.add(o);
                    }
                    json(ex, 200, out);
                    return;
                }
                case "MessageUpdate":
                case "MessageUpdateLite": {
                    JsonObject req = in.getAsJsonObject();
                    JsonObject alert = current(req);
                    if (alert == null) {
                        send(ex, 409, new byte[0], "text/plain");
                        return;
                    }
                    JsonObject header = alert.getAsJsonObject("Header");
                    for (String key : new String[]{"Read", "Archived", "Delivered"}) {
                        if (req.has(key)) header.add(key, req.get(key));
                    }
                    JsonObject content = alert.getAsJsonObject("UniteUsp").getAsJsonObject("Content");
                    for (String key : new String[]{"HandledStatus", "Closed"}) {
                        if (req.has(key)) content.add(key, req.get(key));
                    }
                    if (req.has("Priority")) content.add("PagingPriority", req.get("Priority"));
                    if (req.has("DisplayLayer")) content.add("ActiveDisplayLayer", req.get("DisplayLayer"));
                    touch(alert);
                    JsonObject o = new JsonObject();
                    for (String key : new String[]{"Id", "LastModified", "Archived", "Delivered", "Read", "UniteUspClass", "UniteVersion", "ReceivedTime"}) {
                        if (header.has(key)) o.add(key, header.get(key));
                    }
                    o.addProperty("Id", header.get("Id").getAsString());
                    json(ex, 200, o);
                    return;
                }
                case "DeleteByIds": {
                    JsonArray out = new JsonArray();
                    for (JsonElement e : in.getAsJsonArray()) {
                        JsonObject alert = alerts.remove(e.getAsJsonObject().get("Id").getAsLong());
                        if (alert != null) out.add(idAndTime(alert));
                    }
                    json(ex, 200, out);
                    return;
                }
                case "MessageResponseData": {
                    JsonObject req = in.getAsJsonObject();
                    responses.add(req);
                    JsonObject alert = alerts.get(req.get("Id").getAsLong());
                    if (alert != null) {
                        // the header keeps the status as the handset's number: Accepted 1 ... Failed 4, an IM's as sent
                        String status = req.get("Status").getAsString();
                        int code = Arrays.asList("", "Accepted", "Rejected", "Completed", "Failed").indexOf(status);
                        alert.getAsJsonObject("Header").addProperty("ResponseStatus", code < 0 ? Integer.parseInt(status) : code);
                        // LastModified stays: the handset gets none back and sends its update on the acknowledgement with the one it holds
                        alert.getAsJsonObject("Header").addProperty("ResponseTime", System.currentTimeMillis());
                    }
                    send(ex, 200, new byte[0], "application/json");
                    return;
                }
                case "MessageDownloadImage":
                    send(ex, 200, file(data.getAsJsonObject("files").get(in.getAsJsonObject().get("Url").getAsString())), "image/png");
                    return;
                case "GetSystemStatus":
                    json(ex, 200, systemStatus);
                    return;
                case "ConversationUpdate": {
                    JsonArray out = new JsonArray();
                    for (JsonElement e : in.getAsJsonArray()) {
                        JsonObject conversation = conversations.computeIfAbsent(e.getAsJsonObject().get("Id").getAsLong(), k -> new JsonObject());
                        for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) conversation.add(field.getKey(), field.getValue());
                        conversation.addProperty("LastModified", ++clock);
                        JsonObject o = new JsonObject();
                        o.add("Id", conversation.get("Id"));
                        o.add("LastModified", conversation.get("LastModified"));
                        out.add(o);
                    }
                    json(ex, 200, out);
                    return;
                }
                case "GetStatus":
                    json(ex, 200, new JsonObject());
                    return;
                case "GetResources":
                    json(ex, 200, data.getAsJsonObject("resources"));
                    return;
                case "GetAvailabilityStatus":
                    json(ex, 200, user.getAsJsonObject("Availability"));
                    return;
                case "SetAvailabilityStatus": {
                    JsonObject availability = in.getAsJsonObject();
                    availability.addProperty("Timestamp", ++clock);
                    user.add("Availability", availability);
                    json(ex, 200, availability);
                    return;
                }
                case "SearchUsers": {
                    // users whose first or last name starts with the pattern, a batch of them from Index on
                    JsonObject req = in.getAsJsonObject();
                    String pattern = req.get("Pattern").getAsString().toLowerCase();
                    JsonArray found = new JsonArray();
                    for (JsonObject u : sessions.values()) {
                        if (u.has("FirstName") && (u.get("FirstName").getAsString().toLowerCase().startsWith(pattern)
                                || u.get("LastName").getAsString().toLowerCase().startsWith(pattern))) {
                            JsonObject o = new JsonObject();
                            for (String key : new String[]{"Id", "FirstName", "LastName", "Initials", "ProfilePictureUrl", "CallId"}) o.add(key, u.get(key));
                            found.add(o);
                        }
                    }
                    int index = req.get("Index").getAsInt();
                    JsonArray batch = new JsonArray();
                    for (int i = index; i < Math.min(found.size(), index + req.get("BatchCount").getAsInt()); i++) batch.add(found.get(i));
                    JsonObject o = new JsonObject();
                    o.addProperty("TotalCount", String.valueOf(found.size()));
                    o.addProperty("BatchCount", batch.size());
                    o.addProperty("Index", index);
                    o.add("Users", batch);
                    json(ex, 200, o);
                    return;
                }
                case "LogFileUpload": {
                    uploads.add(query.get("filename"));
                    Path file = Files.createTempFile("axess-upload-", "-" + Paths.get(query.getOrDefault("filename", "log")).getFileName());
                    Files.write(file, body);
                    System.out.println("Axess server: log file kept in " + file);
                    send(ex, 200, new byte[0], "application/json");
                    return;
                }
                case "GetUserProfileImage":
                    send(ex, 200, file(user.get("ProfileImage")), "image/png");
                    return;
                case "QuickLaunchIcon":
                    send(ex, 200, file(data.getAsJsonObject("files").get("icon-" + query.get("id") + "-" + query.get("type"))), "image/png");
                    return;
                default:
                    send(ex, 404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, new byte[0], "text/plain");
            } catch (Exception ignored) {
            }
        }
    }

    /** The alert a request names, or null when it is gone or the request's LastModified is stale. */
    private JsonObject current(JsonObject req) {
        JsonObject alert = alerts.get(req.get("Id").getAsLong());
        if (alert == null) return null;
        long known = alert.getAsJsonObject("Header").get("LastModified").getAsLong();
        return req.has("LastModified") && req.get("LastModified").getAsLong() < known ? null : alert;
    }

    private static byte[] file(JsonElement base64) {
        return base64 == null ? new byte[0] : Base64.getDecoder().decode(base64.getAsString());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws Exception {
        send(ex, code, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws Exception {
        System.out.println("Axess server: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
