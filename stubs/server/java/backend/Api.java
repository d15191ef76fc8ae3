// Stand-in for the app's backend server: the route table of the SalonsAPI paths and their handlers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import backend.BackendServer.Auth;
import backend.BackendServer.Req;
import backend.Store.Account;
import backend.Store.Coll;

import static backend.BackendServer.error;
import static backend.Store.Json.bool;
import static backend.Store.Json.day;
import static backend.Store.Json.integer;
import static backend.Store.Json.num;
import static backend.Store.Json.obj;
import static backend.Store.Json.str;

final class Api {
    static final Set<String> CLOSED = Set.of("canceled", "rejected");

    final BackendServer s;
    final Store st;
    final Slots slots;
    final Reports reports;

    private Api(BackendServer s) {
        this.s = s;
        this.st = s.store;
        this.slots = new Slots(this);
        this.reports = new Reports(this);
    }

    static void register(BackendServer s) {
        new Api(s).routes();
    }

    private void get(String p, Auth a, Function<Req, Object> h) { s.route("GET", p, a, h); }
    private void post(String p, Auth a, Function<Req, Object> h) { s.route("POST", p, a, h); }
    private void put(String p, Auth a, Function<Req, Object> h) { s.route("PUT", p, a, h); }
    private void delete(String p, Auth a, Function<Req, Object> h) { s.route("DELETE", p, a, h); }

    static final Auth NONE = Auth.NONE, OPT = Auth.OPTIONAL, M = Auth.MASTER, C = Auth.CUSTOMER, ANY = Auth.ANY;
    static final String ME = "/masters/me", EMP = "/masters/me/employees/{employee_id}", CME = "/customers/me";

    private void routes() {
        accountRoutes();
        catalogRoutes();
        employeeRoutes();
        contactRoutes();
        eventRoutes();
        scheduleRoutes();
        serviceRoutes();
        marketingRoutes();
        moneyRoutes();
        chatRoutes();
        reportRoutes();
        stockRoutes();
        customerRoutes();
    }

    // ================= accounts, sessions, profile =================

