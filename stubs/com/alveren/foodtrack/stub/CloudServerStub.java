// Stand-in for the FoodTrack cloud server, which can't be had here (see the class comment).
package com.alveren.foodtrack.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the FoodTrack cloud server, which can't be had here: it answers the calls that
 * NetworkUtilities and SyncAdapter make (user profile, food targets, food entries up and down,
 * profile update) on 127.0.0.1 at a free port, keeping everything in memory. Users, with their
 * passwords and food targets, are seeded from a JSON file (default stubs/cloud-users.json, relative
 * to the working directory). Requests need HTTP Basic auth (standard Base64); wrong ones get 401.
 * Use: {@code String base = stub.start(); AppConstants.serverBaseUrl = base;
 * AppConstants.syncServerBaseUrl = base;} ... {@code stub.stop();}
 */
public final class CloudServerStub implements HttpHandler {

    private static final String API = "/api/v1/";

    private final String usersFile;
    /** The seeded user records by username; PUT userprofile/ID/ updates them. */
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** Stored food entries in the form GET foodinfo/ returns, oldest change first. */
    private final List<JSONObject> entries = new ArrayList<JSONObject>();
    /** Dates in UTC with microseconds; a parsed date may carry an offset such as "+00:00". */
    private final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", Locale.US)
            .withZone(ZoneOffset.UTC);
    private HttpServer server;
    private int nextId = 1;

    public CloudServerStub() {
        this("stubs/cloud-users.json");
    }

    public CloudServerStub(String usersFile) {
        this.usersFile = usersFile;
    }

    /** Seeds the users, listens on a free loopback port and returns the API base (ends in "/api/v1/"). */
    public synchronized String start() throws IOException, JSONException {
        JSONArray seed = new JSONArray(new String(Files.readAllBytes(Paths.get(usersFile)), StandardCharsets.UTF_8));
        for (int i = 0; i < seed.length(); i++) {
            users.put(seed.getJSONObject(i).getString("username"), seed.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(API, this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + API;
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** The food entries stored for the user, as GET foodinfo/ returns them. */
    public synchronized List<JSONObject> foodEntries(String username) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject entry : entries) {
            if (users.containsKey(username) && entry.optString("user").equals(userUri(users.get(username)))) {
                result.add(entry);
            }
        }
        return result;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject caller = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
            if (caller == null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
                send(exchange, 401, null);
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring(API.length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONArray objects = new JSONArray();
            if (method.equals("GET") && path.equals("userprofile/")) {
                JSONObject user = users.get(query.get("user__username"));
                if (user != null) {
                    user.put("last_login", dateFormat.format(Instant.now()));
                    objects.put(profile(user));
                }
            } else if (method.equals("GET") && path.equals("foodtarget/")) {
                for (JSONObject user : users.values()) {
                    if (user.getString("id").equals(query.get("user__id")) && user.has("calorie")) {
                        objects.put(new JSONObject().put("calorie", user.getInt("calorie")).put("fat", user.getInt("fat")));
                    }
                }
            } else if (method.equals("GET") && path.equals("foodinfo/")) {
                String since = query.get("last_modified__gte");
                int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
                for (JSONObject entry : foodEntries(query.get("user__username"))) {
                    if (objects.length() < limit && (since == null
                            || !parse(entry.getString("last_modified")).isBefore(parse(since)))) {
                        objects.put(entry);
                    }
                }
            } else if (method.equals("POST") && path.equals("foodinfo/")) {
                JSONObject body = new JSONObject(read(exchange));
                JSONObject entry = new JSONObject()
                        .put("id", nextId++)
                        .put("user", userUri(caller))
                        .put("foodname", body.getString("foodname"))
                        .put("uuid", body.getString("uuid"))
                        .put("date_recorded", body.getString("date_recorded"))
                        .put("date_created", dateFormat.format(parse(body.getString("date_created"))))
                        .put("last_modified", dateFormat.format(Instant.now()))
                        .put("metadata", body.get("metadata").toString());
                entry.put("resource_uri", API + "foodinfo/" + entry.getInt("id") + "/");
                // A re-sent entry (same uuid) replaces the stored one.
                for (int i = entries.size() - 1; i >= 0; i--) {
                    if (entries.get(i).getString("uuid").equals(entry.getString("uuid"))) {
                        entries.remove(i);
                    }
                }
                entries.add(entry);
                send(exchange, 201, entry);
                return;
            } else if (method.equals("PUT") && path.matches("userprofile/\\d+/")) {
                JSONObject body = new JSONObject(read(exchange));
                for (JSONObject user : users.values()) {
                    if (path.equals("userprofile/" + user.getString("id") + "/")) {
                        if (body.has("age")) user.put("age", body.getInt("age"));
                        if (body.has("gender")) user.put("gender", body.getString("gender"));
                        if (body.has("height")) user.put("height", body.getInt("height"));
                        if (body.has("weight")) user.put("weight", body.getDouble("weight"));
                        send(exchange, 200, profile(user));
                        return;
                    }
                }
                send(exchange, 404, null);
                return;
            } else {
                send(exchange, 404, null);
                return;
            }
            send(exchange, 200, new JSONObject().put("objects", objects));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, null);
        }
    }

    /** The seeded user whose name and password the Basic header carries, or null. */
    private JSONObject authenticate(String header) {
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring("Basic ".length())),
                    StandardCharsets.UTF_8);
            JSONObject user = users.get(pair.substring(0, pair.indexOf(':')));
            return user != null && user.getString("password").equals(pair.substring(pair.indexOf(':') + 1)) ? user : null;
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    private static Instant parse(String date) {
        return Instant.from(DateTimeFormatter.ISO_DATE_TIME.withZone(ZoneOffset.UTC).parse(date));
    }

    private static String userUri(JSONObject user) {
        return API + "user/" + user.optString("id") + "/";
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        JSONObject account = new JSONObject();
        for (String key : new String[] {"username", "id", "email", "first_name", "last_name", "date_joined", "last_login"}) {
            account.put(key, user.opt(key));
        }
        account.put("resource_uri", userUri(user));
        JSONObject profile = new JSONObject().put("user", account)
                .put("id", user.get("id"))
                .put("resource_uri", API + "userprofile/" + user.getString("id") + "/")
                .put("first_login", user.get("date_joined"));
        for (String key : new String[] {"age", "gender", "height", "weight"}) {
            profile.put(key, user.get(key));
        }
        return profile;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
