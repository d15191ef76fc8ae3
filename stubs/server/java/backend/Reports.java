// Stand-in for the app's backend server: the reports, computed from the stored visits, expenses and
// stock movements.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.BackendServer.Req;
import backend.Store.Account;

import static backend.Store.Json.day;
import static backend.Store.Json.integer;
import static backend.Store.Json.money;
import static backend.Store.Json.num;
import static backend.Store.Json.obj;
import static backend.Store.Json.str;

final class Reports {
    final Api api;

    Reports(Api api) {
        this.api = api;
    }

    /** A visit (not a busy block) of a master. */
    static final class Visit {
        final Account owner;
        final JsonObject e;
        final LocalDate date;

        Visit(Account owner, JsonObject e) {
            this.owner = owner;
            this.e = e;
            this.date = day(e, "date");
        }

        String state() {
            return str(e, "state");
        }

        /** Money of a done visit: what was received, else its price. */
        double income() {
            double got = num(e, "received_money");
            return got > 0 ? got : num(e, "total_price_with_discount");
        }
    }

    List<Visit> visits(List<Account> masters, LocalDate from, LocalDate to) {
        List<Visit> out = new ArrayList<>();
        for (Account a : masters) {
            for (JsonObject e : a.coll("events").all()) {
                if (!"event".equals(str(e, "kind"))) continue;
                Visit v = new Visit(a, e);
                if (v.date == null || from != null && v.date.isBefore(from) || to != null && v.date.isAfter(to)) continue;
                out.add(v);
            }
        }
        return out;
    }

    /** The masters a report covers: the given ids within the salon, else the caller. */
    List<Account> masters(Req r, List<Integer> ids) {
        List<Account> out = new ArrayList<>();
        if (ids.isEmpty()) {
            out.add(r.me);
        } else {
            for (Account a : api.salonMasters(r.me)) if (ids.contains(a.id)) out.add(a);
        }
        return out;
    }

    double expenses(Account salon, LocalDate from, LocalDate to) {
        double sum = 0;
        for (JsonObject x : salon.coll("expenses").all()) {
            LocalDate d = day(x, "date");
            if (d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) sum += num(x, "amount");
        }
        return sum;
    }

    Object incomes(Req r) {
        double income = 0;
        int sessions = 0;
        for (Visit v : visits(masters(r, r.ints("master_ids")), day(r.p("from")), day(r.p("to")))) {
            if ("done".equals(v.state())) {
                income += v.income();
                sessions++;
            }
        }
        return obj("income", money(income), "sessions", sessions);
    }

    Object profit(Req r) {
        LocalDate from = day(r.p("from"));
        LocalDate to = day(r.p("to"));
        double income = 0;
        for (Visit v : visits(api.salonMasters(r.me), from, to)) if ("done".equals(v.state())) income += v.income();
        double spent = expenses(Api.salonOf(r.me), from, to);
        return obj("total_income", money(income), "total_expences", money(spent), "profit", money(income - spent));
    }

    /** Per month: planned income (all visits not canceled), income of done visits, expenses, profit. */
    Object general(Req r) {
        LocalDate from = day(r.p("from"));
        LocalDate to = day(r.p("to"));
        if (from == null) from = LocalDate.now().withDayOfYear(1);
        if (to == null || to.isBefore(from)) to = from.plusYears(1).minusDays(1);
        JsonObject out = new JsonObject();
        List<Visit> all = visits(api.salonMasters(r.me), from, to);
        for (YearMonth m = YearMonth.from(from); !m.isAfter(YearMonth.from(to)); m = m.plusMonths(1)) {
            double plan = 0;
            double fact = 0;
            for (Visit v : all) {
                if (!YearMonth.from(v.date).equals(m) || Api.CLOSED.contains(v.state())) continue;
                plan += "done".equals(v.state()) ? v.income() : num(v.e, "total_price_with_discount");
                if ("done".equals(v.state())) fact += v.income();
            }
            double spent = expenses(Api.salonOf(r.me), m.atDay(1), m.atEndOfMonth());
            out.add(m.toString(), obj("plan", money(plan), "fact", money(fact), "expenses", money(spent), "profit", money(fact - spent)));
        }
        return out;
    }

