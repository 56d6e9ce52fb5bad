/*
 * Stand-in for the app's cloud server (the API its server SDK talks to).
 * A plain in-memory HTTP server speaking the wire format of stubs/PROTOCOL.md; the SMS gateway it
 * would use is outside, so texts are kept in an outbox that runs and tests read.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class ServerStandIn {

    public static final String SMS_FROM = "+15555550100";
    // Junctures: a caller's location and a contact's location within 15 minutes and 200 metres.
    static final long JUNCTURE_SECONDS = 15 * 60;
    private final long startMillis = System.currentTimeMillis();
    static final double JUNCTURE_METRES = 200;

    public record Sms(String from, String to, String body) { }

    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    static class Account {
        int id; String phone, ekey, password;
        final Map<String, String> settings = new LinkedHashMap<>();
        final List<Contact> contacts = new ArrayList<>();
        final List<double[]> locations = new ArrayList<>(); // {latitude, longitude, epoch seconds}
        final List<Note> notes = new ArrayList<>();
        String contactHash; long contactEpoch;
    }
    record Contact(String key, String phone, String name) { }
    record Session(Account account, String time, long[] secret) { }
    record ActionToken(Account account, int type, long expiresMs) { }
    record Folder(String key, String name, Account owner) { }
    record StoredFile(String quickKey, String name, Folder folder, byte[] data) { }
    static class Note {
        Account from; long timestamp, seq; List<String> resources; String broadcastClass, message, template;
        boolean read;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<String, Account> accountsByEkey = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>(); // code -> phone
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, ActionToken> actionTokens = new HashMap<>();
    private final Map<String, Folder> folders = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<Account, Map<String, String[]>> devices = new HashMap<>(); // push token -> {id, token}
    private final Map<String, String> incidents = new HashMap<>(); // incident id -> software token
    private final List<Sms> outbox = new ArrayList<>();
    private final List<Map<String, String>> softwareLog = new ArrayList<>();
    private int nextDeviceId = 1, nextIncidentId = 1;
    private long nextNoteSeq = 1;

    private final HttpServer server;
    private final ExecutorService executor;

    private ServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "server-stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1 and points {@code pool.server} at it. */
    public static ServerStandIn start() throws IOException {
        ServerStandIn s = new ServerStandIn(0);
        System.setProperty("pool.server", s.baseUrl());
        return s;
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn s = new ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in listening on " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (baseUrl().equals(System.getProperty("pool.server"))) System.clearProperty("pool.server");
    }

    /** The last text "sent" to that phone, or null. */
    public synchronized Sms lastSms(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).to().equals(phone)) return outbox.get(i);
        return null;
    }

    /** Every /software/ call in order: its parameters plus "call" (e.g. "track_error"). */
    public synchronized List<Map<String, String>> softwareLog() {
        return new ArrayList<>(softwareLog);
    }

    public synchronized List<Map<String, String>> trackedErrors() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : softwareLog) if ("track_error".equals(m.get("call"))) out.add(m);
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            List<String[]> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.matches("/api/[^/]+/upload/simple\\.php")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                reply(ex, 200, "application/json", api("upload/simple", () -> upload(query, ex, body)));
            } else if (path.startsWith("/api/") && path.endsWith(".php") && path.indexOf('/', 5) > 0) {
                List<String[]> params = new ArrayList<>(query);
                params.addAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                String action = path.substring(path.indexOf('/', 5) + 1, path.length() - 4);
                reply(ex, 200, "application/json", api(action, () -> call(action, path, params)));
            } else if (path.startsWith("/download/")) {
                StoredFile f = file(path.substring(10).split("/")[0]);
                if (f == null) reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else reply(ex, 200, contentType(f), f.data());
            } else if (path.equals("/conversion_server.php")) {
                conversion(ex, query);
            } else if (path.equals("/sms/outbox")) {
                Sms sms = lastSms(String.valueOf(get(query, "phone")));
                Map<String, Object> m = new LinkedHashMap<>();
                if (sms != null) { m.put("from", sms.from()); m.put("body", sms.body()); }
                reply(ex, sms == null ? 404 : 200, "application/json", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private byte[] api(String action, Supplier<Map<String, Object>> work) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("action", action);
        try {
            Map<String, Object> fields;
            synchronized (this) { fields = work.get(); }
            r.put("result", "Success");
            r.put("error", 0);
            r.putAll(fields);
        } catch (ApiError e) {
            r.put("result", "Error");
            r.put("error", e.code);
            r.put("message", e.getMessage());
        }
        return gson.toJson(Map.of("response", r)).getBytes(StandardCharsets.UTF_8);
    }

    private static List<String[]> parseForm(String s) {
        List<String[]> out = new ArrayList<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.add(new String[]{URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
        }
        return out;
    }

    private static String get(List<String[]> params, String name) {
        String v = null;
        for (String[] p : params) if (p[0].equals(name)) v = p[1];
        return v;
    }

    private static String need(List<String[]> params, String name) {
        String v = get(params, name);
        if (v == null || v.isEmpty()) throw new ApiError(100, "Missing or invalid parameter: " + name);
        return v;
    }

    private static int needInt(List<String[]> params, String name, int min, int max) {
        try {
            int v = Integer.parseInt(need(params, name));
            if (v >= min && v <= max) return v;
        } catch (NumberFormatException ignored) { }
        throw new ApiError(100, "Missing or invalid parameter: " + name);
    }

    // ---------------------------------------------------------------- API calls

    private Map<String, Object> call(String action, String uri, List<String[]> p) {
        Map<String, Object> r = new LinkedHashMap<>();
        switch (action) {
            case "user/pre_validate": preValidate(p); return r;
            case "user/register": return register(p);
            case "user/get_session_token": return sessionToken(p);
            default: break;
        }
        Account me = checkSession(uri, p);
        switch (action) {
            case "user/get_action_token": {
                String type = need(p, "type");
                int t = type.equals("image") || type.equals("1") ? 1 : type.equals("upload") || type.equals("2") ? 2 : 0;
                if (t == 0) throw new ApiError(100, "Missing or invalid parameter: type");
                int lifespan = get(p, "lifespan") == null ? 1440 : needInt(p, "lifespan", 1, 1440);
                String token = randomKey(60);
                actionTokens.put(token, new ActionToken(me, t, System.currentTimeMillis() + lifespan * 60_000L));
                r.put("action_token", token);
                return r;
            }
            case "user/set_settings": {
                for (String[] kv : p) if (!List.of("session_token", "signature", "response_format").contains(kv[0])) me.settings.put(kv[0], kv[1]);
                if (me.settings.isEmpty()) throw new ApiError(100, "No settings given");
                return r;
            }
            case "device/add_device": {
                String name = need(p, "display_name"), push = need(p, "push_token");
                need(p, "device_type");
                String[] d = devices.computeIfAbsent(me, a -> new LinkedHashMap<>())
                        .computeIfAbsent(push, k -> new String[]{String.valueOf(nextDeviceId++), randomKey(32), null});
                d[2] = name;
                r.put("device", Map.of("device_id", Integer.parseInt(d[0]), "device_token", d[1]));
                return r;
            }
            case "device/report_location": reportLocations(me, need(p, "locations")); return r;
            case "device/fetch_junctures": r.put("junctures", junctures(me, need(p, "start_date"), need(p, "end_date"))); return r;
            case "contact/add": r.put("results", addContacts(me, p)); return r;
            case "contact/fetch": return fetchContacts(me, "revision_only".equals(get(p, "method")));
            case "folder/create": {
                String name = need(p, "foldername");
                Folder f = null;
                if (!"yes".equals(get(p, "allow_duplicate_name"))) {
                    for (Folder g : folders.values()) if (g.owner() == me && g.name().equals(name)) f = g;
                }
                if (f == null) { f = new Folder(randomKey(13), name, me); folders.put(f.key(), f); }
                r.put("folder_key", f.key());
                return r;
            }
            case "file/get_links": {
                String type = get(p, "link_type");
                if (type != null && !type.equals("direct_download")) throw new ApiError(100, "Missing or invalid parameter: link_type");
                List<Map<String, Object>> links = new ArrayList<>();
                for (String qk : need(p, "quick_key").split(",")) {
                    StoredFile f = files.get(qk);
                    if (f == null) throw new ApiError(110, "Unknown quick key: " + qk);
                    links.add(Map.of("quickkey", qk, "direct_download", baseUrl() + "/download/" + qk + "/"
                            + URLEncoder.encode(f.name(), StandardCharsets.UTF_8).replace("+", "%20")));
                }
                r.put("links", links);
                return r;
            }
            case "device/share_resources": share(me, p); return r;
            case "notifications/peek_cache": {
                List<Note> notes = notes(me, get(p, "broadcast_class"));
                r.put("num_unread", notes.stream().filter(n -> !n.read).count());
                r.put("num_total", notes.size());
                return r;
            }
            case "notifications/get_cache": return getCache(me, p);
            case "software/start_first_run": case "software/complete_first_run":
            case "software/start_incident": case "software/track_error":
                return software(action.substring(9), p);
            default: throw new ApiError(110, "Unknown API call: " + action);
        }
    }

    private void preValidate(List<String[]> p) {
        need(p, "application_id");
        String phone = need(p, "phone");
        if (!phone.matches("\\+[1-9][0-9]{6,14}")) throw new ApiError(100, "Missing or invalid parameter: phone");
        pendingCodes.values().remove(phone);
        String code;
        do { code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)); } while (pendingCodes.containsKey(code));
        pendingCodes.put(code, phone);
        Sms sms = new Sms(SMS_FROM, phone, "Your Pool code is " + code);
        outbox.add(sms);
        System.out.println("[sms] from " + sms.from() + " to " + phone + ": " + sms.body());
    }

    private Map<String, Object> register(List<String[]> p) {
        need(p, "application_id");
        String code = get(p, "validation_code");
        if (code == null) throw new ApiError(100, "Missing or invalid parameter: validation_code");
        String phone = pendingCodes.remove(code);
        if (phone == null) throw new ApiError(281, "Unknown or Invalid code");
        Account a = accountsByPhone.get(phone);
        if (a == null) {
            a = new Account();
            a.id = accountsByPhone.size() + 1;
            a.phone = phone;
            a.ekey = randomKey(32);
            a.password = randomKey(40);
            accountsByPhone.put(phone, a);
            accountsByEkey.put(a.ekey, a);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ekey", a.ekey);
        r.put("permanent_token", a.password);
        return r;
    }

    private Map<String, Object> sessionToken(List<String[]> p) {
        String ekey = need(p, "ekey"), password = need(p, "password");
        need(p, "application_id");
        String version = get(p, "token_version");
        if (version != null && !version.equals("2")) throw new ApiError(100, "Missing or invalid parameter: token_version");
        Account a = accountsByEkey.get(ekey);
        if (a == null || !a.password.equals(password)) throw new ApiError(107, "Invalid credentials");
        String token = randomKey(60);
        // Seconds since this server started: the app keeps the time in a REAL column and reads it back
        // with six significant digits, so a short value keeps the signature's time intact.
        String time = String.valueOf((System.currentTimeMillis() - startMillis) / 1000);
        long secret = 1 + random.nextInt(2147483646);
        sessions.put(token, new Session(a, time, new long[]{secret}));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("session_token", token);
        r.put("secret_key", secret);
        r.put("time", time);
        r.put("pkey", md5(a.ekey).substring(0, 10));
        r.put("ekey", a.ekey);
        return r;
    }

    /** Checks session_token and signature (PoolClient's recipe), then advances the secret key. */
    private Account checkSession(String uri, List<String[]> p) {
        Session s = sessions.get(get(p, "session_token"));
        if (s == null) throw new ApiError(105, "Invalid session token");
        StringBuilder q = new StringBuilder();
        String signature = null;
        for (String[] kv : p) {
            if (kv[0].equals("signature")) { signature = kv[1]; break; }
            q.append(q.length() == 0 ? "" : "&").append(kv[0]).append('=').append(kv[1]);
        }
        long key = s.secret()[0];
        if (signature == null || !signature.equals(md5((key % 256) + s.time() + uri + "?" + q))) {
            throw new ApiError(127, "Invalid signature");
        }
        s.secret()[0] = 16807L * key % 2147483647L;
        return s.account();
    }

    private void reportLocations(Account me, String json) {
        List<double[]> parsed = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                double lat = o.get("latitude").getAsDouble(), lon = o.get("longitude").getAsDouble();
                long t = o.get("epoch_time").getAsLong();
                if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new IllegalArgumentException();
                parsed.add(new double[]{lat, lon, t});
            }
        } catch (RuntimeException e) {
            throw new ApiError(100, "Missing or invalid parameter: locations");
        }
        me.locations.addAll(parsed);
    }

    /** The locations reported for that phone's account, {latitude, longitude, epoch}, in order. */
    public synchronized List<double[]> reportedLocations(String phone) {
        Account a = accountsByPhone.get(phone);
        return a == null ? new ArrayList<>() : new ArrayList<>(a.locations);
    }

    /** The settings that phone's account has set (user/set_settings). */
    public synchronized Map<String, String> settings(String phone) {
        Account a = accountsByPhone.get(phone);
        return a == null ? new LinkedHashMap<>() : new LinkedHashMap<>(a.settings);
    }

    private List<Map<String, Object>> junctures(Account me, String startDate, String endDate) {
        long from, to;
        try {
            // Days in the server's time zone, both ends included.
            ZoneId zone = ZoneId.systemDefault();
            from = LocalDate.parse(startDate.replace('/', '-')).atStartOfDay(zone).toEpochSecond();
            to = LocalDate.parse(endDate.replace('/', '-')).plusDays(1).atStartOfDay(zone).toEpochSecond();
        } catch (RuntimeException e) {
            throw new ApiError(100, "Missing or invalid parameter: start_date or end_date");
        }
        if (from >= to) throw new ApiError(100, "Missing or invalid parameter: start_date after end_date");
        TreeMap<Long, List<String>> byTime = new TreeMap<>();
        for (double[] mine : me.locations) {
            long t = (long) mine[2];
            if (t < from || t >= to) continue;
            for (Contact c : me.contacts) {
                Account other = accountsByPhone.get(c.phone());
                if (other == null || other == me) continue;
                for (double[] theirs : other.locations) {
                    if (Math.abs(theirs[2] - mine[2]) <= JUNCTURE_SECONDS
                            && metres(mine[0], mine[1], theirs[0], theirs[1]) <= JUNCTURE_METRES) {
                        List<String> keys = byTime.computeIfAbsent(t, k -> new ArrayList<>());
                        if (!keys.contains(c.key())) keys.add(c.key());
                        break;
                    }
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        byTime.forEach((t, keys) -> out.add(Map.of("epoch_time", t, "contacts", keys)));
        return out;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private List<Map<String, Object>> addContacts(Account me, List<String[]> p) {
        String type = need(p, "contact_type");
        if (!type.equals("phone")) throw new ApiError(100, "Missing or invalid parameter: contact_type");
        List<JsonObject> list = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(need(p, "contacts")).getAsJsonArray()) list.add(e.getAsJsonObject());
        } catch (RuntimeException e) {
            throw new ApiError(100, "Missing or invalid parameter: contacts");
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (JsonObject o : list) {
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("uniqid", o.has("uniqid") && !o.get("uniqid").isJsonNull() ? o.get("uniqid").getAsString() : null);
            String phone = o.has("phone") && !o.get("phone").isJsonNull() ? o.get("phone").getAsString() : "";
            if (!phone.matches("\\+[1-9][0-9]{6,14}")) {
                res.put("status", "Error");
                results.add(res);
                continue;
            }
            String name = o.has("display_name") && !o.get("display_name").isJsonNull() ? o.get("display_name").getAsString() : phone;
            Contact c = null;
            for (int i = 0; i < me.contacts.size(); i++) {
                if (me.contacts.get(i).phone().equals(phone)) {
                    c = new Contact(me.contacts.get(i).key(), phone, name);
                    me.contacts.set(i, c);
                }
            }
            if (c == null) { c = new Contact(randomKey(11), phone, name); me.contacts.add(c); }
            res.put("status", "Success");
            res.put("contact_key", c.key());
            results.add(res);
        }
        return results;
    }

    private Map<String, Object> fetchContacts(Account me, boolean revisionOnly) {
        List<Map<String, Object>> contacts = new ArrayList<>();
        StringBuilder all = new StringBuilder();
        for (Contact c : me.contacts) {
            String type = accountsByPhone.containsKey(c.phone()) ? "mediafire" : "phone";
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("contact_key", c.key());
            m.put("contact_type", type);
            m.put("display_name", c.name());
            m.put("phone", c.phone());
            contacts.add(m);
            all.append(c.key()).append('|').append(type).append('|').append(c.name()).append('|').append(c.phone()).append('\n');
        }
        String hash = md5(all.toString());
        if (!hash.equals(me.contactHash)) {
            me.contactHash = hash;
            me.contactEpoch = Math.max(System.currentTimeMillis() / 1000, me.contactEpoch + 1);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("hash", hash);
        r.put("epoch", me.contactEpoch);
        if (!revisionOnly) r.put("contacts", contacts);
        return r;
    }

    private void share(Account me, List<String[]> p) {
        List<String> resources = List.of(need(p, "resources").split(","));
        for (String key : resources) {
            Folder f = folders.get(key);
            if (f == null || f.owner() != me) throw new ApiError(110, "Unknown folder: " + key);
        }
        String keys = need(p, "contacts");
        String broadcastClass = need(p, "broadcast_class");
        if (!"yes".equals(get(p, "send_notification"))) return;
        for (String key : keys.split(",")) {
            // Keys that are not the caller's, or whose phone has no account, get no notification.
            for (Contact c : me.contacts) {
                Account to = c.key().equals(key) ? accountsByPhone.get(c.phone()) : null;
                if (to == null || to == me) continue;
                Note n = new Note();
                n.from = me;
                n.timestamp = System.currentTimeMillis() / 1000;
                n.seq = nextNoteSeq++;
                n.resources = resources;
                n.broadcastClass = broadcastClass;
                n.message = get(p, "message") == null ? "" : get(p, "message");
                n.template = get(p, "message_template") == null ? "default" : get(p, "message_template");
                to.notes.add(n);
            }
        }
    }

    private List<Note> notes(Account me, String broadcastClass) {
        List<Note> out = new ArrayList<>();
        for (Note n : me.notes) if (broadcastClass == null || broadcastClass.equals(n.broadcastClass)) out.add(n);
        out.sort(Comparator.comparingLong((Note n) -> n.timestamp).thenComparingLong(n -> n.seq).reversed());
        return out;
    }

    private Map<String, Object> getCache(Account me, List<String[]> p) {
        int limit = needInt(p, "limit", 0, Integer.MAX_VALUE), start = needInt(p, "start", 0, Integer.MAX_VALUE);
        List<Note> notes = notes(me, get(p, "broadcast_class"));
        List<Map<String, Object>> out = new ArrayList<>();
        int end = (int) Math.min(notes.size(), (long) start + limit);
        for (int i = start; i < end; i++) {
            Note n = notes.get(i);
            n.read = true;
            // The actor is the sharer as the recipient knows it, looked up when delivered; a
            // recipient with no contact for the sharer gets "nocontact-<id>", which matches none of
            // its contact keys.
            String actor = "nocontact-" + n.from.id;
            for (Contact c : me.contacts) if (c.phone().equals(n.from.phone)) { actor = c.key(); break; }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("actor", actor);
            m.put("timestamp", n.timestamp);
            m.put("resource", n.resources);
            m.put("broadcast_class", n.broadcastClass);
            m.put("message", n.message);
            m.put("message_template", n.template);
            out.add(m);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("num_older", Math.max(0, notes.size() - end));
        r.put("notifications", out);
        return r;
    }

    private Map<String, Object> software(String call, List<String[]> p) {
        String token = need(p, "token");
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("call", call);
        for (String[] kv : p) if (!List.of("session_token", "signature", "response_format").contains(kv[0])) entry.put(kv[0], kv[1]);
        Map<String, Object> r = new LinkedHashMap<>();
        switch (call) {
            case "complete_first_run":
                boolean started = false;
                for (Map<String, String> m : softwareLog) started |= "start_first_run".equals(m.get("call")) && token.equals(m.get("token"));
                if (!started) throw new ApiError(110, "Unknown software token");
                break;
            case "start_incident":
                String id = String.valueOf(nextIncidentId++);
                incidents.put(id, token);
                entry.put("incident_id", id);
                r.put("incident_id", id);
                break;
            case "track_error":
                if (!token.equals(incidents.get(need(p, "incident_id")))) throw new ApiError(110, "Unknown incident");
                need(p, "class");
                need(p, "id");
                break;
            default:
                break;
        }
        softwareLog.add(entry);
        return r;
    }

    // ---------------------------------------------------------------- uploads and files

    private Map<String, Object> upload(List<String[]> q, HttpExchange ex, byte[] body) {
        ActionToken t = actionTokens.get(get(q, "session_token"));
        if (t == null || t.type() != 2 || t.expiresMs() < System.currentTimeMillis()) throw new ApiError(105, "Invalid session token");
        Folder folder = folders.get(need(q, "folder_key"));
        if (folder == null || folder.owner() != t.account()) throw new ApiError(110, "Unknown folder");
        String name = need(q, "filename");
        String size = ex.getRequestHeaders().getFirst("x-filesize"), hash = ex.getRequestHeaders().getFirst("x-filehash");
        if (size != null && !size.equals(String.valueOf(body.length))) throw new ApiError(100, "Invalid parameter: x-filesize");
        if (hash != null && !hash.equalsIgnoreCase(hex(digest("SHA-256", body)))) throw new ApiError(100, "Invalid parameter: x-filehash");
        StoredFile f = new StoredFile(randomKey(15), name, folder, body);
        files.put(f.quickKey(), f);
        Map<String, Object> up = new LinkedHashMap<>();
        up.put("key", randomKey(11));
        up.put("result", 0);
        up.put("quickkey", f.quickKey());
        up.put("filename", name);
        return new LinkedHashMap<>(Map.of("doupload", up));
    }

    private synchronized StoredFile file(String quickKey) {
        return files.get(quickKey);
    }

    private void conversion(HttpExchange ex, List<String[]> q) throws IOException {
        StoredFile f;
        int status;
        synchronized (this) {
            ActionToken t = actionTokens.get(get(q, "session_token"));
            f = files.get(get(q, "quickkey"));
            if (!"i".equals(get(q, "doc_type")) || get(q, "size_id") == null) status = 400;
            else if (t == null || t.type() != 1 || t.expiresMs() < System.currentTimeMillis()) status = 403;
            else status = f == null ? 404 : 200;
        }
        if (status != 200) reply(ex, status, "text/plain", ("error " + status).getBytes(StandardCharsets.UTF_8));
        else reply(ex, 200, contentType(f), f.data());
    }

    private static String contentType(StoredFile f) {
        byte[] d = f.data();
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        String guess = URLConnection.guessContentTypeFromName(f.name());
        return guess == null ? "application/octet-stream" : guess;
    }

    // ---------------------------------------------------------------- helpers

    private String randomKey(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String md5(String s) {
        return hex(digest("MD5", s.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
