// Stand-in for the app's backend server: working time and free slots. A slot is a quarter of an hour
// (index 36 is 09:00); visit start and duration are in hours.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import backend.BackendServer.Req;
import backend.Store.Account;

import static backend.Store.Json.day;
import static backend.Store.Json.integer;
import static backend.Store.Json.num;
import static backend.Store.Json.obj;
import static backend.Store.Json.str;

final class Slots {
    static final double RATIO = 0.25;
    static final int DAY = 96;
    static final int MAX_DAYS = 93;

    final Api api;

    Slots(Api api) {
        this.api = api;
    }

    /** A week of work intervals ({start,end} slot ranges) or of fixed start times, from the request. */
    JsonObject week(JsonElement in, boolean intervals) {
        JsonObject out = Store.weekObject();
        if (in == null || !in.isJsonObject()) return out;
        for (String d : Store.Json.WEEK) {
            JsonElement list = in.getAsJsonObject().get(d);
            if (list == null || !list.isJsonArray()) continue;
            JsonArray arr = out.getAsJsonArray(d);
            for (JsonElement x : list.getAsJsonArray()) {
                if (intervals && x.isJsonObject()) {
                    int start = Math.max(0, integer(x.getAsJsonObject(), "start"));
                    int end = Math.min(DAY, integer(x.getAsJsonObject(), "end"));
                    if (end > start) arr.add(obj("start", start, "end", end));
                } else if (!intervals && x.isJsonPrimitive()) {
                    arr.add((float) num(x));
                }
            }
        }
        return out;
    }

    /** Stores one flexible day: its work slots, and the slots forced open or closed. */
    void saveDay(Account a, JsonObject d) {
        LocalDate date = day(str(d, "day"));
        if (date == null) return;
        JsonObject e = a.schedule.computeIfAbsent(date.toString(), k -> obj("day", k, "work_slots", new JsonArray(),
                "force_free_slots", new JsonArray(), "closed_slots", new JsonArray()));
        for (String k : new String[]{"work_slots", "force_free_slots", "closed_slots"}) {
            if (d.has(k) && d.get(k).isJsonArray()) e.add(k, Store.Json.ints(new TreeSet<>(Store.Json.intList(d.get(k)))));
        }
        for (String k : new String[]{"force_free_slots", "closed_slots"}) {
            TreeSet<Integer> set = new TreeSet<>(Store.Json.intList(e.get(k)));
            set.addAll(Store.Json.intList(d.get("add_" + k)));
            set.removeAll(Store.Json.intList(d.get("remove_" + k)));
            e.add(k, Store.Json.ints(set));
        }
    }

    static String weekday(LocalDate d) {
        return Store.Json.WEEK[d.getDayOfWeek().getValue() - 1];
    }

    /** The working slots of a day: the flexible day when set, else the weekly hours; none on a day off. */
    TreeSet<Integer> work(Account a, LocalDate d) {
        TreeSet<Integer> out = new TreeSet<>();
        if (a.dayoffs.contains(d.toString())) return out;
        JsonObject flex = a.schedule.get(d.toString());
        List<Integer> flexSlots = flex == null ? null : Store.Json.intList(flex.get("work_slots"));
        if (flexSlots != null && !flexSlots.isEmpty()) {
            out.addAll(flexSlots);
        } else {
            for (JsonElement x : a.workSlots.getAsJsonArray(weekday(d))) {
                for (int s = integer(x.getAsJsonObject(), "start"); s < integer(x.getAsJsonObject(), "end"); s++) out.add(s);
            }
        }
        if (flex != null) {
            out.addAll(Store.Json.intList(flex.get("force_free_slots")));
            out.removeAll(Store.Json.intList(flex.get("closed_slots")));
        }
        return out;
    }

    /** Slots taken by visits and busy blocks that are not canceled or rejected. */
    Set<Integer> busy(Account a, LocalDate d, Set<Integer> ignore, int contactId) {
        Set<Integer> out = new HashSet<>();
        List<Account> owners = new ArrayList<>();
        if (contactId > 0) owners.addAll(api.salonMasters(a));
        else owners.add(a);
        for (Account o : owners) {
            for (JsonObject e : o.coll("events").all()) {
                if (Api.CLOSED.contains(str(e, "state")) || !d.toString().equals(str(e, "date"))) continue;
                if (ignore.contains(integer(e, "id"))) continue;
                if (contactId > 0 && integer(e, "contact_id") != contactId) continue;
                int from = (int) Math.floor(num(e, "start_slot") / RATIO + 1e-6);
                int to = (int) Math.ceil((num(e, "start_slot") + num(e, "duration")) / RATIO - 1e-6);
                for (int s = from; s < Math.max(to, from + 1); s++) out.add(s);
            }
        }
        return out;
    }