    /** Money of done visits spread over their services by price; the rest goes to "Other". */
    Object incomeByService(Req r) {
        Map<String, Double> sums = new TreeMap<>();
        for (Visit v : visits(api.salonMasters(r.me), day(r.p("from")), day(r.p("to")))) {
            if (!"done".equals(v.state())) continue;
            double paid = v.income();
            double total = 0;
            JsonArray services = v.e.getAsJsonArray("event_services");
            for (JsonElement s : services) total += num(s.getAsJsonObject(), "price_with_discount");
            for (JsonElement s : services) {
                JsonObject so = s.getAsJsonObject();
                double share = total <= 0 ? 0 : Math.min(paid, total) * num(so, "price_with_discount") / total;
                sums.merge(String.valueOf(str(so, "name")), share, Double::sum);
            }
            if (paid > total) sums.merge("Other", paid - total, Double::sum);
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, Double> e : sums.entrySet()) out.add(e.getKey(), money(e.getValue()));
        return out;
    }

    LocalDate lastVisit(Account salon, int contactId) {
        LocalDate last = null;
        for (Visit v : visits(api.salonMasters(salon), null, null)) {
            if (integer(v.e, "contact_id") == contactId && "done".equals(v.state()) && (last == null || v.date.isAfter(last))) last = v.date;
        }
        return last;
    }

    private static JsonObject group(List<JsonObject> clients) {
        return obj("clients", Store.Json.array(clients), "total", clients.size());
    }

    private static JsonObject client(JsonObject c) {
        return obj("contact_id", integer(c, "id"), "customer_id", integer(c, "customer_id"), "name", str(c, "name"));
    }

    /** Clients by their done visits: new (first within 30 days), regular, sleeping, lost, never visited. */
    Object clients(Req r) {
        Account salon = Api.salonOf(r.me);
        LocalDate today = LocalDate.now();
        Map<Integer, List<LocalDate>> done = new HashMap<>();
        for (Visit v : visits(api.salonMasters(salon), null, today)) {
            if ("done".equals(v.state())) done.computeIfAbsent(integer(v.e, "contact_id"), k -> new ArrayList<>()).add(v.date);
        }
        List<JsonObject> total = new ArrayList<>(), fresh = new ArrayList<>(), regular = new ArrayList<>(),
                sleeping = new ArrayList<>(), lost = new ArrayList<>(), never = new ArrayList<>();
        for (JsonObject c : salon.coll("contacts").all()) {
            if (c.has("active") && !Store.Json.bool(c, "active")) continue;
            JsonObject rc = client(c);
            total.add(rc);
            List<LocalDate> dates = done.get(integer(c, "id"));
            if (dates == null || dates.isEmpty()) {
                never.add(rc);
                continue;
            }
            LocalDate first = dates.stream().min(LocalDate::compareTo).get();
            LocalDate last = dates.stream().max(LocalDate::compareTo).get();
            if (first.isAfter(today.minusDays(30))) fresh.add(rc);
            else if (last.isAfter(today.minusDays(90))) regular.add(rc);
            else if (last.isAfter(today.minusDays(180))) sleeping.add(rc);
            else lost.add(rc);
        }
        return obj("clients", obj("total", total.size(), "new", group(fresh), "regular", group(regular),
                "sleeping", group(sleeping), "lost", group(lost), "not_visited", group(never)));
    }

