package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The server replacement's one store: every table of the seed file (stubserver/seed.json) as a list
 * of JSON records, plus sessions, verification codes and uploaded files. Callers lock on the store.
 */
final class Store {
    static final long TOKEN_LIFE_SECONDS = 7 * 24 * 3600;

    final JsonObject settings;
    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** token → user id (terminal, clazzwork and SheQu tokens each have their own prefix). */
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, Long> sessionExpiry = new HashMap<>();
    /** "who|purpose" → code and the last code per who (see AccountApi.who). */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    /** path → bytes, served by the file handler. */
    final Map<String, byte[]> files = new HashMap<>();
    final Des72 des;

    Store() {
        String text;
        try {
            text = new String(Req.readAll(Store.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        String host = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("settings").get("host").getAsString();
        JsonObject seed = JsonParser.parseString(text.replace("{host}", host)).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(relativeTime(r.getAsJsonObject()));
            tables.put(e.getKey(), rows);
        }
        des = new Des72(settings.get("extendKey").getAsString());
    }

    String host() {
        return settings.get("host").getAsString();
    }

    /** A seed time "-3h" or "-2d" becomes that long before now, "-1d 07:40" that day at 07:40 (yyyy-MM-dd HH:mm:ss). */
    private static JsonObject relativeTime(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            String t = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("-(\\d+)([hd])( \\d\\d:\\d\\d)?").matcher(t);
            if (!m.matches()) continue;
            long n = Long.parseLong(m.group(1)) * (m.group(2).equals("h") ? 3600000L : 86400000L);
            String at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - n));
            o.addProperty(e.getKey(), m.group(3) == null ? at : at.substring(0, 10) + m.group(3) + ":00");
        }
        return o;
    }

    List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : t(table)) if (p.test(o)) out.add(o);
        return out;
    }

    JsonObject first(String table, Predicate<JsonObject> p) {
        for (JsonObject o : t(table)) if (p.test(o)) return o;
        return null;
    }

    JsonObject byId(String table, long id) {
        return first(table, o -> l(o, "id") == id);
    }

    /** Adds the record with the next free id and returns it. */
    JsonObject insert(String table, JsonObject o) {
        long max = 0;
        for (JsonObject r : t(table)) max = Math.max(max, l(r, "id"));
        o.addProperty("id", max + 1);
        t(table).add(o);
        return o;
    }

    /** Keeps an uploaded file for GETs on every port; gives its URL on the terminal port. */
    String putFile(String path, byte[] data) {
        files.put(path, data);
        return "http://" + host() + ":8081" + path;
    }

    String newSession(String prefix, long userId) {
        String token = prefix + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        sessionExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFE_SECONDS * 1000);
        return token;
    }

    /** The user of a live token, or null. */
    JsonObject session(String token) {
        Long id = token == null ? null : sessions.get(token);
        if (id == null || sessionExpiry.get(token) < System.currentTimeMillis()) return null;
        return byId("users", id);
    }

    JsonObject user(String accountOrPhone) {
        return first("users", u -> s(u, "account").equals(accountOrPhone) || s(u, "dn").equals(accountOrPhone));
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsLong();
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<Long> ids(JsonObject o, String k) {
        List<Long> out = new ArrayList<>();
        JsonArray a = o == null ? null : o.getAsJsonArray(k);
        if (a != null) for (JsonElement e : a) out.add(e.getAsLong());
        return out;
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** How a password is kept: SHA-256 of the MD5 hex the client sends. */
    static String passwordHash(String md5Hex) {
        return hex("SHA-256", md5Hex.trim().toLowerCase());
    }
}