    TreeSet<Integer> free(Account a, LocalDate d, Set<Integer> ignore, boolean forClients) {
        TreeSet<Integer> out = work(a, d);
        out.removeAll(busy(a, d, ignore, 0));
        if (forClients) {
            LocalDate today = LocalDate.now();
            int after = integer(a.profile, "allow_customers_to_book_after");
            LocalTime now = LocalTime.now();
            int firstToday = (int) Math.ceil((now.getHour() + now.getMinute() / 60.0 + after) / RATIO);
            if (d.isBefore(today)) out.clear();
            else if (d.equals(today)) out.removeIf(s -> s < firstToday);
        }
        return out;
    }

    /** Start slots from which `need` consecutive slots are free. */
    static List<Integer> starts(TreeSet<Integer> free, int need) {
        List<Integer> out = new ArrayList<>();
        for (int s : free) {
            boolean ok = true;
            for (int i = 1; i < need && ok; i++) ok = free.contains(s + i);
            if (ok) out.add(s);
        }
        return out;
    }

    static int need(Req r) {
        double duration = 0;
        try {
            duration = Double.parseDouble(r.p("duration", "0"));
        } catch (NumberFormatException ignored) {
        }
        return Math.max(1, (int) Math.ceil(duration / RATIO - 1e-6));
    }

    static Set<Integer> ignored(Req r) {
        return new HashSet<>(r.ints("ignore_event_ids"));
    }

    static List<LocalDate> days(Req r) {
        LocalDate from = day(r.p("from"));
        LocalDate to = day(r.p("to"));
        if (from == null) from = LocalDate.now();
        if (to == null || to.isBefore(from)) to = from;
        if (to.isAfter(from.plusDays(MAX_DAYS))) to = from.plusDays(MAX_DAYS);
        List<LocalDate> out = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) out.add(d);
        return out;
    }

    Object freeSlots(Req r, Account a) {
        LocalDate d = day(r.p("date"));
        if (d == null) throw BackendServer.error(422, "invalid", "date", null);
        TreeSet<Integer> free = free(a, d, ignored(r), "customer".equals(r.me.role));
        return r.p("duration") == null ? Store.Json.ints(free) : Store.Json.ints(starts(free, need(r)));
    }

    Object byDuration(Req r, Account a, boolean forClients) {
        JsonObject out = new JsonObject();
        int need = need(r);
        Set<Integer> ignore = ignored(r);
        for (LocalDate d : days(r)) out.add(d.toString(), Store.Json.ints(starts(free(a, d, ignore, forClients), need)));
        return out;
    }

    Object availableDays(Req r, Account a, boolean forClients) {
        JsonObject out = new JsonObject();
        int need = need(r);
        Set<Integer> ignore = ignored(r);
        for (LocalDate d : days(r)) out.addProperty(d.toString(), !starts(free(a, d, ignore, forClients), need).isEmpty());
        return out;
    }

    /** Free slots of each day, each marked when the client named by master_id is busy then. */
    Object detailed(Req r, Account a) {
        JsonObject out = new JsonObject();
        int contactId = r.pInt("master_id", 0);
        Set<Integer> none = new HashSet<>();
        for (LocalDate d : days(r)) {
            Set<Integer> clientBusy = contactId > 0 ? busy(a, d, none, contactId) : none;
            JsonArray arr = new JsonArray();
            for (int s : free(a, d, none, false)) arr.add(obj("slot", s, "consumer_occupied", clientBusy.contains(s)));
            out.add(d.toString(), arr);
        }
        return out;
    }

    /** A picture of the schedule: one column per day, working slots light, taken slots dark. */
    byte[] scheduleImage(Account a, LocalDate from, LocalDate to) {
        if (from == null) from = LocalDate.now();
        if (to == null || to.isBefore(from)) to = from.plusDays(6);
        if (to.isAfter(from.plusDays(MAX_DAYS))) to = from.plusDays(MAX_DAYS);
        int days = (int) (to.toEpochDay() - from.toEpochDay()) + 1;
        int cw = 24;
        int ch = 6;
        BufferedImage img = new BufferedImage(days * cw, DAY * ch, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < days; i++) {
            LocalDate d = from.plusDays(i);
            Set<Integer> work = work(a, d);
            Set<Integer> taken = busy(a, d, new HashSet<>(), 0);
            for (int s = 0; s < DAY; s++) {
                int color = taken.contains(s) ? 0x5B6B8C : work.contains(s) ? 0xDDEEDD : 0xFFFFFF;
                for (int x = i * cw; x < (i + 1) * cw - 1; x++) {
                    for (int y = s * ch; y < (s + 1) * ch; y++) img.setRGB(x, y, color);
                }
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", bos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }
}