    /** Visits of a period (of the clients in the chosen groups or kinds): their count and average price, and their clients, new or returning. */
    Object visits(Req r) {
        LocalDate from = day(r.p("from"));
        LocalDate to = day(r.p("to"));
        List<Integer> groupIds = r.ints("group_ids");
        List<String> types = r.list("types");
        Account salon = Api.salonOf(r.me);
        List<Visit> all = visits(masters(r, r.ints("master_ids")), null, null);
        Map<Integer, LocalDate> firstVisit = new HashMap<>();
        for (Visit v : all) {
            if (Api.CLOSED.contains(v.state())) continue;
            firstVisit.merge(integer(v.e, "contact_id"), v.date, (a, b) -> a.isBefore(b) ? a : b);
        }
        int count = 0;
        double sum = 0;
        Map<Integer, JsonObject> clients = new LinkedHashMap<>();
        for (Visit v : all) {
            if (from != null && v.date.isBefore(from) || to != null && v.date.isAfter(to)) continue;
            if (Api.CLOSED.contains(v.state())) continue;
            JsonObject c = salon.coll("contacts").get(integer(v.e, "contact_id"));
            if (!groupIds.isEmpty() || !types.isEmpty()) {
                // the filter screen's groups and client kinds: a visit counts when its client is in one of them
                boolean match = false;
                for (int gid : c == null ? new ArrayList<Integer>() : Store.Json.intList(c.get("group_ids"))) match |= groupIds.contains(gid);
                match |= c != null && types.contains("from_marketplace") && Store.Json.bool(c, "is_from_marketplace");
                match |= c != null && types.contains("blocked") && (Store.Json.bool(c, "is_blocked") || Store.Json.bool(c, "is_blocked_by_master"));
                match |= c != null && types.contains("passive") && c.has("active") && !Store.Json.bool(c, "active");
                if (!match) continue;
            }
            count++;
            sum += num(v.e, "total_price_with_discount");
            if (c != null) clients.put(integer(c, "id"), c);
        }
        List<JsonObject> all2 = new ArrayList<>(), fresh = new ArrayList<>(), regular = new ArrayList<>();
        for (JsonObject c : clients.values()) {
            JsonObject rc = obj("customer_id", integer(c, "id"), "name", str(c, "name"));
            all2.add(rc);
            LocalDate first = firstVisit.get(integer(c, "id"));
            if (first != null && (from == null || !first.isBefore(from))) fresh.add(rc);
            else regular.add(rc);
        }
        return obj("clients", obj("total", all2.size(), "new", group(fresh), "regular", group(regular)),
                "events", obj("total", count, "price", obj("average", money(count == 0 ? 0 : sum / count))));
    }

    // ---- stock ----

    List<JsonObject> movements(Req r, Account salon) {
        int stockId = r.pInt("stock_id", 0);
        int brandId = r.pInt("brand_id", 0);
        int itemId = r.pInt("stock_item_id", 0);
        int categoryId = r.pInt("stock_category_id", 0);
        int userId = r.pInt("user_id", 0);
        int eventId = r.pInt("event_id", 0);
        String type = r.p("operation_type");
        String search = r.p("search", "").toLowerCase();
        LocalDate from = day(r.p("from"));
        LocalDate to = day(r.p("to"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : salon.coll("stock_movements").all()) {
            JsonObject it = salon.coll("stock_items").get(integer(m, "stock_item_id"));
            LocalDate d = day(m, "date");
            if (itemId > 0 && integer(m, "stock_item_id") != itemId) continue;
            if (stockId > 0 && (it == null || integer(it, "stock_id") != stockId)) continue;
            if (brandId > 0 && (it == null || integer(it, "stock_item_brand_id") != brandId)) continue;
            if (categoryId > 0 && (it == null || integer(it, "stock_item_category_id") != categoryId)) continue;
            if (userId > 0 && integer(m, "user_id") != userId) continue;
            if (eventId > 0 && integer(m, "calendar_event_id") != eventId) continue;
            if (type != null && !type.isEmpty() && !type.equals(str(m, "operation_type"))) continue;
            if (!search.isEmpty() && !String.valueOf(str(m, "stock_item_name")).toLowerCase().contains(search)) continue;
            if (from != null && d.isBefore(from) || to != null && d.isAfter(to)) continue;
            out.add(m);
        }
        return out;
    }

    /** Day by day stock of one item: quantity before, in, out and after, for the days with movements. */
    Object balances(Req r, Account salon, int itemId) {
        Api.find(salon, "stock_items", itemId);
        TreeMap<LocalDate, List<JsonObject>> byDay = new TreeMap<>();
        for (JsonObject m : movements(r, salon)) {
            if (integer(m, "stock_item_id") == itemId) byDay.computeIfAbsent(day(m, "date"), k -> new ArrayList<>()).add(m);
        }
        boolean detailed = "true".equals(r.p("detailed"));
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<LocalDate, List<JsonObject>> e : byDay.descendingMap().entrySet()) {
            int before = api.quantity(salon, itemId, e.getKey().minusDays(1));
            int in = 0, out = 0, inCount = 0, outCount = 0;
            double inPrice = 0, outPrice = 0;
            for (JsonObject m : e.getValue()) {
                if ("income".equals(str(m, "operation_type"))) {
                    in += integer(m, "quantity");
                    inPrice += num(m, "total_price");
                    inCount++;
                } else {
                    out += integer(m, "quantity");
                    outPrice += num(m, "total_price");
                    outCount++;
                }
            }
            JsonObject b = obj("id", (int) e.getKey().toEpochDay(), "stock_item_id", itemId,
                    "date", e.getKey().toString(), "created_at", e.getKey() + "T00:00:00", "updated_at", e.getKey() + "T00:00:00",
                    "quantity_before", before, "debit_quantity", in, "credit_quantity", out, "quantity_after", before + in - out,
                    "debit_total_price", (int) Math.round(inPrice), "credit_total_price", (int) Math.round(outPrice),
                    "debit_movements_count", inCount, "credit_movements_count", outCount, "movements_count", inCount + outCount,
                    "total_movements_count", inCount + outCount,
                    "expected_quantity_before", before, "expected_debit_quantity", in, "expected_credit_quantity", out,
                    "expected_quantity_after", before + in - out, "expected_debit_total_price", (int) Math.round(inPrice),
                    "expected_credit_total_price", (int) Math.round(outPrice), "expected_debit_movements_count", inCount,
                    "expected_credit_movements_count", outCount, "expected_movements_count", inCount + outCount);
            if (detailed) b.add("stock_movements", Store.Json.array(e.getValue()));
            list.add(b);
        }
        return Api.page(r, list, "stock_balances");
    }

