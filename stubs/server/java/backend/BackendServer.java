// Stand-in for the app's backend server (the real one is not available here): an HTTP server on
// 127.0.0.1 that serves the paths of ru.dalvetix.api.SalonsAPI from in-memory data, plus the upload
// endpoints of the embedded session-recording SDK.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Store store = new Store();
    final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile String lastCode;

    private BackendServer(int port) throws IOException {
        Api.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            log("listening on http://127.0.0.1:" + server.port());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend stand-in on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Runs the server by itself until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start(Integer.parseInt(System.getProperty("salon.server.port", "8080")));
        new java.util.concurrent.CountDownLatch(1).await();
    }

    // ---- hooks for tests only: the server itself answers unpaid ----

    public void setPaid(String email, boolean paid) {
        synchronized (store) {
            master(email).paid = paid;
        }
    }

    public void setPro(String email, boolean pro) {
        synchronized (store) {
            master(email).profile.addProperty("is_pro", pro);
        }
    }

    public void addPurchase(String email, String productId) {
        synchronized (store) {
            master(email).purchases.add(productId);
        }
    }

    /** A customer's review of this master, as the customers' review request leaves it. */
    public void addReview(String email, String customerName, int rating, String body) {
        synchronized (store) {
            Store.Account a = master(email);
            JsonObject customer = new JsonObject();
            customer.addProperty("name", customerName);
            JsonObject review = new JsonObject();
            review.addProperty("master_id", a.id);
            review.addProperty("rating", rating);
            review.addProperty("body", body);
            review.add("customer", customer);
            a.coll("reviews").put(store.nextId(), review);
        }
    }

    /** A marketplace client's booking (date yyyy-MM-dd, start and length in hours), as the customers' booking request leaves it: waiting for the master. */
    public int addMarketplaceBooking(String email, String customerName, String phone, String date, float start, float hours) {
        synchronized (store) {
            Store.Account a = master(email);
            Store.Account customer = new Store.Account(store.nextId(), "customer");
            customer.profile.addProperty("name", customerName);
            customer.profile.addProperty("phone", phone);
            store.accounts.put(customer.id, customer);
            JsonObject contact = new JsonObject();
            contact.addProperty("name", customerName);
            contact.addProperty("phone", phone);
            contact.addProperty("customer_id", customer.id);
            for (String flag : new String[]{"active", "is_new", "is_real", "is_from_marketplace"}) contact.addProperty(flag, true);
            int contactId = store.nextId();
            a.coll("contacts").put(contactId, contact);
            JsonObject e = new JsonObject();
            e.addProperty("kind", "event");
            e.addProperty("state", "waiting");
            e.addProperty("master_id", a.id);
            e.addProperty("owner_id", a.id);
            e.addProperty("customer_id", customer.id);
            e.addProperty("contact_id", contactId);
            e.addProperty("date", date);
            e.addProperty("start_slot", start);
            e.addProperty("duration", hours);
            e.addProperty("comment", "");
            e.addProperty("received_money", 0);
            e.addProperty("total_price", 0);
            e.addProperty("total_price_with_discount", 0);
            e.add("event_services", new com.google.gson.JsonArray());
            e.add("images", new com.google.gson.JsonArray());
            com.google.gson.JsonArray approved = new com.google.gson.JsonArray();
            approved.add("consumer");
            e.add("approved_by", approved);
            e.addProperty("thanks_to_moiprofi", true);
            int id = store.nextId();
            a.coll("events").put(id, e);
            return id;
        }
    }

    /** Money (in hundredths) that clients' prepayments brought to the master's savings account. */
    public void addSavings(String email, long hundredths) {
        synchronized (store) {
            Store.Account a = master(email);
            List<JsonObject> accounts = a.coll("saving_accounts").all();
            JsonObject acc = accounts.isEmpty() ? new JsonObject() : accounts.get(0);
            if (accounts.isEmpty()) {
                acc.addProperty("client_type", "Master");
                acc.addProperty("client_id", a.id);
                acc.addProperty("service", "card");
                acc.addProperty("currency", "");
                acc.addProperty("amount", 0);
            }
            acc.addProperty("amount", acc.get("amount").getAsLong() + hundredths);
            a.coll("saving_accounts").put(accounts.isEmpty() ? store.nextId() : acc.get("id").getAsInt(), acc);
        }
    }

    /** A client's prepayment of a visit: the visit asks for percents of its price, and the client has paid the amount (hundredths). */
    public void addPrepayment(String email, int eventId, int percents, long hundredths) {
        synchronized (store) {
            Store.Account a = master(email);
            JsonObject e = a.coll("events").get(eventId);
            e.add("prepayment", Store.Json.obj("accept", true, "percents", percents));
            a.coll("events").put(eventId, e);
            a.coll("payments").put(store.nextId(), Store.Json.obj("event_id", eventId, "amount", hundredths, "currency", "",
                    "status", "success", "service", "card"));
        }
    }

    /** The last phone-confirmation code sent to this account (also written to the log). */
    public String lastPhoneCode(String email) {
        synchronized (store) {
            return master(email).phoneCode;
        }
    }

    public String lastPhoneCode() {
        return lastCode;
    }

    /** Bodies posted by the session-recording SDK to the given path, e.g. "api/uploadSession". */
    public List<JsonObject> uploads(String path) {
        List<JsonObject> list = store.uploads.get(path.startsWith("/") ? path.substring(1) : path);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    private Store.Account master(String email) {
        Store.Account a = store.byEmail(email, "master");
        if (a == null) throw new IllegalArgumentException("no master " + email);
        return a;
    }

    void phoneCode(Store.Account a, String phone) {
        String previous = a.phoneCode;
        do {
            // a new code each time, so a code sent earlier no longer confirms the phone
            a.phoneCode = String.format("%04d", new java.util.Random().nextInt(10000));
        } while (a.phoneCode.equals(previous));
        lastCode = a.phoneCode;
        log("phone confirmation code for " + a.email + " (" + phone + "): " + a.phoneCode);
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    // ---- routing ----

    enum Auth { NONE, OPTIONAL, MASTER, CUSTOMER, ANY }

    static final class Route {
        final String method;
        final String[] parts;
        final Auth auth;
        final Function<Req, Object> handler;
        final int literals;

        Route(String method, String pattern, Auth auth, Function<Req, Object> handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.auth = auth;
            this.handler = handler;
            int n = 0;
            for (String p : parts) if (!p.startsWith("{")) n++;
            this.literals = n;
        }

        boolean match(String[] seg, Map<String, String> vars) {
            if (seg.length != parts.length) return false;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), seg[i]);
                else if (!parts[i].equals(seg[i])) return false;
            }
            return true;
        }
    }

    void route(String method, String pattern, Auth auth, Function<Req, Object> handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        ApiError(int status, String error, String field, String message) {
            super(message);
            this.status = status;
            this.body = new JsonObject();
            if (error != null) body.addProperty("error", error);
            if (field != null) body.addProperty("field", field);
            if (message != null) body.addProperty("message", message);
        }
    }

    static ApiError error(int status, String error, String field, String message) {
        return new ApiError(status, error, field, message);
    }

    /** Raw bytes with a content type (images, pages). */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        Req req = null;
        try {
            req = new Req(ex, readAll(ex.getRequestBody()));
            Object result;
            synchronized (store) {
                result = dispatch(req);
            }
            if (result instanceof Raw) {
                type = ((Raw) result).type;
                out = ((Raw) result).bytes;
            } else {
                JsonElement json = result == null ? new JsonObject()
                        : result instanceof String ? new JsonPrimitive((String) result) : (JsonElement) result;
                out = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = GSON.toJson(e.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            log("error in " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + ": " + e);
            e.printStackTrace(System.out);
            out = "{\"error\":\"unknown\"}".getBytes(StandardCharsets.UTF_8);
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object dispatch(Req req) {
        if (req.path.startsWith("/api/")) return Api.sdkUpload(this, req);
        Route best = null;
        Map<String, String> bestVars = null;
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> vars = new LinkedHashMap<>();
            if (!r.match(req.seg, vars)) continue;
            pathKnown = true;
            if (!r.method.equals(req.method)) continue;
            if (best == null || r.literals > best.literals) {
                best = r;
                bestVars = vars;
            }
        }
        if (best == null) {
            throw error(pathKnown ? 405 : 404, "invalid", null, null);
        }
        req.vars.putAll(bestVars);
        authenticate(req, best.auth);
        return best.handler.apply(req);
    }

    private void authenticate(Req req, Auth auth) {
        if (auth == Auth.NONE) return;
        String key = req.p("session_key");
        Store.Account a = key == null || key.isEmpty() ? null : store.sessions.get(key);
        if (a == null && (auth != Auth.OPTIONAL || (key != null && !key.isEmpty()))) {
            throw error(401, "unauthenticated", null, null);
        }
        if (a != null && ((auth == Auth.MASTER && !"master".equals(a.role))
                || (auth == Auth.CUSTOMER && !"customer".equals(a.role)))) {
            throw error(401, "unauthenticated", null, null);
        }
        req.me = a;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    // ---- requests ----

    /** A file part of a multipart body. */
    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** One request: query, form fields, multipart parts (text and files) and a JSON body. */
    static final class Req {
        final String method;
        final String path;
        final String host;
        final String[] seg;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<JsonElement>> fields = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        final Map<String, String> vars = new LinkedHashMap<>();
        JsonElement json;
        Store.Account me;

        Req(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod().toUpperCase();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
            String p = ex.getRequestURI().getRawPath();
            while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
            path = decode(p);
            String[] raw = p.substring(1).split("/");
            seg = new String[raw.length];
            for (int i = 0; i < raw.length; i++) seg[i] = decode(raw[i]);
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct.toLowerCase();
            if (body.length > 0) {
                if (ct.startsWith("application/x-www-form-urlencoded")) {
                    Map<String, List<String>> form = new LinkedHashMap<>();
                    parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
                    for (Map.Entry<String, List<String>> e : form.entrySet()) {
                        for (String v : e.getValue()) field(e.getKey(), new JsonPrimitive(v));
                    }
                } else if (ct.startsWith("multipart/")) {
                    parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                } else {
                    try {
                        json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    } catch (RuntimeException e) {
                        json = null;
                    }
                }
            }
        }

        private void field(String name, JsonElement value) {
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        /** A scalar parameter: query first, then form fields and text parts. */
        String p(String name) {
            List<String> q = query.get(name);
            if (q != null && !q.isEmpty()) return q.get(0);
            List<JsonElement> f = fields.get(name);
            if (f != null && !f.isEmpty() && f.get(0).isJsonPrimitive()) return f.get(0).getAsString();
            return null;
        }

        String p(String name, String def) {
            String v = p(name);
            return v == null || v.isEmpty() ? def : v;
        }

        int pInt(String name, int def) {
            try {
                String v = p(name);
                return v == null || v.isEmpty() ? def : (int) Math.round(Double.parseDouble(v));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** All values of name and name[] from query and fields. */
        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            for (String k : new String[]{name, name + "[]"}) {
                List<String> q = query.get(k);
                if (q != null) out.addAll(q);
                List<JsonElement> f = fields.get(k);
                if (f != null) for (JsonElement e : f) if (e.isJsonPrimitive()) out.add(e.getAsString());
            }
            return out;
        }

        List<Integer> ints(String name) {
            List<Integer> out = new ArrayList<>();
            for (String s : list(name)) {
                for (String part : s.split(",")) {
                    try {
                        if (!part.trim().isEmpty()) out.add((int) Math.round(Double.parseDouble(part.trim())));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            return out;
        }

        int var(String name) {
            try {
                return Integer.parseInt(vars.get(name));
            } catch (NumberFormatException e) {
                throw error(404, "invalid", null, null);
            }
        }

        /**
         * Every parameter but session_key nested Rails style ("contact[name]" becomes
         * {"contact":{"name":..}}, "ids[]" an array), with the members of a JSON object body
         * merged over it.
         */
        JsonObject params() {
            JsonObject root = new JsonObject();
            for (Map.Entry<String, List<String>> e : query.entrySet()) {
                for (String v : e.getValue()) nest(root, e.getKey(), scalar(v));
            }
            for (Map.Entry<String, List<JsonElement>> e : fields.entrySet()) {
                for (JsonElement v : e.getValue()) {
                    nest(root, e.getKey(), v.isJsonPrimitive() ? scalar(v.getAsString()) : v);
                }
            }
            root.remove("session_key");
            if (json != null && json.isJsonObject()) Store.Json.merge(root, json.getAsJsonObject());
            return root;
        }

        /** The fields of the resource: params() under the wrapper key when present. */
        JsonObject body(String wrapper) {
            JsonObject all = params();
            JsonElement inner = wrapper == null ? null : all.get(wrapper);
            return inner != null && inner.isJsonObject() ? inner.getAsJsonObject() : all;
        }

        private static JsonElement scalar(String v) {
            if ("true".equals(v)) return new JsonPrimitive(true);
            if ("false".equals(v)) return new JsonPrimitive(false);
            return new JsonPrimitive(v);
        }

        private static void nest(JsonObject root, String key, JsonElement value) {
            List<String> names = new ArrayList<>();
            int b = key.indexOf('[');
            names.add(b < 0 ? key : key.substring(0, b));
            while (b >= 0) {
                int e = key.indexOf(']', b);
                if (e < 0) break;
                names.add(key.substring(b + 1, e));
                b = key.indexOf('[', e);
            }
            JsonObject cur = root;
            for (int i = 0; i < names.size(); i++) {
                String n = names.get(i);
                boolean last = i == names.size() - 1;
                boolean arrayNext = !last && names.get(i + 1).isEmpty();
                if (arrayNext) {
                    JsonElement a = cur.get(n);
                    if (a == null || !a.isJsonArray()) {
                        a = new JsonArray();
                        cur.add(n, a);
                    }
                    a.getAsJsonArray().add(value);
                    return;
                }
                if (last) {
                    cur.add(n, value);
                } else {
                    JsonElement next = cur.get(n);
                    if (next == null || !next.isJsonObject()) {
                        next = new JsonObject();
                        cur.add(n, next);
                    }
                    cur = next.getAsJsonObject();
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private static void parseUrlEncoded(String raw, Map<String, List<String>> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    k = URLDecoder.decode(k, "UTF-8");
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception ignored) {
                }
                into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private void parseMultipart(String contentType, byte[] body) {
            String boundary = null;
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
            }
            if (boundary == null) return;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2;
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int end = next - 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > end) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
                String name = null;
                String filename = null;
                String partType = "";
                for (String h : headers.split("\r\n")) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-disposition")) {
                        name = attr(h, "name");
                        filename = attr(h, "filename");
                    } else if (lower.startsWith("content-type")) {
                        partType = lower.substring(lower.indexOf(':') + 1).trim();
                    }
                }
                if (name != null) {
                    if (filename != null) {
                        files.put(name, new Upload(filename, content));
                    } else {
                        String text = new String(content, StandardCharsets.UTF_8);
                        JsonElement value = new JsonPrimitive(text);
                        if (partType.startsWith("application/json")) {
                            try {
                                value = JsonParser.parseString(text);
                            } catch (RuntimeException ignored) {
                            }
                        }
                        field(name, value);
                    }
                }
                pos = next;
            }
        }

        private static String attr(String header, String name) {
            for (String piece : header.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(name + "=")) return piece.substring(name.length() + 1).replace("\"", "");
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