    private void accountRoutes() {
        get("/ping", NONE, r -> "pong");
        // The SMS module's package file that SmsModuleInstallActivity downloads: a few bytes standing in for the separate module app.
        get("/public/android-pkg/smsdis/{file}", NONE, r -> new BackendServer.Raw("application/vnd.android.package-archive",
                "Stand-in for the SMS module app (a separate app).\n".getBytes(StandardCharsets.UTF_8)));
        post("/masters/registration", NONE, r -> register(r, "master"));
        post("/customers/registration", NONE, r -> register(r, "customer"));
        post("/masters/login", NONE, r -> login(r, "master"));
        post("/customers/login", NONE, r -> login(r, "customer"));
        post("/masters/logout", ANY, this::logout);
        post("/customers/logout", ANY, this::logout);
        post("/masters/login_sms_code", NONE, r -> {
            Account a = byPhone(r.p("phone"), "master");
            if (a == null) throw error(404, "invalid", "phone", null);
            s.phoneCode(a, r.p("phone"));
            return "ok";
        });
        post("/masters/password_recovery", NONE, r -> recover(st.byEmail(r.p("email"), "master")));
        post("/masters/password_recovery/phone", NONE, r -> recover(byPhone(r.p("phone"), "master")));
        put(ME + "/password", M, this::changePassword);
        put(CME + "/password", C, this::changePassword);
        get(ME, M, r -> loginResult(r.me, null));
        get(CME, C, r -> loginResult(r.me, null));
        put(ME, M, r -> putMaster(r, r.me));
        put(ME + "/avatar", M, r -> putMaster(r, r.me));
        put(ME + "/cover", M, r -> putMaster(r, r.me));
        put(CME, C, r -> {
            JsonObject b = r.body("customer");
            setPhone(r.me, b);
            Store.Json.merge(r.me.profile, b);
            return customerView(r.me);
        });
        put(ME + "/device_token", M, r -> deviceToken(r));
        put(CME + "/device_token", C, r -> deviceToken(r));
        post(ME + "/phone_verification", M, this::verifyPhone);
        post(CME + "/phone_verification", C, this::verifyPhone);
        post(ME + "/phone_verification/resend", M, this::resendCode);
        post(CME + "/phone_verification/resend", C, this::resendCode);
        put(ME + "/currency", M, r -> {
            JsonObject cur = currency(r.pInt("currency_id", 0));
            if (cur == null) throw error(422, "invalid", null, null);
            r.me.profile.add("currency", cur);
            return masterView(r.me);
        });
        get(ME + "/invite_text", M, r -> obj("invite_message", inviteText(r.me, r)));
        get(CME + "/invite_text", C, r -> obj("invite_message", inviteText(null, r)));
        get(ME + "/custom_settings", M, r -> r.me.customSettings);
        put("/masters/{master_id}/custom_settings", NONE, r -> {
            Account a = masterById(r.var("master_id"));
            try {
                a.customSettings = com.google.gson.JsonParser.parseString(r.p("data", "{}")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw error(422, "invalid", null, null);
            }
            return "ok";
        });
        get(ME + "/settings", M, r -> r.me.masterSettings);
        put("/masters/{master_id}/settings", NONE, r -> {
            Account a = masterById(r.var("master_id"));
            Store.Json.merge(a.masterSettings, r.params());
            return a.masterSettings;
        });
        put(ME + "/prepayment_settings", M, r -> {
            JsonObject p = r.params();
            JsonObject cur = r.me.profile.has("prepayment") ? r.me.profile.getAsJsonObject("prepayment") : prepayment();
            if (p.has("accept")) cur.addProperty("accept", bool(p, "accept"));
            for (String k : new String[]{"all", "new", "own"}) {
                JsonObject in = p.has(k) && p.get(k).isJsonObject() ? p.getAsJsonObject(k) : new JsonObject();
                JsonObject out = cur.getAsJsonObject(k);
                if (in.has("accept")) out.addProperty("accept", bool(in, "accept"));
                if (in.has("percents")) out.addProperty("percents", Math.max(1, Math.min(100, integer(in, "percents"))));
            }
            r.me.profile.add("prepayment", cur);
            return cur;
        });
        get(ME + "/paid_status", M, r -> obj("paid", r.me.paid, "is_pro", bool(r.me.profile, "is_pro"),
                "purchases", Store.Json.array(toPrims(r.me.purchases)), "paid_features", new JsonArray()));
        get(ME + "/marketplace", M, r -> obj("marketplace_status", str(r.me.profile, "marketplace_status"),
                "marketplace_recommendations", recommendations(r.me)));
        post(ME + "/marketplace/request", M, r -> {
            r.me.profile.addProperty("marketplace_status", "in_review");
            r.me.profile.addProperty("comment_to_marketplace_status", r.p("comment", ""));
            return obj("marketplace_status", "in_review");
        });
        post(ME + "/marketplace/hide", M, r -> {
            String cur = str(r.me.profile, "marketplace_status");
            if (!"hidden".equals(cur)) r.me.profile.addProperty("status_before_hide", cur);
            r.me.profile.addProperty("marketplace_status", "hidden");
            return obj("marketplace_status", "hidden");
        });
        post(ME + "/marketplace/unhide", M, r -> {
            String before = str(r.me.profile, "status_before_hide");
            String next = before == null || "out".equals(before) ? "in_review" : before;
            r.me.profile.addProperty("marketplace_status", next);
            return obj("marketplace_status", next);
        });
    }

    private Object register(Req r, String role) {
        String email = r.p("email", "").trim().toLowerCase();
        String password = r.p("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw error(422, "invalid", "email", null);
        if (st.byEmail(email, role) != null) throw error(422, "taken", "email", null);
        if (password.isEmpty()) throw error(422, "invalid", null, null);
        String confirmation = r.p("password_confirmation");
        if (confirmation != null && !confirmation.equals(password)) throw error(422, "confirmation", null, null);
        Account a = newAccount(role);
        a.email = email;
        a.password = password;
        a.profile.addProperty("email", email);
        if ("master".equals(role)) {
            initMaster(a, r.p("country"));
        } else {
            a.profile.addProperty("name", r.p("name", ""));
            a.profile.addProperty("registration_status", "step1");
        }
        if (r.p("device_token") != null) a.profile.addProperty("device_token", r.p("device_token"));
        BackendServer.log("registered " + role + " " + email + " id=" + a.id);
        return loginResult(a, newSession(a));
    }

    Account newAccount(String role) {
        Account a = new Account(st.nextId(), role);
        st.accounts.put(a.id, a);
        return a;
    }

    void initMaster(Account a, String countryId) {
        JsonObject country = null;
        JsonObject currency = null;
        for (JsonElement c : st.catalog.getAsJsonArray("currencies")) {
            for (JsonElement k : c.getAsJsonObject().getAsJsonArray("countries")) {
                JsonObject ko = k.getAsJsonObject();
                if (countryId != null && (countryId.equals(str(ko, "id")) || countryId.equalsIgnoreCase(str(ko, "iso2")))) {
                    country = ko;
                    currency = c.getAsJsonObject();
                }
            }
        }
        if (currency == null) currency = st.catalog.getAsJsonArray("currencies").get(0).getAsJsonObject();
        JsonObject p = a.profile;
        if (country != null) {
            p.addProperty("country", str(country, "iso2"));
            p.addProperty("country_code", str(country, "iso2"));
        }
        p.add("currency", obj("id", integer(currency, "id"), "iso3", str(currency, "iso3"), "name", str(currency, "name")));
        p.addProperty("registration_status", "step1");
        p.addProperty("is_pro", false);
        p.addProperty("is_phone_verified", false);
        p.addProperty("marketplace_status", "out");
        p.addProperty("loyalty_program_enabled", false);
        p.addProperty("is_receive_sms", true);
        p.add("master_kind_ids", new JsonArray());
        a.smsSettings = st.catalog.getAsJsonArray("reminder_settings").deepCopy();
        a.masterSettings = obj("is_chat_enabled", true, "customer__event_created",
                obj("is_send_sms_by_android", false, "is_send_whatsapp_by_android", false,
                        "sms_text", str(st.catalog, "event_created_sms_text")));
    }

    private Object login(Req r, String role) {
        Account a;
        String email = r.p("email");
        if (email != null) {
            a = st.byEmail(email, role);
            if (a == null || a.password == null || !a.password.equals(r.p("password"))) {
                throw error(422, "wrong_password", null, null);
            }
        } else {
            a = byPhone(r.p("phone"), role);
            String code = r.p("code", r.p("token", r.p("password")));
            if (a == null || a.phoneCode == null || !a.phoneCode.equals(code)) throw error(422, "wrong_password", null, null);
        }
        if (r.p("device_token") != null) a.profile.addProperty("device_token", r.p("device_token"));
        return loginResult(a, newSession(a));
    }

    private Object logout(Req r) {
        st.sessions.values().removeIf(a -> a == r.me);
        return new JsonObject();
    }

    private Object recover(Account a) {
        if (a == null) throw error(404, "invalid", null, null);
        BackendServer.log("password recovery requested for " + a.email);
        return new JsonObject();
    }

    private Object changePassword(Req r) {
        String old = r.p("old_password");
        if (old != null && !old.equals(r.me.password)) throw error(422, "wrong_password", "old_password", null);
        String np = r.p("new_password", r.p("password"));
        if (np == null || np.isEmpty()) throw error(422, "invalid", null, null);
        String conf = r.p("new_password_confirmation", r.p("password_confirmation"));
        if (conf != null && !conf.equals(np)) throw error(422, "confirmation", null, null);
        r.me.password = np;
        logout(r);
        return obj("session_key", newSession(r.me));
    }

    private Object deviceToken(Req r) {
        r.me.profile.addProperty("device_token", r.p("device_token", ""));
        return new JsonObject();
    }

    private Object verifyPhone(Req r) {
        String token = r.p("token", r.p("code"));
        if (r.me.phoneCode == null || !r.me.phoneCode.equals(token)) throw error(422, "invalid", "phone", null);
        r.me.profile.addProperty("is_phone_verified", true);
        r.me.phoneCode = null;
        return "ok";
    }

    private Object resendCode(Req r) {
        String phone = str(r.me.profile, "phone");
        if (phone == null || phone.isEmpty()) throw error(422, "invalid", "phone", null);
        s.phoneCode(r.me, phone);
        return new JsonObject();
    }

    String newSession(Account a) {
        String key = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(key, a);
        return key;
    }

    JsonObject loginResult(Account a, String key) {
        JsonObject o = obj("id", a.id, "leeloo", false, "leeloo_access_granted", false);
        if (key != null) o.addProperty("session_key", key);
        if ("master".equals(a.role)) o.add("master", masterView(a));
        else o.add("customer", customerView(a));
        return o;
    }

    Account byPhone(String phone, String role) {
        String d = digits(phone);
        if (d.isEmpty()) return null;
        for (Account a : st.accounts.values()) {
            if (role.equals(a.role) && d.equals(digits(str(a.profile, "phone")))) return a;
        }
        return null;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** A changed phone must be free and is confirmed again with a new code. */
    private void setPhone(Account a, JsonObject fields) {
        String phone = str(fields, "phone");
        if (phone == null || phone.isEmpty() || digits(phone).equals(digits(str(a.profile, "phone")))) return;
        Account other = byPhone(phone, a.role);
        if (other != null && other != a) throw error(422, "taken", "phone", "phone has already been taken");
        a.profile.addProperty("phone", phone);
        a.profile.addProperty("is_phone_verified", false);
        s.phoneCode(a, phone);
    }

    // PRO is set by the store (a test hook here), never by the app's own profile fields.
    static JsonObject notPro(JsonObject b) {
        b.remove("is_pro");
        return b;
    }

    Object putMaster(Req r, Account a) {
        JsonObject b = notPro(r.body("master"));
        b.remove("id");
        b.remove("email_confirmation");
        String email = str(b, "email");
        if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(a.email)) {
            Account other = st.byEmail(email, "master");
            if (other != null && other != a) throw error(422, "taken", "email", null);
            a.email = email.trim().toLowerCase();
        }
        String nick = str(b, "moiprofi_nickname");
        if (nick != null && !nick.isEmpty()) {
            for (Account o : st.accounts.values()) {
                if (o != a && nick.equalsIgnoreCase(str(o.profile, "moiprofi_nickname"))) throw error(422, "taken", "moiprofi_nickname", null);
            }
        }
        setPhone(a, b);
        b.remove("phone");
        if (b.has("place_id")) {
            JsonObject place = findIn(st.catalog.getAsJsonArray("places"), integer(b, "place_id"));
            if (place != null) a.profile.add("place", place);
            b.remove("place_id");
        }
        Store.Json.merge(a.profile, b);
        if (email != null && !email.isEmpty()) a.profile.addProperty("email", a.email);
        for (String f : new String[]{"avatar", "cover"}) {
            BackendServer.Upload up = r.files.get("master[" + f + "]");
            if (up != null) a.profile.addProperty("avatar".equals(f) ? "avatar" : "cover_photo", imageUrl(r, storeImage(up)));
        }
        return masterView(a);
    }

    // ================= views =================

    /** Prepayment settings of a master who never set them: off, every option at 100 %. */
    static JsonObject prepayment() {
        return obj("accept", false, "all", obj("accept", false, "percents", 100), "new", obj("accept", false, "percents", 100),
                "own", obj("accept", false, "percents", 100));
    }

    JsonObject masterView(Account a) {
        JsonObject o = a.profile.deepCopy();
        o.remove("master_kind_ids");
        o.remove("services_from_employer_ids");
        o.remove("device_token");
        o.remove("status_before_hide");
        o.addProperty("id", a.id);
        if (a.email != null) o.addProperty("email", a.email);
        if (!o.has("marketplace_status")) o.addProperty("marketplace_status", "out");
        if (!o.has("is_pro")) o.addProperty("is_pro", false);
        if (!o.has("prepayment")) o.add("prepayment", prepayment());
        o.addProperty("current_tariff", bool(o, "is_pro") ? "pro" : "none");
        Account salon = salonOf(a);
        if (!o.has("currency") && salon != a) o.add("currency", salon.profile.get("currency"));
        JsonArray kinds = new JsonArray();
        for (int id : Store.Json.intList(a.profile.get("master_kind_ids"))) {
            JsonObject k = findIn(st.catalog.getAsJsonArray("master_kinds"), id);
            if (k != null) kinds.add(k);
        }
        o.add("master_kinds", kinds);
        JsonArray services = new JsonArray();
        for (JsonObject sv : a.coll("services").all()) services.add(serviceView(a, sv));
        o.add("services", services);
        if (a.employer != null) {
            o.addProperty("hostMasterId", a.employer.id);
            JsonArray fromEmployer = new JsonArray();
            for (int id : Store.Json.intList(a.profile.get("services_from_employer_ids"))) {
                JsonObject sv = a.employer.coll("services").get(id);
                if (sv != null) fromEmployer.add(serviceView(a.employer, sv));
            }
            o.add("services_from_employer", fromEmployer);
        }
        o.add("galleries", Store.Json.array(a.coll("gallery").all()));
        o.add("public_work_slots", a.fixedSlots.deepCopy());
        o.add("workSlots", a.workSlots.deepCopy());
        o.add("smsSettings", a.smsSettings.deepCopy());
        o.add("masterSettings", a.masterSettings.deepCopy());
        o.addProperty("has_actual_schedule", hasSchedule(a));
        List<JsonObject> reviews = a.coll("reviews").all();
        double sum = 0;
        for (JsonObject rv : reviews) sum += num(rv, "rating");
        o.addProperty("reviews_count", reviews.size());
        o.addProperty("reviews_average_rating", reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10.0);
        int unread = 0;
        for (JsonObject n : a.coll("notifications").all()) if (!bool(n, "is_read")) unread++;
        o.addProperty("unread_notifications_count", unread);
        String nick = str(o, "moiprofi_nickname");
        if (nick != null && !nick.isEmpty()) o.addProperty("moiprofi_link", str(st.catalog, "site") + nick);
        return o;
    }

    private boolean hasSchedule(Account a) {
        for (String d : Store.Json.WEEK) if (a.workSlots.getAsJsonArray(d).size() > 0) return true;
        return !a.schedule.isEmpty();
    }

    JsonObject customerView(Account a) {
        JsonObject o = a.profile.deepCopy();
        o.remove("device_token");
        o.addProperty("id", a.id);
        if (a.email != null) o.addProperty("email", a.email);
        if (!o.has("is_phone_verified")) o.addProperty("is_phone_verified", false);
        int unread = 0;
        for (JsonObject n : a.coll("notifications").all()) if (!bool(n, "is_read")) unread++;
        o.addProperty("unread_notifications_count", unread);
        return o;
    }

    /** Salon employees work with the clients of their salon. */
    static Account salonOf(Account a) {
        return a.employer != null ? a.employer : a;
    }

    Account masterById(int id) {
        Account a = st.accounts.get(id);
        if (a == null || !"master".equals(a.role)) throw error(404, "invalid", null, null);
        return a;
    }

    /** The master a request acts on: an employee of the caller's salon, a master named by id, or the caller. */
    Account target(Req r) {
        if (r.vars.containsKey("employee_id")) {
            Account e = masterById(r.var("employee_id"));
            if (e != r.me && e.employer != salonOf(r.me)) throw error(404, "invalid", null, null);
            return e;
        }
        if (r.vars.containsKey("master_id")) return masterById(r.var("master_id"));
        return r.me;
    }

    /** The caller and every master of the same salon. */
    List<Account> salonMasters(Account me) {
        Account salon = salonOf(me);
        List<Account> out = new ArrayList<>();
        out.add(salon);
        for (Account a : st.accounts.values()) if (a.employer == salon) out.add(a);
        return out;
    }

    static JsonObject findIn(JsonArray arr, int id) {
        if (arr == null) return null;
        for (JsonElement e : arr) if (e.isJsonObject() && integer(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject currency(int id) {
        JsonObject c = findIn(st.catalog.getAsJsonArray("currencies"), id);
        return c == null ? null : obj("id", id, "iso3", str(c, "iso3"), "name", str(c, "name"));
    }

    private String inviteText(Account m, Req r) {
        String name = m == null ? "" : (str(m.profile, "first_name") == null ? "" : str(m.profile, "first_name"));
        String link = str(st.catalog, "site") + (m == null ? "" : (str(m.profile, "moiprofi_nickname") != null
                ? str(m.profile, "moiprofi_nickname") : String.valueOf(m.id)));
        return str(st.catalog, "invite_text").replace("%{master}", name).replace("%{link}", link);
    }

    private JsonObject recommendations(Account a) {
        JsonObject rec = new JsonObject();
        if (a.coll("gallery").all().size() < 10) rec.addProperty("at_least_10_photo", "Add at least 10 photos of your work.");
        if (a.coll("reviews").all().isEmpty()) rec.addProperty("event_review_presence", "Ask your clients for reviews.");
        for (JsonObject sv : a.coll("services").all()) {
            if (blank(str(sv, "description"))) rec.addProperty("service_description_presence", "Add descriptions to your services.");
            if (integer(sv, "master_kind_id") <= 0) rec.addProperty("master_kind_for_service_presence", "Choose a profession for each service.");
            if (!standardName(str(sv, "name"))) rec.addProperty("standardize_service_name", "Use catalogue names for your services.");
        }
        return rec;
    }

    boolean standardName(String name) {
        if (name == null) return false;
        for (JsonElement k : st.catalog.getAsJsonArray("master_kinds")) {
            for (JsonElement t : k.getAsJsonObject().getAsJsonArray("template_services")) {
                if (name.equalsIgnoreCase(str(t.getAsJsonObject(), "name"))) return true;
            }
        }
        return false;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static List<JsonElement> toPrims(List<String> list) {
        List<JsonElement> out = new ArrayList<>();
        for (String x : list) out.add(new com.google.gson.JsonPrimitive(x));
        return out;
    }

    // ================= images =================

    int storeImage(BackendServer.Upload up) {
        int id = st.nextId();
        st.images.put(id, up.bytes);
        return id;
    }

    static String imageUrl(Req r, int id) {
        return "http://" + r.host + "/images/" + id;
    }

    JsonObject photo(Req r, BackendServer.Upload up) {
        int id = storeImage(up);
        String url = imageUrl(r, id);
        return obj("id", id, "photo", url, "photo_versions", obj("original", url, "m", url, "s", url));
    }

    private void catalogRoutes() {
        get("/currencies", OPT, r -> st.catalog.getAsJsonArray("currencies"));
        get("/master_kinds", OPT, r -> st.catalog.getAsJsonArray("master_kinds"));
        get("/master_kinds/groups", OPT, r -> st.catalog.getAsJsonArray("prof_groups"));
        Function<Req, Object> places = r -> {
            String q = r.p("name", r.p("query", r.p("search", r.p("q", "")))).toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonElement e : st.catalog.getAsJsonArray("places")) {
                if (q.isEmpty() || str(e.getAsJsonObject(), "name").toLowerCase().contains(q)) out.add(e);
            }
            return out;
        };
        get("/places", OPT, places);
        get(ME + "/places", M, places);
        get(CME + "/places", C, places);
        get("/zip_codes/{zip_code}", OPT, r -> {
            String zip = digits(r.vars.get("zip_code"));
            for (JsonElement e : st.catalog.getAsJsonArray("zip_codes")) {
                if (zip.equals(digits(str(e.getAsJsonObject(), "code")))) return e;
            }
            throw error(404, "invalid", null, null);
        });
        get("/images/{id}", NONE, r -> {
            byte[] b = st.images.get(r.var("id"));
            if (b == null) throw error(404, "invalid", null, null);
            return new BackendServer.Raw(b.length > 3 && b[1] == 'P' && b[2] == 'N' ? "image/png" : "image/jpeg", b);
        });
        post("/images", ANY, r -> {
            BackendServer.Upload up = r.files.get("image");
            if (up == null) throw error(422, "invalid", null, null);
            JsonObject p = photo(r, up);
            r.me.coll("images").put(integer(p, "id"), p);
            return p;
        });
        get("/masters/{master_id}/gallery", ANY, r -> Store.Json.array(target(r).coll("gallery").all()));
        post(ME + "/gallery", M, r -> {
            BackendServer.Upload up = r.files.get("photo");
            if (up == null) throw error(422, "invalid", null, null);
            JsonObject p = photo(r, up);
            p.addProperty("master_id", r.me.id);
            return r.me.coll("gallery").put(integer(p, "id"), p);
        });
        delete(ME + "/gallery/{photo_id}", M, r -> {
            if (r.me.coll("gallery").remove(r.var("photo_id")) == null) throw error(404, "invalid", null, null);
            return new JsonObject();
        });
    }

    // ================= generic collections =================

    static JsonObject find(Account a, String coll, int id) {
        JsonObject o = a.coll(coll).get(id);
        if (o == null) throw error(404, "invalid", null, null);
        return o;
    }

    JsonObject create(Account a, String coll, JsonObject fields) {
        fields.remove("id");
        return a.coll(coll).put(st.nextId(), fields);
    }

    static JsonObject update(Account a, String coll, int id, JsonObject fields) {
        JsonObject o = find(a, coll, id);
        fields.remove("id");
        Store.Json.merge(o, fields);
        return a.coll(coll).put(id, o);
    }

    static JsonObject remove(Account a, String coll, int id) {
        JsonObject o = a.coll(coll).remove(id);
        if (o == null) throw error(404, "invalid", null, null);
        return o;
    }

    /** The records changed since updated_at_from (when given), in creation order. */
    static List<JsonObject> changed(Req r, Coll c) {
        long since = sinceMillis(r.p("updated_at_from"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.all()) if (since <= 0 || c.stamp(integer(o, "id")) >= since) out.add(o);
        return out;
    }

    static long sinceMillis(String v) {
        if (blank(v)) return 0;
        String[] formats = {"yyyy-MM-dd'T'HH:mm:ss.SSS zzz", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String f : formats) {
            try {
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(f, java.util.Locale.US);
                if (f.endsWith("zzz")) sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                return sdf.parse(v).getTime();
            } catch (java.text.ParseException ignored) {
            }
        }
        return 0;
    }

    /**
     * A page of items as {key: [...], pagination: {...}}. paginate=false, or no page and no
     * per_page, gives everything on one page.
     */
    static JsonObject page(Req r, List<? extends JsonElement> items, String key) {
        boolean all = "false".equals(r.p("paginate")) || (r.p("page") == null && r.p("per_page") == null);
        int per = all ? Math.max(items.size(), 1) : Math.max(r.pInt("per_page", 20), 1);
        int pageNo = all ? 1 : Math.max(r.pInt("page", 1), 1);
        JsonArray arr = new JsonArray();
        for (int i = (pageNo - 1) * per; i < Math.min(items.size(), pageNo * per); i++) arr.add(items.get(i));
        int pages = (items.size() + per - 1) / per;
        JsonObject o = new JsonObject();
        o.add(key, arr);
        o.add("pagination", obj("current_page", pageNo, "per_page", per, "total_objects", items.size(), "total_pages", pages));
        return o;
    }

    /** Without paginate=true the whole list as an array, otherwise a page object. */
    static Object listOrPage(Req r, List<? extends JsonElement> items, String key) {
        return "true".equals(r.p("paginate")) ? page(r, items, key) : Store.Json.array(items);
    }

    static <T> List<T> filter(List<T> in, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : in) if (p.test(t)) out.add(t);
        return out;
    }

    void notify(Account to, String kind, String message, JsonObject data) {
        if (to == null) return;
        JsonObject n = obj("kind", kind, "message", message, "is_read", false, "data", data);
        create(to, "notifications", n);
    }

    // ================= employees =================

    private void employeeRoutes() {
        get(ME + "/employees", M, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Account a : salonMasters(r.me)) if (a.employer != null) list.add(masterView(a));
            return page(r, list, "employees");
        });
        get(CME + "/salons/{salon_id}/employees", C, r -> {
            Account salon = masterById(r.var("salon_id"));
            JsonArray out = new JsonArray();
            for (Account a : salonMasters(salon)) if (a.employer != null) out.add(masterView(a));
            return out;
        });
        post(ME + "/employees", M, r -> {
            Account e = newAccount("master");
            e.employer = salonOf(r.me);
            e.profile.add("currency", e.employer.profile.get("currency"));
            e.profile.addProperty("registration_status", "finished");
            e.smsSettings = st.catalog.getAsJsonArray("reminder_settings").deepCopy();
            Store.Json.merge(e.profile, notPro(r.body("master")));
            return masterView(e);
        });
        post(ME + "/employees/existing", M, r -> {
            Account e = st.byEmail(r.p("email"), "master");
            if (e == null || e == r.me || e.password == null || !e.password.equals(r.p("password"))) throw error(422, "wrong_password", null, null);
            e.employer = salonOf(r.me);
            return masterView(e);
        });
        put(EMP, M, r -> {
            Account e = target(r);
            Store.Json.merge(e.profile, notPro(r.body("master")));
            return masterView(e);
        });
        put(EMP + "/credentials", M, r -> {
            Account e = target(r);
            String email = r.p("email", "").trim().toLowerCase();
            Account other = st.byEmail(email, "master");
            if (other != null && other != e) throw error(422, "taken", "email", null);
            String pw = r.p("new_password", r.p("password"));
            if (blank(email) || blank(pw)) throw error(422, "invalid", null, null);
            String conf = r.p("new_password_confirmation");
            if (conf != null && !conf.equals(pw)) throw error(422, "confirmation", null, null);
            e.email = email;
            e.password = pw;
            e.profile.addProperty("email", email);
            return masterView(e);
        });
        put(EMP + "/avatar", M, r -> {
            Account e = target(r);
            BackendServer.Upload up = r.files.get("master[avatar]");
            if (up != null) e.profile.addProperty("avatar", imageUrl(r, storeImage(up)));
            return masterView(e);
        });
        delete(EMP, M, r -> {
            Account e = target(r);
            if (e == r.me) throw error(422, "invalid", null, null);
            e.employer = null;
            if (e.email == null) st.accounts.remove(e.id);
            return new JsonObject();
        });
    }

    // ================= contacts and groups =================

    JsonObject contactView(Account salon, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("group_ids");
        o.addProperty("profile_id", integer(c, "customer_id") > 0 ? integer(c, "customer_id") : integer(c, "id"));
        o.addProperty("owner_id", salon.id);
        if (!o.has("active")) o.addProperty("active", true);
        JsonArray groups = new JsonArray();
        for (int gid : Store.Json.intList(c.get("group_ids"))) {
            JsonObject g = salon.coll("customer_groups").get(gid);
            if (g != null) groups.add(obj("id", gid, "name", str(g, "name")));
        }
        o.add("contact_groups", groups);
        o.add("loyalty_program", loyalty(salon, integer(c, "id")));
        return o;
    }

    private JsonObject loyalty(Account salon, int contactId) {
        int visits = 0;
        for (Account m : salonMasters(salon)) {
            for (JsonObject e : m.coll("events").all()) {
                if (integer(e, "contact_id") == contactId && "done".equals(str(e, "state"))) visits++;
            }
        }
        int discount = 0;
        int required = 0;
        List<JsonObject> steps = salon.coll("loyalty_steps").all();
        steps.sort(Comparator.comparingInt(x -> integer(x, "events_count")));
        for (JsonObject step : steps) {
            if (integer(step, "events_count") <= visits) discount = integer(step, "discount");
            else if (required == 0) required = integer(step, "events_count") - visits;
        }
        return obj("discount", discount, "events_required", required);
    }

    JsonObject contact(Account salon, int id) {
        return find(salon, "contacts", id);
    }

    JsonObject saveContact(Req r, Account salon, Integer id) {
        JsonObject b = r.body("contact");
        b.remove("id");
        b.remove("contact_groups");
        if (b.has("is_excluded_from_loyalty_program")) {
            b.addProperty("is_excluded_from_loyalty_program", bool(b, "is_excluded_from_loyalty_program"));
        }
        if (b.has("is_blocked")) b.addProperty("is_blocked", bool(b, "is_blocked"));
        BackendServer.Upload up = r.files.get("contact[avatar]");
        if (up != null) b.addProperty("avatar", imageUrl(r, storeImage(up)));
        if (id == null) {
            String phone = digits(str(b, "phone"));
            if (!phone.isEmpty()) {
                for (JsonObject c : salon.coll("contacts").all()) {
                    if (phone.equals(digits(str(c, "phone"))) && !Boolean.FALSE.equals(activeOf(c))) {
                        id = integer(c, "id");
                        break;
                    }
                }
            }
        }
        JsonObject saved;
        if (id == null) {
            b.addProperty("active", true);
            b.addProperty("is_new", true);
            saved = create(salon, "contacts", b);
        } else {
            b.addProperty("active", true);
            saved = update(salon, "contacts", id, b);
        }
        return contactView(salon, saved);
    }

    private static Boolean activeOf(JsonObject c) {
        return c.has("active") ? bool(c, "active") : Boolean.TRUE;
    }

    private void contactRoutes() {
        get(ME + "/contacts", M, r -> {
            Account salon = salonOf(r.me);
            boolean favorites = "true".equals(r.p("only_favorite"));
            String name = r.p("name", "").toLowerCase();
            boolean incremental = r.p("updated_at_from") != null;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : changed(r, salon.coll("contacts"))) {
                if (!incremental && !activeOf(c)) continue;
                if (favorites && !bool(c, "is_favorite")) continue;
                if (!name.isEmpty() && !String.valueOf(str(c, "name")).toLowerCase().contains(name)) continue;
                list.add(contactView(salon, c));
            }
            return page(r, list, "contacts");
        });
        get(ME + "/contacts/{contact_id}", M, r -> contactView(salonOf(r.me), contact(salonOf(r.me), r.var("contact_id"))));
        get(ME + "/contacts/by_phone", M, r -> {
            String phone = digits(r.p("phone"));
            Account salon = salonOf(r.me);
            for (JsonObject c : salon.coll("contacts").all()) {
                if (!phone.isEmpty() && phone.equals(digits(str(c, "phone"))) && activeOf(c)) return contactView(salon, c);
            }
            throw error(404, "invalid", "phone", null);
        });
        get(ME + "/contacts/marketplace", M, r -> {
            Account salon = salonOf(r.me);
            String name = r.p("name", "").toLowerCase();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : salon.coll("contacts").all()) {
                if (bool(c, "is_from_marketplace") && activeOf(c)
                        && (name.isEmpty() || String.valueOf(str(c, "name")).toLowerCase().contains(name))) list.add(contactView(salon, c));
            }
            return page(r, list, "contacts");
        });
        get(ME + "/contacts/marketplace/count", M, r -> new com.google.gson.JsonPrimitive(filter(salonOf(r.me).coll("contacts").all(),
                c -> bool(c, "is_from_marketplace") && bool(c, "is_new") && activeOf(c)).size()));
        get(ME + "/contacts/passive", M, r -> {
            Account salon = salonOf(r.me);
            LocalDate border = LocalDate.now().minusDays(90);
            String name = r.p("name", "").toLowerCase();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : salon.coll("contacts").all()) {
                if (!activeOf(c)) continue;
                if (!name.isEmpty() && !String.valueOf(str(c, "name")).toLowerCase().contains(name)) continue;
                LocalDate last = reports.lastVisit(salon, integer(c, "id"));
                if (last != null && last.isBefore(border)) list.add(contactView(salon, c));
            }
            return page(r, list, "contacts");
        });
        post(ME + "/contacts", M, r -> saveContact(r, salonOf(r.me), null));
        put(ME + "/contacts/{contact_id}", M, r -> saveContact(r, salonOf(r.me), r.var("contact_id")));
        delete(ME + "/contacts/{contact_id}", M, r -> {
            JsonObject c = contact(salonOf(r.me), r.var("contact_id"));
            c.addProperty("active", false);
            salonOf(r.me).coll("contacts").put(integer(c, "id"), c);
            return new JsonObject();
        });
        post(ME + "/contacts/import", M, r -> {
            JsonArray out = new JsonArray();
            JsonElement list = r.params().get("contacts");
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject b = e.getAsJsonObject();
                    Integer existing = null;
                    String phone = digits(str(b, "phone"));
                    for (JsonObject c : salonOf(r.me).coll("contacts").all()) {
                        if (!phone.isEmpty() && phone.equals(digits(str(c, "phone")))) existing = integer(c, "id");
                    }
                    b.addProperty("active", true);
                    JsonObject saved = existing == null ? create(salonOf(r.me), "contacts", b) : update(salonOf(r.me), "contacts", existing, b);
                    out.add(contactView(salonOf(r.me), saved));
                }
            }
            return out;
        });
        put(ME + "/contacts/{contact_id}/groups", M, r -> {
            Account salon = salonOf(r.me);
            JsonObject c = contact(salon, r.var("contact_id"));
            JsonObject g = r.params();
            g = g.has("contact") ? g.getAsJsonObject("contact") : g;
            g = g.has("groups") ? g.getAsJsonObject("groups") : g;
            Set<Integer> ids = new java.util.LinkedHashSet<>(Store.Json.intList(c.get("group_ids")));
            ids.addAll(Store.Json.intList(g.get("add_group_ids")));
            ids.removeAll(Store.Json.intList(g.get("remove_group_ids")));
            c.add("group_ids", Store.Json.ints(ids));
            salon.coll("contacts").put(integer(c, "id"), c);
            return contactView(salon, c);
        });
        get("/masters/{master_id}/contacts/{contact_id}/events", NONE, r -> {
            Account m = masterById(r.var("master_id"));
            int cid = r.var("contact_id");
            JsonArray out = new JsonArray();
            for (Account a : salonMasters(m)) {
                for (JsonObject e : a.coll("events").all()) if (integer(e, "contact_id") == cid) out.add(eventView(a, e));
            }
            return out;
        });
        get(ME + "/customer_groups", M, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : salonOf(r.me).coll("customer_groups").all()) out.add(groupView(salonOf(r.me), g));
            return out;
        });
        post(ME + "/customer_groups", M, r -> groupView(salonOf(r.me), create(salonOf(r.me), "customer_groups", r.body("contact_group"))));
        put(ME + "/customer_groups/{group_id}", M, r -> groupView(salonOf(r.me),
                update(salonOf(r.me), "customer_groups", r.var("group_id"), r.body("contact_group"))));
        delete(ME + "/customer_groups/{group_id}", M, r -> {
            int gid = r.var("group_id");
            remove(salonOf(r.me), "customer_groups", gid);
            for (JsonObject c : salonOf(r.me).coll("contacts").all()) {
                List<Integer> ids = Store.Json.intList(c.get("group_ids"));
                if (ids.remove(Integer.valueOf(gid))) c.add("group_ids", Store.Json.ints(ids));
            }
            return new JsonObject();
        });
        put(ME + "/customer_groups/{group_id}/contacts", M, r -> {
            Account salon = salonOf(r.me);
            int gid = r.var("group_id");
            JsonObject g = find(salon, "customer_groups", gid);
            JsonObject b = r.params();
            b = b.has("contact_group") ? b.getAsJsonObject("contact_group") : b;
            b = b.has("contacts") ? b.getAsJsonObject("contacts") : b;
            List<Integer> add = Store.Json.intList(b.get("add_contact_ids"));
            List<Integer> rem = Store.Json.intList(b.get("remove_contact_ids"));
            for (JsonObject c : salon.coll("contacts").all()) {
                int cid = integer(c, "id");
                Set<Integer> ids = new java.util.LinkedHashSet<>(Store.Json.intList(c.get("group_ids")));
                boolean changed = add.contains(cid) ? ids.add(gid) : rem.contains(cid) && ids.remove(gid);
                if (changed) {
                    c.add("group_ids", Store.Json.ints(ids));
                    salon.coll("contacts").put(cid, c);
                }
            }
            return groupView(salon, g);
        });
        get(ME + "/contacts/{contact_id}/reviews", M, r -> Store.Json.array(filter(salonOf(r.me).coll("contact_reviews").all(),
                x -> integer(x, "contact_id") == r.var("contact_id"))));
        post(ME + "/contacts/{contact_id}/reviews", M, r -> {
            contact(salonOf(r.me), r.var("contact_id"));
            JsonObject b = r.body("review");
            b.addProperty("contact_id", r.var("contact_id"));
            b.addProperty("master_id", r.me.id);
            b.addProperty("rating", integer(b, "rating"));
            return create(salonOf(r.me), "contact_reviews", b);
        });
        put(ME + "/contacts/{contact_id}/reviews/{review_id}", M, r -> {
            JsonObject b = r.body("review");
            b.addProperty("rating", integer(b, "rating"));
            return update(salonOf(r.me), "contact_reviews", r.var("review_id"), b);
        });
    }

    private JsonObject groupView(Account salon, JsonObject g) {
        JsonObject o = g.deepCopy();
        int gid = integer(g, "id");
        int n = 0;
        for (JsonObject c : salon.coll("contacts").all()) {
            if (activeOf(c) && Store.Json.intList(c.get("group_ids")).contains(gid)) n++;
        }
        o.addProperty("contacts_count", n);
        return o;
    }

    // ================= events =================

    JsonObject eventView(Account owner, JsonObject e) {
        JsonObject o = e.deepCopy();
        Account salon = salonOf(owner);
        int cid = integer(e, "contact_id");
        JsonObject c = cid > 0 ? salon.coll("contacts").get(cid) : null;
        o.add("contact", c == null ? JsonNull.INSTANCE : contactView(salon, c));
        o.addProperty("end_slot", num(e, "start_slot") + num(e, "duration"));
        if (!o.has("prepayment")) o.add("prepayment", obj("accept", false, "percents", 100));
        JsonArray links = new JsonArray();
        for (int img : Store.Json.intList(e.get("images"))) {
            for (Account a : salonMasters(owner)) {
                JsonObject p = a.coll("images").get(img);
                if (p != null) links.add(p);
            }
        }
        o.add("images_links", links);
        JsonArray moves = new JsonArray();
        for (JsonObject m : salon.coll("stock_movements").all()) {
            if (integer(m, "calendar_event_id") == integer(e, "id")) moves.add(m);
        }
        o.add("stock_movements", moves);
        for (String target : new String[]{"customer", "master"}) {
            o.remove("remind_start_settings_for_" + target + "_modifications");
            o.add("remind_start_settings_for_" + target, reminders(owner, e, target));
        }
        return o;
    }

    /** The start reminders of an event: the owner's reminder settings for the target, with the event's own changes. */
    private JsonArray reminders(Account owner, JsonObject e, String target) {
        JsonElement changes = e.get("remind_start_settings_for_" + target + "_modifications");
        JsonArray out = new JsonArray();
        for (JsonElement x : owner.smsSettings) {
            JsonObject s = x.getAsJsonObject().deepCopy();
            if (!target.equals(str(s, "target"))) continue;
            for (JsonElement c : changes != null && changes.isJsonArray() ? changes.getAsJsonArray() : new JsonArray()) {
                if (integer(c.getAsJsonObject(), "period") != integer(s, "period")) continue;
                for (Map.Entry<String, JsonElement> f : c.getAsJsonObject().entrySet()) s.add(f.getKey(), f.getValue());
            }
            out.add(s);
        }
        return out;
    }

    /** Finds an event of the caller or of a master of the caller's salon. */
    Account eventOwner(Account me, int id) {
        if ("customer".equals(me.role)) {
            for (Account a : st.accounts.values()) {
                JsonObject e = a.coll("events").get(id);
                if (e != null && integer(e, "customer_id") == me.id) return a;
            }
        } else {
            for (Account a : salonMasters(me)) if (a.coll("events").get(id) != null) return a;
        }
        throw error(404, "invalid", null, null);
    }

    /** Applies the fields a visit or busy block is sent with. */
    private void applyEvent(Account owner, JsonObject e, JsonObject b) {
        for (String k : new String[]{"date", "comment", "color", "google_calendar_event_id", "kind",
                "remind_start_settings_for_customer_modifications", "remind_start_settings_for_master_modifications"}) {
            if (b.has(k)) e.add(k, b.get(k));
        }
        if (b.has("date")) e.addProperty("date", String.valueOf(day(str(b, "date"))));
        if (b.has("start_slot")) e.addProperty("start_slot", (float) num(b, "start_slot"));
        if (b.has("duration")) e.addProperty("duration", (float) num(b, "duration"));
        if (b.has("received_money")) e.add("received_money", Store.Json.money(num(b, "received_money")));
        if (b.has("contact_id")) e.addProperty("contact_id", integer(b, "contact_id"));
        if (b.has("images")) e.add("images", Store.Json.ints(Store.Json.intList(b.get("images"))));
        if (b.has("original_event_id")) e.addProperty("original_event_id", integer(b, "original_event_id"));
        JsonElement services = b.has("event_services_attributes") ? b.get("event_services_attributes") : b.get("event_services");
        if (services != null && services.isJsonArray()) {
            Account salon = salonOf(owner);
            JsonArray out = new JsonArray();
            double total = 0;
            double withDiscount = 0;
            for (JsonElement x : services.getAsJsonArray()) {
                JsonObject es = x.getAsJsonObject().deepCopy();
                es.remove("mId");
                JsonObject sv = salon.coll("services").get(integer(es, "service_id"));
                if (sv == null) sv = owner.coll("services").get(integer(es, "service_id"));
                if (sv != null) {
                    for (String k : new String[]{"name", "price", "duration", "group_id", "master_kind_id", "description"}) {
                        if ((!es.has(k) || es.get(k).isJsonNull()) && sv.get(k) != null) es.add(k, sv.get(k));
                    }
                }
                double price = num(es, "price");
                double discounted = price;
                JsonObject d = integer(es, "discount_id") > 0 ? salon.coll("discounts").get(integer(es, "discount_id")) : null;
                if (d != null) discounted = num(d, "price");
                es.add("price", Store.Json.money(price));
                es.add("price_with_discount", Store.Json.money(discounted));
                es.addProperty("currency_name", str(salon.profile.getAsJsonObject("currency"), "name"));
                total += price;
                withDiscount += discounted;
                out.add(es);
            }
            e.add("event_services", out);
            e.add("total_price", Store.Json.money(total));
            e.add("total_price_with_discount", Store.Json.money(withDiscount));
        }
    }

    JsonObject newEvent(Account owner, String kind, String state, JsonObject b) {
        JsonObject e = obj("kind", kind, "state", state, "master_id", owner.id, "owner_id", owner.id,
                "employer_id", owner.employer == null ? 0 : owner.employer.id, "comment", "",
                "received_money", 0, "total_price", 0, "total_price_with_discount", 0,
                "event_services", new JsonArray(), "images", new JsonArray(), "approved_by", new JsonArray(),
                "thanks_to_moiprofi", false, "participates_in_loyalty_program", false);
        applyEvent(owner, e, b);
        if (day(e, "date") == null) throw error(422, "invalid", "date", null);
        if (num(e, "duration") <= 0 && "event".equals(kind)) {
            double minutes = 0;
            for (JsonElement x : e.getAsJsonArray("event_services")) minutes += num(x.getAsJsonObject(), "duration");
            e.addProperty("duration", (float) Math.max(0.25, Math.ceil(minutes / 15.0) * 0.25));
        }
        if (num(e, "duration") <= 0) throw error(422, "invalid", "duration", null);
        if (num(e, "start_slot") < 0 || num(e, "start_slot") + num(e, "duration") > 24) {
            throw error(422, "start_and_end_dates_invalid", "start_slot", null);
        }
        return create(owner, "events", e);
    }

    /** The master that owns a new event: the salon employee named by master_id, or the caller. */
    private Account eventTarget(Req r, JsonObject b) {
        int mid = integer(b, "master_id");
        if (mid > 0 && mid != r.me.id) {
            Account m = masterById(mid);
            if (m.employer != salonOf(r.me) && m != salonOf(r.me)) throw error(422, "invalid", "employer_id", null);
            return m;
        }
        return r.me;
    }

    private JsonObject conflicts(Account owner, JsonObject probe, int ignoreId) {
        JsonObject base = new JsonObject();
        LocalDate d = day(probe, "date");
        double start = num(probe, "start_slot");
        double end = start + num(probe, "duration");
        for (JsonObject e : owner.coll("events").all()) {
            if (integer(e, "id") == ignoreId || CLOSED.contains(str(e, "state")) || !String.valueOf(d).equals(str(e, "date"))) continue;
            double s2 = num(e, "start_slot");
            if (s2 < end && start < s2 + num(e, "duration")) {
                base.addProperty("occupied interval for ServiceProvider", "You are busy at this time.");
            }
        }
        int contactId = integer(probe, "contact_id");
        for (Account a : contactId > 0 ? salonMasters(owner) : new ArrayList<Account>()) {
            for (JsonObject e : a.coll("events").all()) {
                if (integer(e, "id") == ignoreId || integer(e, "contact_id") != contactId || CLOSED.contains(str(e, "state"))
                        || !String.valueOf(d).equals(str(e, "date"))) continue;
                double s2 = num(e, "start_slot");
                if (s2 < end && start < s2 + num(e, "duration")) {
                    base.addProperty("occupied interval for Consumer", "The client is busy at this time.");
                }
            }
        }
        if (owner.dayoffs.contains(String.valueOf(d))) base.addProperty("day off", "This is your day off.");
        return base;
    }

    private Object eventAction(Req r, String state, String role) {
        int id = r.var("event_id");
        Account owner = eventOwner(r.me, id);
        JsonObject e = find(owner, "events", id);
        String cur = str(e, "state");
        boolean ok;
        switch (state) {
            case "accepted": ok = "waiting".equals(cur) || "moved".equals(cur); break;
            case "rejected": ok = "waiting".equals(cur) || "moved".equals(cur); break;
            case "canceled": ok = !CLOSED.contains(cur) && !"done".equals(cur); break;
            case "done": ok = !CLOSED.contains(cur); break;
            default: ok = false;
        }
        if (!ok) throw error(422, "event_invalid_state", null, null);
        e.addProperty("state", state);
        if ("accepted".equals(state)) {
            JsonArray by = e.getAsJsonArray("approved_by");
            by.add(role);
        }
        owner.coll("events").put(id, e);
        return eventView(owner, e);
    }

    private void eventRoutes() {
        Function<Req, Object> list = r -> {
            List<Account> masters = new ArrayList<>();
            List<Integer> ids = r.ints("master_ids");
            if (r.path.contains("/employees/") && !ids.isEmpty()) {
                for (Account a : salonMasters(r.me)) if (ids.contains(a.id)) masters.add(a);
            } else {
                masters.add(r.me);
            }
            LocalDate from = day(r.p("start_at", r.p("from")));
            LocalDate to = day(r.p("end_at", r.p("to")));
            List<Object[]> found = new ArrayList<>();
            for (Account a : masters) {
                for (JsonObject e : changed(r, a.coll("events"))) {
                    LocalDate d = day(e, "date");
                    if (from != null && d.isBefore(from) || to != null && d.isAfter(to)) continue;
                    found.add(new Object[]{a, e});
                }
            }
            Comparator<Object[]> byTime = Comparator.comparing((Object[] x) -> str((JsonObject) x[1], "date"))
                    .thenComparingDouble(x -> num((JsonObject) x[1], "start_slot"));
            found.sort("desc".equals(r.p("order")) ? byTime.reversed() : byTime);
            List<JsonObject> views = new ArrayList<>();
            for (Object[] x : found) views.add(eventView((Account) x[0], (JsonObject) x[1]));
            return page(r, views, "events");
        };
        get(ME + "/events", M, list);
        get(ME + "/employees/events", M, list);
        get(ME + "/events/{event_id}", M, r -> {
            Account owner = eventOwner(r.me, r.var("event_id"));
            return eventView(owner, find(owner, "events", r.var("event_id")));
        });
        post(ME + "/events", M, r -> {
            JsonObject b = r.params();
            Account owner = eventTarget(r, b);
            if (integer(b, "contact_id") > 0) contact(salonOf(owner), integer(b, "contact_id"));
            JsonObject e = newEvent(owner, "event", "accepted", b);
            e.getAsJsonArray("approved_by").add("service_provider");
            return eventView(owner, e);
        });
        put(ME + "/events/{event_id}", M, r -> {
            int id = r.var("event_id");
            Account owner = eventOwner(r.me, id);
            JsonObject e = find(owner, "events", id);
            JsonObject b = r.params();
            applyEvent(owner, e, b);
            owner.coll("events").put(id, e);
            return eventView(owner, e);
        });
        post(ME + "/events/validate", M, r -> {
            JsonObject b = r.params();
            Account owner = eventTarget(r, b);
            JsonObject probe = new JsonObject();
            applyEvent(owner, probe, b);
            JsonObject base = conflicts(owner, probe, integer(b, "original_event_id"));
            return base.size() == 0 ? new JsonObject() : obj("base", base);
        });
        post(ME + "/events/{event_id}/accept", M, r -> eventAction(r, "accepted", "service_provider"));
        post(ME + "/events/{event_id}/reject", M, r -> eventAction(r, "rejected", "service_provider"));
        post(ME + "/events/{event_id}/cancel", M, r -> eventAction(r, "canceled", "service_provider"));
        post(ME + "/events/{event_id}/do", M, r -> eventAction(r, "done", "service_provider"));
        get(ME + "/events/{event_id}/payments", M, r -> {
            int id = r.var("event_id");
            eventOwner(r.me, id);
            JsonObject amount = obj("hold", 0, "new", 0, "pending", 0, "success", 0, "total", 0);
            for (JsonObject p : filter(r.me.coll("payments").all(), x -> integer(x, "event_id") == id)) {
                String status = str(p, "status");
                if (amount.has(status)) amount.add(status, Store.Json.money(num(amount, status) + num(p, "amount")));
                amount.add("total", Store.Json.money(num(amount, "total") + num(p, "amount")));
            }
            return obj("amount", amount);
        });
        post(ME + "/busy_events", M, r -> {
            JsonObject b = r.params();
            Account owner = eventTarget(r, b);
            return eventView(owner, newEvent(owner, "busy", "accepted", b));
        });
        put(ME + "/busy_events/{event_id}", M, r -> {
            int id = r.var("event_id");
            Account owner = eventOwner(r.me, id);
            JsonObject e = find(owner, "events", id);
            applyEvent(owner, e, r.params());
            owner.coll("events").put(id, e);
            return eventView(owner, e);
        });
        post(ME + "/busy_events/{event_id}/cancel", M, r -> eventAction(r, "canceled", "service_provider"));
        get(ME + "/events/{event_id}/reviews", M, r -> {
            int id = r.var("event_id");
            Account owner = eventOwner(r.me, id);
            return Store.Json.array(filter(owner.coll("reviews").all(), x -> integer(x, "event_id") == id));
        });
        get("/masters/{master_id}/reviews", ANY, r -> {
            List<JsonObject> reviews = target(r).coll("reviews").all();
            reviews.sort(Comparator.comparing((JsonObject x) -> str(x, "created_at")).reversed());
            return page(r, reviews, "reviews");
        });
    }

    // ================= schedule: days off, flexible days, work and fixed slots, free slots =================

    private void scheduleRoutes() {
        for (String base : new String[]{ME, EMP}) {
            get(base + "/holidays", M, r -> {
                Account a = target(r);
                LocalDate from = day(r.p("from"));
                LocalDate to = day(r.p("to"));
                JsonArray out = new JsonArray();
                for (String d : a.dayoffs) {
                    LocalDate x = LocalDate.parse(d);
                    if ((from == null || !x.isBefore(from)) && (to == null || !x.isAfter(to))) out.add(d);
                }
                return obj("dayoffs", out);
            });
            post(base + "/holidays", M, r -> {
                LocalDate d = day(r.p("date"));
                if (d == null) throw error(422, "invalid", "date", null);
                target(r).dayoffs.add(d.toString());
                return "ok";
            });
            delete(base + "/holidays/{date}", M, r -> {
                LocalDate d = day(r.vars.get("date"));
                if (d == null || !target(r).dayoffs.remove(d.toString())) throw error(404, "invalid", "date", null);
                return "ok";
            });
            get(base + "/schedule", M, r -> {
                Account a = target(r);
                LocalDate from = day(r.p("from"));
                LocalDate to = day(r.p("to"));
                JsonArray out = new JsonArray();
                for (Map.Entry<String, JsonObject> e : a.schedule.entrySet()) {
                    LocalDate x = LocalDate.parse(e.getKey());
                    if ((from == null || !x.isBefore(from)) && (to == null || !x.isAfter(to))) out.add(e.getValue());
                }
                return out;
            });
            post(base + "/schedule", M, r -> {
                Account a = target(r);
                JsonElement days = r.params().get("day_schedules");
                if (days != null && days.isJsonArray()) {
                    for (JsonElement x : days.getAsJsonArray()) slots.saveDay(a, x.getAsJsonObject());
                }
                return new JsonObject();
            });
            delete(base + "/schedule", M, r -> {
                Account a = target(r);
                for (String d : r.list("dates")) {
                    LocalDate x = day(d);
                    if (x != null) a.schedule.remove(x.toString());
                }
                return "ok";
            });
            get(base + "/schedule_image", M, r -> new BackendServer.Raw("image/jpeg",
                    slots.scheduleImage(target(r), day(r.p("from")), day(r.p("to")))));
            get(base + "/work_slots", M, r -> target(r).workSlots);
            post(base + "/work_slots", M, r -> {
                Account a = target(r);
                a.workSlots = slots.week(r.params().get("work_slots"), true);
                return a.workSlots;
            });
            get(base + "/fixed_slots", M, r -> target(r).fixedSlots);
            put(base + "/fixed_slots", M, r -> {
                Account a = target(r);
                a.fixedSlots = slots.week(r.params().get("public_work_slots"), false);
                return a.fixedSlots;
            });
            get(base + "/free_slots", M, r -> slots.freeSlots(r, target(r)));
            get(base + "/free_slots_by_duration", M, r -> slots.byDuration(r, target(r), false));
            get(base + "/public_slots", M, r -> slots.byDuration(r, target(r), true));
            get(base + "/detailed_slots", M, r -> slots.detailed(r, target(r)));
            get(base + "/available_days", M, r -> slots.availableDays(r, target(r), false));
        }
        get("/masters/{master_id}/free_slots", ANY, r -> slots.freeSlots(r, target(r)));
        get("/masters/{master_id}/free_slots_by_duration", ANY, r -> slots.byDuration(r, target(r), false));
        get(CME + "/masters/{master_id}/available_days", C, r -> slots.availableDays(r, target(r), true));
        get(CME + "/masters/{master_id}/free_slots", C, r -> slots.freeSlots(r, target(r)));
        get(CME + "/masters/{master_id}/free_slots_by_duration", C, r -> slots.byDuration(r, target(r), true));
        get(CME + "/employees/{employee_id}/free_slots_by_duration", C, r ->
                slots.byDuration(r, masterById(r.var("employee_id")), true));
        get(CME + "/services/{service_id}/free_slots_by_duration", C, r -> {
            int sid = r.var("service_id");
            for (Account a : st.accounts.values()) {
                if (a.coll("services").get(sid) != null) return slots.byDuration(r, a, true);
            }
            throw error(404, "invalid", null, null);
        });
    }

    // ================= services, discounts, loyalty =================

    JsonObject serviceView(Account owner, JsonObject sv) {
        JsonObject o = sv.deepCopy();
        Account salon = salonOf(owner);
        o.addProperty("master_id", owner.id);
        JsonObject cur = salon.profile.getAsJsonObject("currency");
        o.addProperty("currency_name", cur == null ? "" : str(cur, "name"));
        if (!o.has("gallery_ids") || !o.get("gallery_ids").isJsonArray()) o.add("gallery_ids", new JsonArray());
        JsonArray active = new JsonArray();
        for (JsonObject d : salon.coll("discounts").all()) {
            if (integer(d, "service_id") == integer(sv, "id") && discountActive(d)) active.add(discountView(salon, d));
        }
        o.add("active_discounts", active);
        return o;
    }

    private static boolean discountActive(JsonObject d) {
        LocalDate end = day(d, "ends_at");
        return end == null || !end.isBefore(LocalDate.now());
    }

    private JsonObject discountView(Account salon, JsonObject d) {
        JsonObject o = d.deepCopy();
        o.addProperty("master_id", salon.id);
        o.addProperty("is_active", discountActive(d));
        return o;
    }

    private JsonObject serviceFields(Req r) {
        JsonObject b = r.body("service");
        for (String k : new String[]{"id", "mId", "master_id", "currency_name", "active_discounts"}) b.remove(k);
        if (b.has("price")) b.add("price", Store.Json.money(num(b, "price")));
        return b;
    }

    private void serviceRoutes() {
        post(ME + "/services", M, r -> serviceView(r.me, create(r.me, "services", serviceFields(r))));
        put(ME + "/services/{service_id}", M, r -> serviceView(r.me, update(r.me, "services", r.var("service_id"), serviceFields(r))));
        delete(ME + "/services/{service_id}", M, r -> {
            remove(r.me, "services", r.var("service_id"));
            return new JsonObject();
        });
        get(ME + "/services/without_description", M, r -> serviceList(r, sv -> blank(str(sv, "description"))));
        get(ME + "/services/without_master_kind", M, r -> serviceList(r, sv -> integer(sv, "master_kind_id") <= 0));
        get(ME + "/services/without_standard_name", M, r -> serviceList(r, sv -> !standardName(str(sv, "name"))));

        get(ME + "/discounts", M, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : salonOf(r.me).coll("discounts").all()) out.add(discountView(salonOf(r.me), d));
            return out;
        });
        post(ME + "/discounts", M, r -> discountView(salonOf(r.me), create(salonOf(r.me), "discounts", discountFields(r))));
        put(ME + "/discounts/{discount_id}", M, r -> discountView(salonOf(r.me),
                update(salonOf(r.me), "discounts", r.var("discount_id"), discountFields(r))));
        delete(ME + "/discounts/{discount_id}", M, r -> discountView(salonOf(r.me), remove(salonOf(r.me), "discounts", r.var("discount_id"))));

        get(ME + "/loyalty_steps", M, r -> Store.Json.array(salonOf(r.me).coll("loyalty_steps").all()));
        post(ME + "/loyalty_steps", M, r -> create(salonOf(r.me), "loyalty_steps", loyaltyFields(r)));
        put(ME + "/loyalty_steps/{step_id}", M, r -> update(salonOf(r.me), "loyalty_steps", r.var("step_id"), loyaltyFields(r)));
        delete(ME + "/loyalty_steps/{step_id}", M, r -> remove(salonOf(r.me), "loyalty_steps", r.var("step_id")));
    }

    private Object serviceList(Req r, Predicate<JsonObject> p) {
        JsonArray out = new JsonArray();
        for (JsonObject sv : r.me.coll("services").all()) if (p.test(sv)) out.add(serviceView(r.me, sv));
        return out;
    }

    private JsonObject discountFields(Req r) {
        JsonObject b = r.body("discount");
        if (b.has("price")) b.add("price", Store.Json.money(num(b, "price")));
        if (b.has("service_id")) b.addProperty("service_id", integer(b, "service_id"));
        if (b.has("is_agree_to_marketplace")) b.addProperty("is_agree_to_marketplace", bool(b, "is_agree_to_marketplace"));
        BackendServer.Upload up = r.files.get("discount[photo]");
        if (up != null) {
            String url = imageUrl(r, storeImage(up));
            b.add("photo_versions", obj("original", url, "rct", url, "sqr", url));
        } else if (bool(b, "remove_photo")) {
            b.add("photo_versions", JsonNull.INSTANCE);
        }
        b.remove("remove_photo");
        b.remove("photo");
        return b;
    }

    private JsonObject loyaltyFields(Req r) {
        int count = r.pInt("events_count", 0);
        int discount = r.pInt("discount", 0);
        if (count <= 0) throw error(422, "invalid", "events_count", null);
        return obj("events_count", count, "discount", discount);
    }

    // ================= marketing, sms, notifications, partner offers =================

    private static JsonObject stringId(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.addProperty("id", String.valueOf(integer(o, "id")));
        return v;
    }

    private JsonObject templateView(JsonObject t) {
        JsonObject v = stringId(t);
        if (v.has("date_event") && v.get("date_event").isJsonObject()) {
            v.getAsJsonObject("date_event").addProperty("id", str(v, "id"));
        }
        return v;
    }

    private int textId(Req r, String var) {
        try {
            return Integer.parseInt(r.vars.get(var));
        } catch (NumberFormatException e) {
            throw error(404, "invalid", null, null);
        }
    }

    private void marketingRoutes() {
        get(ME + "/marketing_templates", M, r -> {
            List<String> types = r.list("types");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : r.me.coll("marketing_templates").all()) {
                String type = str(t.getAsJsonObject("date_event"), "type");
                if (types.isEmpty() || types.contains(type)) list.add(templateView(t));
            }
            return page(r, list, "date_event_templates");
        });
        get(ME + "/marketing_templates/defaults", M, r -> obj("types", st.catalog.getAsJsonObject("default_templates").deepCopy()));
        post(ME + "/marketing_templates", M, r -> {
            JsonObject b = r.params();
            if (!b.has("date_event") || !b.get("date_event").isJsonObject()) throw error(422, "invalid", null, null);
            return templateView(create(r.me, "marketing_templates", b));
        });
        put(ME + "/marketing_templates/{date_event_id}", M, r -> templateView(update(r.me, "marketing_templates",
                textId(r, "date_event_id"), r.params())));
        delete(ME + "/marketing_templates/{date_event_id}", M, r -> {
            remove(r.me, "marketing_templates", textId(r, "date_event_id"));
            return "ok";
        });
        get(ME + "/date_events", M, r -> {
            List<String> types = r.list("types");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : changed(r, r.me.coll("date_events"))) {
                if (types.isEmpty() || types.contains(str(t, "type"))) list.add(stringId(t));
            }
            return page(r, list, "date_events");
        });
        post(ME + "/date_events", M, r -> stringId(create(r.me, "date_events", r.params())));
        put(ME + "/date_events/{date_event_id}", M, r -> stringId(update(r.me, "date_events", textId(r, "date_event_id"), r.params())));
        delete(ME + "/date_events/{date_event_id}", M, r -> {
            remove(r.me, "date_events", textId(r, "date_event_id"));
            return "ok";
        });

        get(ME + "/sms_settings", M, r -> r.me.smsSettings);
        get(ME + "/sms_settings/remind_start/{period}", M, r -> {
            int period = r.var("period");
            String target = r.p("target");
            for (String t : target != null ? new String[]{target} : new String[]{"master", "customer"}) {
                JsonObject found = smsSetting(r.me, t, period);
                if (found != null) return found;
            }
            JsonObject def = smsSetting(st.catalog.getAsJsonArray("reminder_settings"), target == null ? "master" : target);
            def.addProperty("period", period);
            return def;
        });
        put(ME + "/sms_settings/period", M, r -> {
            r.me.masterSettings.addProperty("period", r.pInt("period", 24));
            return new JsonObject();
        });
        put(ME + "/sms_settings/remind_start", M, r -> {
            JsonObject b = r.body("remind_start_setting");
            String target = str(b, "target");
            int period = integer(b, "period");
            if (target == null) throw error(422, "invalid", null, null);
            JsonObject cur = smsSetting(r.me, target, period);
            if (cur == null) {
                cur = smsSetting(st.catalog.getAsJsonArray("reminder_settings"), target);
                cur.addProperty("title", period + (period == 1 ? " hour before" : " hours before"));
                r.me.smsSettings.add(cur);
            }
            Store.Json.merge(cur, b);
            cur.addProperty("period", period);
            cur.addProperty("active", true);
            return cur;
        });
        delete(ME + "/sms_settings/remind_start", M, r -> {
            JsonObject b = r.body("remind_start_setting");
            JsonObject cur = smsSetting(r.me, str(b, "target"), integer(b, "period"));
            if (cur == null) throw error(404, "invalid", null, null);
            r.me.smsSettings.remove(cur);
            return cur;
        });
        get(ME + "/sms_dispatches", M, r -> Store.Json.array(r.me.coll("sms_dispatches").all()));
        post(ME + "/sms_dispatches", M, r -> create(r.me, "sms_dispatches", dispatchFields(r)));
        put(ME + "/sms_dispatches/{dispatch_id}", M, r -> update(r.me, "sms_dispatches", r.var("dispatch_id"), dispatchFields(r)));
        delete(ME + "/sms_dispatches/{dispatch_id}", M, r -> remove(r.me, "sms_dispatches", r.var("dispatch_id")));

        for (String base : new String[]{ME, CME}) {
            Auth auth = base.equals(ME) ? M : C;
            get(base + "/notifications", auth, r -> {
                List<JsonObject> list = r.me.coll("notifications").all();
                java.util.Collections.reverse(list);
                return page(r, list, "notifications");
            });
            post(base + "/notifications/{notification_id}/read", auth, r -> {
                JsonObject n = find(r.me, "notifications", r.var("notification_id"));
                n.addProperty("is_read", true);
                r.me.coll("notifications").put(integer(n, "id"), n);
                return new JsonObject();
            });
        }
        post(ME + "/notifications/read_all", M, r -> {
            for (JsonObject n : r.me.coll("notifications").all()) {
                if (!bool(n, "is_read")) {
                    n.addProperty("is_read", true);
                    r.me.coll("notifications").put(integer(n, "id"), n);
                }
            }
            return "ok";
        });

        get(ME + "/partner_offers", M, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : st.catalog.getAsJsonArray("partner_offers")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("is_read", r.me.readOffers.containsKey(integer(o, "id")));
                o.remove("promocode");
                list.add(o);
            }
            return listOrPage(r, list, "partner_offers");
        });
        post(ME + "/partner_offers/{offer_id}/read", M, r -> {
            offer(r.var("offer_id"));
            r.me.readOffers.put(r.var("offer_id"), true);
            return "ok";
        });
        post(ME + "/partner_offers/{offer_id}/promocode", M, r -> obj("promocode", str(offer(r.var("offer_id")), "promocode")));
    }

    private JsonObject offer(int id) {
        JsonObject o = findIn(st.catalog.getAsJsonArray("partner_offers"), id);
        if (o == null) throw error(404, "invalid", null, null);
        return o;
    }

    private JsonObject dispatchFields(Req r) {
        JsonObject b = r.body("sms_distribution_template");
        b.remove("masterId");
        b.remove("masterdId");
        return b;
    }

    private static JsonObject smsSetting(Account a, String target, int period) {
        for (JsonElement e : a.smsSettings) {
            JsonObject o = e.getAsJsonObject();
            if (String.valueOf(target).equals(str(o, "target")) && integer(o, "period") == period) return o;
        }
        return null;
    }

    private static JsonObject smsSetting(JsonArray defaults, String target) {
        for (JsonElement e : defaults) {
            if (target.equals(str(e.getAsJsonObject(), "target"))) return e.getAsJsonObject().deepCopy();
        }
        return obj("target", target, "period", 24, "active", true);
    }

    // ================= money: expenses, payments, savings =================

    private JsonObject expenseView(Account a, JsonObject x) {
        JsonObject o = x.deepCopy();
        o.remove("expense_category_id");
        JsonObject cat = a.coll("expense_categories").get(integer(x, "expense_category_id"));
        o.add("expense_category", cat == null ? JsonNull.INSTANCE : cat);
        return o;
    }

    private JsonObject expenseFields(Req r) {
        JsonObject b = r.body("expense");
        if (b.has("amount")) b.add("amount", Store.Json.money(num(b, "amount")));
        if (b.has("expense_category_id")) b.addProperty("expense_category_id", integer(b, "expense_category_id"));
        if (b.has("date") && day(b, "date") != null) b.addProperty("date", day(b, "date").toString());
        BackendServer.Upload up = r.files.get("expense[photo]");
        if (up != null) {
            String url = imageUrl(r, storeImage(up));
            b.add("photo_versions", obj("original", url, "m", url, "s", url));
        } else if (bool(b, "remove_photo")) {
            b.add("photo_versions", JsonNull.INSTANCE);
        }
        b.remove("remove_photo");
        return b;
    }

    private void moneyRoutes() {
        get(ME + "/expenses", M, r -> {
            LocalDate from = day(r.p("from"));
            LocalDate to = day(r.p("to"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject x : salonOf(r.me).coll("expenses").all()) {
                LocalDate d = day(x, "date");
                if (d != null && (from != null && d.isBefore(from) || to != null && d.isAfter(to))) continue;
                list.add(expenseView(salonOf(r.me), x));
            }
            return listOrPage(r, list, "expenses");
        });
        post(ME + "/expenses", M, r -> expenseView(salonOf(r.me), create(salonOf(r.me), "expenses", expenseFields(r))));
        put(ME + "/expenses/{expense_id}", M, r -> expenseView(salonOf(r.me),
                update(salonOf(r.me), "expenses", r.var("expense_id"), expenseFields(r))));
        delete(ME + "/expenses/{expense_id}", M, r -> {
            remove(salonOf(r.me), "expenses", r.var("expense_id"));
            return new JsonObject();
        });
        get(ME + "/expense_categories", M, r -> Store.Json.array(salonOf(r.me).coll("expense_categories").all()));
        post(ME + "/expense_categories", M, r -> create(salonOf(r.me), "expense_categories", r.body("expense_category")));
        put(ME + "/expense_categories/{category_id}", M, r -> update(salonOf(r.me), "expense_categories",
                r.var("category_id"), r.body("expense_category")));
        delete(ME + "/expense_categories/{category_id}", M, r -> {
            int id = r.var("category_id");
            remove(salonOf(r.me), "expense_categories", id);
            for (JsonObject x : salonOf(r.me).coll("expenses").all()) {
                if (integer(x, "expense_category_id") == id) x.remove("expense_category_id");
            }
            return new JsonObject();
        });

        for (String base : new String[]{ME, CME}) {
            Auth auth = base.equals(ME) ? M : C;
            get(base + "/payment_methods", auth, r -> Store.Json.array(r.me.coll("payment_methods").all()));
            post(base + "/payment_methods/card_link", auth, r -> {
                JsonObject p = create(r.me, "payments", obj("amount", 1, "currency", "", "status", "new",
                        "service", "card", "operation_type", "card_link", "payment_purpose_id", 0, "authorization", true));
                return obj("payment_id", integer(p, "id"), "charge_link", "http://" + r.host + "/payments/" + integer(p, "id") + "/charge");
            });
            delete(base + "/payment_methods/{payment_method_id}", auth, r -> {
                remove(r.me, "payment_methods", r.var("payment_method_id"));
                return new JsonObject();
            });
            get(base + "/payments", auth, r -> {
                LocalDate from = day(r.p("from"));
                LocalDate to = day(r.p("to"));
                List<JsonObject> list = filter(r.me.coll("payments").all(), p -> {
                    LocalDate d = day(p, "created_at");
                    return !(from != null && d.isBefore(from) || to != null && d.isAfter(to));
                });
                return page(r, list, "service_payments");
            });
        }
        // The card form of the payment provider: opening the link links a test card.
        get("/payments/{payment_id}/charge", NONE, r -> {
            int id = r.var("payment_id");
            for (Account a : st.accounts.values()) {
                JsonObject p = a.coll("payments").get(id);
                if (p != null && "new".equals(str(p, "status"))) {
                    p.addProperty("status", "success");
                    a.coll("payments").put(id, p);
                    create(a, "payment_methods", obj("number_mask", "**** 4242", "payment_method", "card", "service", "card"));
                }
            }
            return new BackendServer.Raw("text/html; charset=UTF-8",
                    "<html><body><p>Card linked.</p></body></html>".getBytes(StandardCharsets.UTF_8));
        });
        get(ME + "/saving_accounts", M, r -> Store.Json.array(r.me.coll("saving_accounts").all()));
        get(ME + "/withdrawals/commission", M, r -> obj("service_fee_amount",
                Store.Json.money(Math.max(1, r.pInt("amount", 0) * 0.02))));
        post(ME + "/withdrawals", M, r -> {
            JsonObject acc = find(r.me, "saving_accounts", r.pInt("saving_account_id", 0));
            double amount = r.pInt("amount", 0);
            if (amount <= 0 || amount > num(acc, "amount")) throw error(422, "invalid", null, "Not enough money on the account.");
            acc.add("amount", Store.Json.money(num(acc, "amount") - amount));
            r.me.coll("saving_accounts").put(integer(acc, "id"), acc);
            // the payout is a payment of the master (no card authorization, no purpose); the stand-in settles it at once
            JsonObject p = create(r.me, "payments", obj("amount", Store.Json.money(amount), "currency", str(acc, "currency"), "status", "success",
                    "service", "card", "operation_type", "withdraw", "payment_purpose_id", 0, "authorization", false));
            return obj("payment_id", integer(p, "id"), "amount", Store.Json.money(amount));
        });
    }

    // ================= chat =================

    private String chatName(String chatId, Account viewer) {
        try {
            int id = Integer.parseInt(chatId.substring(2));
            if (chatId.startsWith("m_")) {
                Account a = st.accounts.get(id);
                if (a != null) return (String.valueOf(str(a.profile, "first_name") == null ? "" : str(a.profile, "first_name")) + " "
                        + (str(a.profile, "last_name") == null ? "" : str(a.profile, "last_name"))).trim();
            } else {
                Account cu = st.accounts.get(id);
                if (cu != null && "customer".equals(cu.role)) return str(cu.profile, "name");
                if (viewer != null) {
                    for (JsonObject c : salonOf(viewer).coll("contacts").all()) {
                        if (integer(c, "id") == id || integer(c, "customer_id") == id) return str(c, "name");
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        return "";
    }

    private JsonObject conversationView(JsonObject conv, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(conv, "id"));
        JsonArray members = new JsonArray();
        for (JsonElement m : conv.getAsJsonArray("member_ids")) {
            members.add(obj("chat_user_id", m.getAsString(), "name", chatName(m.getAsString(), viewer), "avatar_url", ""));
        }
        o.add("members", members);
        List<JsonObject> msgs = st.messages.get(str(conv, "id"));
        JsonObject last = msgs == null || msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
        o.addProperty("last_message_body", last == null ? "" : str(last, "body"));
        if (last != null) o.addProperty("last_message_created_at", str(last, "created_at"));
        o.addProperty("is_read", integer(conv.getAsJsonObject("unread"), viewer.chatId()) == 0);
        return o;
    }

    private JsonObject conversation(Req r, String id) {
        JsonObject conv = st.conversations.get(id);
        if (conv == null || !members(conv).contains(r.me.chatId())) throw error(404, "invalid", null, null);
        return conv;
    }

    private static List<String> members(JsonObject conv) {
        List<String> out = new ArrayList<>();
        for (JsonElement m : conv.getAsJsonArray("member_ids")) out.add(m.getAsString());
        return out;
    }

    private JsonObject conversationWith(Account me, String other, boolean create) {
        for (JsonObject conv : st.conversations.values()) {
            List<String> m = members(conv);
            if (m.contains(me.chatId()) && m.contains(other)) return conv;
        }
        if (!create) return null;
        String id = "conv" + st.nextId();
        JsonObject conv = obj("id", id, "member_ids", Store.Json.array(toPrims(List.of(me.chatId(), other))), "unread", new JsonObject());
        st.conversations.put(id, conv);
        st.messages.put(id, new ArrayList<>());
        return conv;
    }

    private JsonObject postMessage(Req r, JsonObject conv) {
        String text = r.p("text", "");
        BackendServer.Upload up = r.files.get("attachment");
        if (text.isEmpty() && up == null) throw error(422, "invalid", null, null);
        JsonObject msg = obj("id", "msg" + st.nextId(), "conversation_id", str(conv, "id"), "author_id", r.me.chatId(),
                "body", text, "created_at", Store.Json.now(), "is_real", true);
        if (up != null) {
            String url = imageUrl(r, storeImage(up));
            msg.add("image_versions", obj("original", url, "m", url, "s", url));
        }
        st.messages.get(str(conv, "id")).add(msg);
        JsonObject unread = conv.getAsJsonObject("unread");
        for (String m : members(conv)) {
            if (m.equals(r.me.chatId())) continue;
            unread.addProperty(m, integer(unread, m) + 1);
            try {
                Account to = st.accounts.get(Integer.parseInt(m.substring(2)));
                if (to != null && to.chatId().equals(m)) {
                    notify(to, "conversation_new_msg", text, obj("conversation_id", str(conv, "id"), "message", text));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return msg;
    }

    private void chatRoutes() {
        for (String base : new String[]{ME, CME}) {
            Auth auth = base.equals(ME) ? M : C;
            get(base + "/conversations", auth, r -> {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject conv : st.conversations.values()) {
                    if (members(conv).contains(r.me.chatId())) list.add(conversationView(conv, r.me));
                }
                list.sort(Comparator.comparing((JsonObject x) -> String.valueOf(str(x, "last_message_created_at"))).reversed());
                return page(r, list, "conversations");
            });
            get(base + "/conversations/with/{user_id}", auth, r -> {
                JsonObject conv = conversationWith(r.me, r.vars.get("user_id"), false);
                return conv == null ? JsonNull.INSTANCE : conversationView(conv, r.me);
            });
            get(base + "/conversations/{conversation_id}", auth, r -> conversationView(conversation(r, r.vars.get("conversation_id")), r.me));
            get(base + "/conversations/{conversation_id}/messages", auth, r -> {
                List<JsonObject> msgs = st.messages.get(str(conversation(r, r.vars.get("conversation_id")), "id"));
                int per = Math.max(r.pInt("per_page", 20), 1);
                int pageNo = Math.max(r.pInt("page", 1), 1);
                int end = msgs.size() - (pageNo - 1) * per;
                JsonArray out = new JsonArray();
                for (int i = Math.max(0, end - per); i < end; i++) out.add(msgs.get(i));
                return out;
            });
            post(base + "/conversations/{conversation_id}/read", auth, r -> {
                conversation(r, r.vars.get("conversation_id")).getAsJsonObject("unread").addProperty(r.me.chatId(), 0);
                return new JsonObject();
            });
            post(base + "/conversations/{conversation_id}/messages", auth, r -> postMessage(r, conversation(r, r.vars.get("conversation_id"))));
            post(base + "/messages", auth, r -> {
                String to = r.p("recipient_id");
                if (blank(to)) throw error(422, "invalid", null, null);
                return postMessage(r, conversationWith(r.me, to, true));
            });
        }
    }

    // ================= reports =================

    private void reportRoutes() {
        get(ME + "/reports/general", M, reports::general);
        get(ME + "/reports/incomes", M, reports::incomes);
        get(ME + "/reports/income_by_service", M, reports::incomeByService);
        get(ME + "/reports/profit", M, reports::profit);
        get(ME + "/reports/clients", M, reports::clients);
        get(ME + "/reports/visits", M, reports::visits);
        get(ME + "/reports/stock", M, reports::stock);
    }

    // ================= stock =================

    JsonObject itemView(Account salon, JsonObject it) {
        JsonObject o = it.deepCopy();
        JsonObject stock = salon.coll("stocks").get(integer(it, "stock_id"));
        JsonObject cat = salon.coll("stock_categories").get(integer(it, "stock_item_category_id"));
        JsonObject brand = salon.coll("stock_brands").get(integer(it, "stock_item_brand_id"));
        o.addProperty("stock_name", stock == null ? "" : str(stock, "name"));
        o.addProperty("stock_item_category_name", cat == null ? "" : str(cat, "name"));
        o.addProperty("stock_item_brand_name", brand == null ? "" : str(brand, "name"));
        int q = quantity(salon, integer(it, "id"), null);
        o.addProperty("quantity", q);
        o.add("total_price", Store.Json.money(q * num(it, "price")));
        if (!o.has("unit")) o.addProperty("unit", "pc");
        return o;
    }

    /** Stock of an item from its movements, up to and including the given day when set. */
    int quantity(Account salon, int itemId, LocalDate upTo) {
        int q = 0;
        for (JsonObject m : salon.coll("stock_movements").all()) {
            if (integer(m, "stock_item_id") != itemId) continue;
            if (upTo != null && day(m, "date").isAfter(upTo)) continue;
            q += "income".equals(str(m, "operation_type")) ? integer(m, "quantity") : -integer(m, "quantity");
        }
        return q;
    }

    private JsonObject stockView(Account salon, JsonObject stock, boolean withItems) {
        JsonObject o = stock.deepCopy();
        int id = integer(stock, "id");
        o.add("stock_item_categories", Store.Json.array(filter(salon.coll("stock_categories").all(), c -> integer(c, "stock_id") == id)));
        JsonArray items = new JsonArray();
        if (withItems) {
            for (JsonObject it : salon.coll("stock_items").all()) if (integer(it, "stock_id") == id) items.add(itemView(salon, it));
        }
        o.add("stock_items", items);
        return o;
    }

    private JsonObject named(Req r) {
        JsonObject b = r.params();
        JsonObject out = obj("name", r.p("name", ""), "active", !b.has("active") || bool(b, "active"), "moiprofi", false);
        if (blank(str(out, "name"))) throw error(422, "invalid", "name", null);
        return out;
    }

    JsonObject movement(Account salon, Req r, int itemId, String type) {
        JsonObject it = find(salon, "stock_items", itemId);
        int q = r.pInt("quantity", 0);
        if (q <= 0) throw error(422, "invalid", null, null);
        if (!"income".equals(type) && quantity(salon, itemId, null) < q) throw error(422, "invalid", null, "Not enough in stock.");
        LocalDate d = day(r.p("datetime", r.p("date")));
        if (d == null) d = LocalDate.now();
        double total = r.p("total_price") != null ? Double.parseDouble(r.p("total_price")) : q * num(it, "price");
        JsonObject m = obj("stock_item_id", itemId, "stock_item_name", str(it, "name"), "operation_type", type,
                "quantity", q, "total_price", Store.Json.money(total), "description", r.p("description", ""),
                "date", d.toString(), "datetime", d + "T00:00:00", "user_id", r.me.id,
                "calendar_event_id", r.pInt("calendar_event_id", 0), "customer_id", r.pInt("customer_id", 0));
        return create(salon, "stock_movements", m);
    }

    private Object movementResult(Account salon, JsonObject m) {
        return obj("stock_item", itemView(salon, find(salon, "stock_items", integer(m, "stock_item_id"))), "stock_movement", m);
    }

    private void stockRoutes() {
        get(ME + "/stocks", M, r -> {
            Account salon = salonOf(r.me);
            String active = r.p("active");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s0 : salon.coll("stocks").all()) {
                if (active != null && bool(s0, "active") != "true".equals(active)) continue;
                JsonObject view = stockView(salon, s0, "true".equals(r.p("with_items")));
                // categories=active leaves out the switched-off categories; "all" keeps them
                if ("active".equals(r.p("categories"))) {
                    int id = integer(s0, "id");
                    view.add("stock_item_categories", Store.Json.array(filter(salon.coll("stock_categories").all(),
                            c -> integer(c, "stock_id") == id && bool(c, "active"))));
                }
                list.add(view);
            }
            return page(r, list, "stocks");
        });
        post(ME + "/stocks", M, r -> stockView(salonOf(r.me), create(salonOf(r.me), "stocks", named(r)), false));
        put(ME + "/stocks/{stock_id}", M, r -> stockView(salonOf(r.me), update(salonOf(r.me), "stocks", r.var("stock_id"), named(r)), false));
        delete(ME + "/stocks/{stock_id}", M, r -> {
            int id = r.var("stock_id");
            Account salon = salonOf(r.me);
            for (JsonObject it : salon.coll("stock_items").all()) {
                if (integer(it, "stock_id") == id) throw error(422, "invalid", null, "The warehouse still has items.");
            }
            remove(salon, "stocks", id);
            return new JsonObject();
        });
        post(ME + "/stocks/{stock_id}/categories", M, r -> {
            find(salonOf(r.me), "stocks", r.var("stock_id"));
            JsonObject c = named(r);
            c.addProperty("stock_id", r.var("stock_id"));
            return create(salonOf(r.me), "stock_categories", c);
        });
        put(ME + "/stocks/{stock_id}/categories/{category_id}", M, r -> update(salonOf(r.me), "stock_categories", r.var("category_id"), named(r)));
        delete(ME + "/stocks/{stock_id}/categories/{category_id}", M, r -> {
            int id = r.var("category_id");
            remove(salonOf(r.me), "stock_categories", id);
            for (JsonObject it : salonOf(r.me).coll("stock_items").all()) {
                if (integer(it, "stock_item_category_id") == id) it.addProperty("stock_item_category_id", 0);
            }
            return new JsonObject();
        });
        get(ME + "/stock_brands", M, r -> {
            String search = r.p("search", "").toLowerCase();
            String active = r.p("active");
            return page(r, filter(salonOf(r.me).coll("stock_brands").all(), b ->
                    (active == null || bool(b, "active") == "true".equals(active))
                            && (search.isEmpty() || String.valueOf(str(b, "name")).toLowerCase().contains(search))), "stock_item_brands");
        });
        post(ME + "/stock_brands", M, r -> create(salonOf(r.me), "stock_brands", named(r)));
        put(ME + "/stock_brands/{brand_id}", M, r -> update(salonOf(r.me), "stock_brands", r.var("brand_id"), named(r)));
        delete(ME + "/stock_brands/{brand_id}", M, r -> {
            int id = r.var("brand_id");
            remove(salonOf(r.me), "stock_brands", id);
            for (JsonObject it : salonOf(r.me).coll("stock_items").all()) {
                if (integer(it, "stock_item_brand_id") == id) it.addProperty("stock_item_brand_id", 0);
            }
            return new JsonObject();
        });
        get(ME + "/stock_items", M, r -> {
            Account salon = salonOf(r.me);
            int cat = r.pInt("category_id", 0);
            int brand = r.pInt("brand_id", 0);
            List<Integer> stocks = r.ints("stock_ids");
            String search = r.p("search", "").toLowerCase();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject it : salon.coll("stock_items").all()) {
                if (cat > 0 && integer(it, "stock_item_category_id") != cat) continue;
                if (brand > 0 && integer(it, "stock_item_brand_id") != brand) continue;
                if (!stocks.isEmpty() && !stocks.contains(integer(it, "stock_id"))) continue;
                if (!search.isEmpty() && !(String.valueOf(str(it, "name")) + " " + str(it, "vendor_code")).toLowerCase().contains(search)) continue;
                list.add(itemView(salon, it));
            }
            return page(r, list, "stock_items");
        });
        get(ME + "/stock_items/{item_id}", M, r -> itemView(salonOf(r.me), find(salonOf(r.me), "stock_items", r.var("item_id"))));
        post(ME + "/stock_items", M, r -> {
            Account salon = salonOf(r.me);
            JsonObject b = itemFields(salon, r);
            JsonObject it = create(salon, "stock_items", b);
            int q = r.pInt("quantity", 0);
            if (q > 0) adjust(salon, r, it, q);
            return itemView(salon, it);
        });
        put(ME + "/stock_items/{item_id}", M, r -> {
            Account salon = salonOf(r.me);
            JsonObject it = update(salon, "stock_items", r.var("item_id"), itemFields(salon, r));
            if (r.p("quantity") != null) {
                int diff = r.pInt("quantity", 0) - quantity(salon, integer(it, "id"), null);
                if (diff != 0) adjust(salon, r, it, diff);
            }
            return itemView(salon, it);
        });
        delete(ME + "/stock_items/{item_id}", M, r -> {
            remove(salonOf(r.me), "stock_items", r.var("item_id"));
            return new JsonObject();
        });
        post(ME + "/stock_items/{item_id}/income", M, r -> movementResult(salonOf(r.me), movement(salonOf(r.me), r, r.var("item_id"), "income")));
        post(ME + "/stock_items/{item_id}/outcome", M, r -> movementResult(salonOf(r.me), movement(salonOf(r.me), r, r.var("item_id"), "outcome")));
        post(ME + "/stock_items/{item_id}/outcome_event", M, r -> {
            if (r.pInt("calendar_event_id", 0) <= 0) throw error(422, "invalid", null, null);
            eventOwner(r.me, r.pInt("calendar_event_id", 0));
            return movementResult(salonOf(r.me), movement(salonOf(r.me), r, r.var("item_id"), "outcome"));
        });
        post(ME + "/stock_items/{item_id}/sell", M, r -> movementResult(salonOf(r.me), movement(salonOf(r.me), r, r.var("item_id"), "outcome_sell")));
        get(ME + "/stock_items/{item_id}/balances", M, r -> reports.balances(r, salonOf(r.me), r.var("item_id")));
        get(ME + "/stock_movements", M, r -> {
            List<JsonObject> list = reports.movements(r, salonOf(r.me));
            list.sort(Comparator.comparing((JsonObject x) -> str(x, "date")).thenComparingInt(x -> integer(x, "id")).reversed());
            return page(r, list, "stock_movements");
        });
        put(ME + "/stock_movements/{movement_id}", M, r -> {
            Account salon = salonOf(r.me);
            JsonObject m = find(salon, "stock_movements", r.var("movement_id"));
            if (r.p("quantity") != null) m.addProperty("quantity", r.pInt("quantity", integer(m, "quantity")));
            if (r.p("total_price") != null) m.add("total_price", Store.Json.money(Double.parseDouble(r.p("total_price"))));
            if (r.p("description") != null) m.addProperty("description", r.p("description"));
            LocalDate d = day(r.p("datetime"));
            if (d != null) {
                m.addProperty("date", d.toString());
                m.addProperty("datetime", d + "T00:00:00");
            }
            return salon.coll("stock_movements").put(integer(m, "id"), m);
        });
        delete(ME + "/stock_movements/{movement_id}", M, r -> {
            remove(salonOf(r.me), "stock_movements", r.var("movement_id"));
            return new JsonObject();
        });
    }

    private JsonObject itemFields(Account salon, Req r) {
        JsonObject b = r.params();
        b.remove("quantity");
        for (String k : new String[]{"stock_id", "stock_item_category_id", "stock_item_brand_id"}) {
            if (b.has(k)) b.addProperty(k, integer(b, k));
        }
        if (b.has("price")) b.add("price", Store.Json.money(num(b, "price")));
        if (integer(b, "stock_id") > 0) find(salon, "stocks", integer(b, "stock_id"));
        return b;
    }

    private void adjust(Account salon, Req r, JsonObject it, int diff) {
        create(salon, "stock_movements", obj("stock_item_id", integer(it, "id"), "stock_item_name", str(it, "name"),
                "operation_type", diff > 0 ? "income" : "outcome", "quantity", Math.abs(diff),
                "total_price", Store.Json.money(Math.abs(diff) * num(it, "price")), "description", "",
                "date", LocalDate.now().toString(), "datetime", LocalDate.now() + "T00:00:00", "user_id", r.me.id,
                "calendar_event_id", 0, "customer_id", 0));
    }

    // ================= customers (the client side of the same API) =================

    private void customerRoutes() {
        get(CME + "/contacts", C, r -> {
            Set<Integer> seen = new HashSet<>();
            List<JsonObject> list = new ArrayList<>();
            for (Account a : st.accounts.values()) {
                for (JsonObject e : a.coll("events").all()) {
                    if (integer(e, "customer_id") == r.me.id && seen.add(a.id)) list.add(masterAsContact(a));
                }
            }
            return page(r, list, "contacts");
        });
        get(CME + "/contacts/{contact_id}", C, r -> masterAsContact(masterById(r.var("contact_id"))));
        post(CME + "/events", C, r -> {
            JsonObject b = r.params();
            Account master = masterById(integer(b, "master_id"));
            Account salon = salonOf(master);
            Integer cid = null;
            for (JsonObject c : salon.coll("contacts").all()) if (integer(c, "customer_id") == r.me.id) cid = integer(c, "id");
            if (cid == null) {
                cid = integer(create(salon, "contacts", obj("name", str(r.me.profile, "name"), "phone", str(r.me.profile, "phone"),
                        "customer_id", r.me.id, "active", true, "is_new", true, "is_real", true, "is_from_marketplace", true)), "id");
            }
            b.addProperty("contact_id", cid);
            JsonObject probe = new JsonObject();
            applyEvent(master, probe, b);
            JsonObject base = conflicts(master, probe, 0);
            if (base.has("occupied interval for Consumer")) throw error(422, "occupied_dates_for_consumer", null, null);
            if (base.size() > 0) throw error(422, "occupied_dates_for_service_provider", null, null);
            JsonObject e = newEvent(master, "event", "waiting", b);
            e.addProperty("customer_id", r.me.id);
            e.addProperty("thanks_to_moiprofi", true);
            e.getAsJsonArray("approved_by").add("consumer");
            master.coll("events").put(integer(e, "id"), e);
            notify(master, "event_created", "New booking.", obj("id", integer(e, "id"), "contact_id", cid));
            return eventView(master, e);
        });
        get(CME + "/events/{event_id}", C, r -> {
            Account owner = eventOwner(r.me, r.var("event_id"));
            return eventView(owner, find(owner, "events", r.var("event_id")));
        });
        put(CME + "/events/{event_id}", C, r -> {
            int id = r.var("event_id");
            Account owner = eventOwner(r.me, id);
            JsonObject e = find(owner, "events", id);
            applyEvent(owner, e, r.params());
            e.addProperty("state", "moved");
            owner.coll("events").put(id, e);
            return eventView(owner, e);
        });
        post(CME + "/events/{event_id}/accept", C, r -> eventAction(r, "accepted", "consumer"));
        post(CME + "/events/{event_id}/reject", C, r -> eventAction(r, "rejected", "consumer"));
        post(CME + "/events/{event_id}/cancel", C, r -> eventAction(r, "canceled", "consumer"));
        post(CME + "/events/{event_id}/do", C, r -> eventAction(r, "done", "consumer"));
        get(CME + "/events/{event_id}/reviews", C, r -> {
            int id = r.var("event_id");
            return Store.Json.array(filter(eventOwner(r.me, id).coll("reviews").all(), x -> integer(x, "event_id") == id));
        });
        post(CME + "/reviews", C, r -> {
            JsonObject b = r.body("review");
            int eid = integer(b, "event_id");
            Account owner = eventOwner(r.me, eid);
            JsonObject rv = obj("event_id", eid, "master_id", owner.id, "body", str(b, "body"), "rating", integer(b, "rating"),
                    "customer_id", r.me.id, "customer", obj("id", r.me.id, "name", str(r.me.profile, "name")));
            return create(owner, "reviews", rv);
        });
        put(CME + "/reviews/{review_id}", C, r -> {
            int id = r.var("review_id");
            for (Account a : st.accounts.values()) {
                JsonObject rv = a.coll("reviews").get(id);
                if (rv != null && integer(rv, "customer_id") == r.me.id) {
                    JsonObject b = r.body("review");
                    rv.addProperty("body", str(b, "body"));
                    rv.addProperty("rating", integer(b, "rating"));
                    return a.coll("reviews").put(id, rv);
                }
            }
            throw error(404, "invalid", null, null);
        });
    }

    private JsonObject masterAsContact(Account m) {
        JsonObject v = masterView(m);
        String name = (String.valueOf(str(v, "first_name") == null ? "" : str(v, "first_name")) + " "
                + (str(v, "last_name") == null ? "" : str(v, "last_name"))).trim();
        return obj("id", m.id, "profile_id", m.id, "name", name, "first_name", str(v, "first_name"), "last_name", str(v, "last_name"),
                "phone", str(v, "phone"), "avatar", str(v, "avatar"), "about", str(v, "about"), "address", str(v, "address"),
                "is_employer", bool(v, "is_employer"), "services", v.get("services"), "active", true);
    }

    // ================= session-recording SDK uploads =================

    static Object sdkUpload(BackendServer s, Req r) {
        String path = r.path.substring(1);
        JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        s.store.uploads.computeIfAbsent(path, k -> java.util.Collections.synchronizedList(new ArrayList<>())).add(body);
        if (path.equals("api/getConfigs")) {
            return obj("status", "OK", "data", obj("allowSaveVideo", true, "fps", 3, "sendingMethod", "ANY",
                    "crashlyticsEnabled", false, "googleAnalyticsEnabled", false, "needToUploadAppIcon", false,
                    "allowRecordSession", true, "manualVideoRecordEnabled", true, "debug", false,
                    "screensCompareDisabled", true, "millis", 0));
        }
        return obj("status", "OK");
    }
}