    private static JsonObject sums() {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"income", "outcome", "outcome_sell", "outcome_calendar_event"}) {
            o.add(k, obj("total_price", 0, "quantity", 0));
        }
        return o;
    }

    private static void add(JsonObject sums, String key, JsonObject m) {
        JsonObject s = sums.getAsJsonObject(key);
        s.addProperty("total_price", Math.round(num(s, "total_price") + num(m, "total_price")));
        s.addProperty("quantity", integer(s, "quantity") + integer(m, "quantity"));
    }

    /** Movements of a period summed per item and type (income, outcome, sale, used in a visit). */
    Object stock(Req r) {
        Account salon = Api.salonOf(r.me);
        List<Integer> stocks = r.ints("stock_ids");
        List<Integer> items = r.ints("stock_item_ids");
        List<Integer> brands = r.ints("brand_ids");
        List<Integer> categories = r.ints("category_ids");
        List<Integer> users = r.ints("user_ids");
        LocalDate from = day(r.p("from"));
        LocalDate to = day(r.p("to"));
        Map<Integer, JsonObject> perItem = new LinkedHashMap<>();
        JsonObject summary = sums();
        for (JsonObject m : salon.coll("stock_movements").all()) {
            JsonObject it = salon.coll("stock_items").get(integer(m, "stock_item_id"));
            LocalDate d = day(m, "date");
            if (it == null || from != null && d.isBefore(from) || to != null && d.isAfter(to)) continue;
            if (!stocks.isEmpty() && !stocks.contains(integer(it, "stock_id"))) continue;
            if (!items.isEmpty() && !items.contains(integer(it, "id"))) continue;
            if (!brands.isEmpty() && !brands.contains(integer(it, "stock_item_brand_id"))) continue;
            if (!categories.isEmpty() && !categories.contains(integer(it, "stock_item_category_id"))) continue;
            if (!users.isEmpty() && !users.contains(integer(m, "user_id"))) continue;
            String type = str(m, "operation_type");
            String key = "outcome".equals(type) && integer(m, "calendar_event_id") > 0 ? "outcome_calendar_event" : type;
            JsonObject row = perItem.computeIfAbsent(integer(it, "id"), k -> obj("id", k, "name", str(it, "name"), "stock_movements", sums()));
            add(row.getAsJsonObject("stock_movements"), key, m);
            add(summary, key, m);
        }
        return obj("report", obj("stats", obj("stock_items", Store.Json.array(new ArrayList<>(perItem.values())),
                "summary", obj("stock_movements", summary))));
    }
}
