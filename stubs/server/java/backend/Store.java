// Stand-in for the app's backend server: the in-memory data of every account and the shared catalog.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class Store {
    final AtomicInteger ids = new AtomicInteger(1000);
    final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Account> sessions = new ConcurrentHashMap<>();
    final JsonObject catalog;
    /** Conversations between chat users ("m_<id>" masters, "c_<id>" clients). */
    final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();
    /** Uploaded images, served back under /images/{id}. */
    final Map<Integer, byte[]> images = new ConcurrentHashMap<>();
    final Map<String, List<JsonObject>> uploads = new ConcurrentHashMap<>();

    Store() {
        InputStream in = Store.class.getResourceAsStream("/backend-catalog.json");
        if (in == null) {
            throw new IllegalStateException("backend-catalog.json is not on the classpath");
        }
        catalog = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    int nextId() {
        return ids.incrementAndGet();
    }

    Account byEmail(String email, String role) {
        if (email == null) return null;
        for (Account a : accounts.values()) {
            if (role.equals(a.role) && email.trim().equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    /** One account: a master (or a salon employee, who is a master too) or a customer. */
    static final class Account {
        final int id;
        final String role;
        String email;
        String password;
        Account employer;
        final JsonObject profile = new JsonObject();
        final Map<String, Coll> colls = new ConcurrentHashMap<>();
        JsonObject workSlots = weekObject();
        JsonObject fixedSlots = weekObject();
        final TreeMap<String, JsonObject> schedule = new TreeMap<>();
        final TreeSet<String> dayoffs = new TreeSet<>();
        JsonObject customSettings = new JsonObject();
        JsonObject masterSettings = new JsonObject();
        JsonArray smsSettings = new JsonArray();
        final List<String> purchases = new ArrayList<>();
        boolean paid;
        String phoneCode;
        final Map<Integer, Boolean> readOffers = new ConcurrentHashMap<>();

        Account(int id, String role) {
            this.id = id;
            this.role = role;
        }

        Coll coll(String name) {
            return colls.computeIfAbsent(name, n -> new Coll());
        }

        String chatId() {
            return ("customer".equals(role) ? "c_" : "m_") + id;
        }
    }

    /** A collection of JSON records keyed by id, in creation order. */
    static final class Coll {
        final Map<Integer, JsonObject> items = new LinkedHashMap<>();
        final Map<Integer, Long> stamps = new ConcurrentHashMap<>();

        synchronized JsonObject put(int id, JsonObject o) {
            o.addProperty("id", id);
            String now = Json.now();
            if (!o.has("created_at") || o.get("created_at").isJsonNull()) o.addProperty("created_at", now);
            o.addProperty("updated_at", now);
            items.put(id, o);
            stamps.put(id, System.currentTimeMillis());
            return o;
        }

        synchronized JsonObject get(int id) {
            return items.get(id);
        }

        synchronized JsonObject remove(int id) {
            stamps.remove(id);
            return items.remove(id);
        }

        synchronized List<JsonObject> all() {
            return new ArrayList<>(items.values());
        }

        long stamp(int id) {
            Long s = stamps.get(id);
            return s == null ? 0 : s;
        }
    }

    static JsonObject weekObject() {
        JsonObject o = new JsonObject();
        for (String d : Json.WEEK) o.add(d, new JsonArray());
        return o;
    }

    /** Small JSON helpers shared by the handlers. */
    static final class Json {
        static final String[] WEEK = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

        static String now() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        }

        static String str(JsonObject o, String key) {
            if (o == null) return null;
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
        }

        static double num(JsonElement e) {
            if (e == null || e.isJsonNull()) return 0;
            try {
                if (e.isJsonPrimitive()) {
                    String s = e.getAsString().trim().replace(',', '.');
                    return s.isEmpty() ? 0 : Double.parseDouble(s);
                }
            } catch (NumberFormatException ignored) {
            }
            return 0;
        }

        static double num(JsonObject o, String key) {
            return o == null ? 0 : num(o.get(key));
        }

        static int integer(JsonObject o, String key) {
            return (int) Math.round(num(o, key));
        }

        static boolean bool(JsonObject o, String key) {
            JsonElement e = o == null ? null : o.get(key);
            if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            String s = p.getAsString();
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }

        static JsonPrimitive money(double v) {
            double r = Math.round(v * 100) / 100.0;
            return r == Math.rint(r) ? new JsonPrimitive((long) r) : new JsonPrimitive(r);
        }

        /** The "yyyy-MM-dd" part of a date or date-time string, or null. */
        static LocalDate day(String s) {
            if (s == null || s.length() < 10) return null;
            try {
                return LocalDate.parse(s.substring(0, 10));
            } catch (RuntimeException e) {
                return null;
            }
        }

        static LocalDate day(JsonObject o, String key) {
            return day(str(o, key));
        }

        static JsonArray array(Collection<? extends JsonElement> items) {
            JsonArray a = new JsonArray();
            for (JsonElement e : items) a.add(e);
            return a;
        }

        static JsonArray ints(Collection<Integer> items) {
            JsonArray a = new JsonArray();
            for (Integer e : items) a.add(e);
            return a;
        }

        static List<Integer> intList(JsonElement e) {
            List<Integer> out = new ArrayList<>();
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    if (x.isJsonPrimitive()) out.add((int) Math.round(num(x)));
                    else if (x.isJsonObject() && x.getAsJsonObject().has("id")) out.add(integer(x.getAsJsonObject(), "id"));
                }
            } else if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
                for (String s : e.getAsString().split(",")) {
                    try {
                        out.add(Integer.parseInt(s.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            return out;
        }

        /** Copies every member of src into dst; a JSON null removes the key. */
        static JsonObject merge(JsonObject dst, JsonObject src) {
            if (src != null) {
                for (Map.Entry<String, JsonElement> e : src.entrySet()) {
                    if (e.getValue() == null || e.getValue() instanceof JsonNull) dst.remove(e.getKey());
                    else dst.add(e.getKey(), e.getValue().deepCopy());
                }
            }
            return dst;
        }

        static JsonObject obj(Object... kv) {
            JsonObject o = new JsonObject();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                Object v = kv[i + 1];
                String k = (String) kv[i];
                if (v == null) o.add(k, JsonNull.INSTANCE);
                else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
                else if (v instanceof Number) o.addProperty(k, (Number) v);
                else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
                else o.addProperty(k, v.toString());
            }
            return o;
        }
    }
}
