/*
 * Caches days-off results from the server for 30 seconds, keyed by master and day range, and
 * merges concurrent requests for the same range. fetchDayoffs first drops expired entries. It then
 * either answers at once from the cache or queues the callback on a pending entry. Only the first
 * request for a key reaches RequestManager. Its response notifies every queued callback and clears
 * the pending entry, and on success it also stores the result. The singleton's cache and pending
 * collections are shared by every caller.
 */
package app.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.Master;

public class DayoffsCache {

    public static DayoffsCache instance;

    /**
     * A stored key keeps the expiresAt it was given when the result was put, and that value alone
     * decides the entry's age.
     */
    public HashMap<CacheKey, Dayoffs> cache = new HashMap<>();
    /**
     * Holds requests sent to the server but not yet answered.
     */
    public ArrayList<RequestEntry> pending = new ArrayList<>();

    /**
     * Normalises the dates to the start of the day, as CacheKey does, so the key matches the
     * stored one. It clears only a cached result and leaves any pending request alone, so the next
     * fetch for that range goes back to the server.
     */
    public void removeDayoffs(Master master, Date startDate, Date endDate) {
        Calendar startTemp = Calendar.getInstance();
        Calendar endTemp = Calendar.getInstance();
        startTemp.setTime(startDate);
        endTemp.setTime(endDate);
        startTemp = AppUtils.startOfDay(startTemp);
        endTemp = AppUtils.startOfDay(endTemp);
        CacheKey key = new CacheKey(master, startTemp.getTime(), endTemp.getTime());
        if (cache.containsKey(key))
            cache.remove(key);
    }

    /**
     * Equality covers the master id and the two day-start dates but not expiresAt, so a freshly
     * built key still finds an entry stored earlier.
     */
    public static class CacheKey {
        public Master master; // если null - общие выходные
        public Date from;
        public Date to;
        public long expiresAt;

        public CacheKey(Master master, Date start, Date end) {
            Calendar startTemp = Calendar.getInstance();
            Calendar endTemp = Calendar.getInstance();
            startTemp.setTime(start);
            endTemp.setTime(end);
            startTemp = AppUtils.startOfDay(startTemp);
            endTemp = AppUtils.startOfDay(endTemp);

            // Times of day are dropped: 10:30 and 17:00 on the same date give the same from value,
            // so both map to one cache entry.
            this.master = master;
            this.from = startTemp.getTime();
            this.to = endTemp.getTime();

            // A key lives 30 seconds from its construction; for a cached result that is the moment
            // the response arrived.
            this.expiresAt = System.currentTimeMillis() + 30000;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            // Masters match by id rather than by identity, so two Master objects with the same id
            // share an entry, and a null master equals only another null master.
            if (master != null) {
                if (cacheKey.master == null || master.id != cacheKey.master.id) {
                    return false;
                }
            } else {
                if (cacheKey.master != null) {
                    return false;
                }
            }

            if (!from.equals(cacheKey.from)) return false;
            return to.equals(cacheKey.to);
        }

        @Override public int hashCode() {
            // Uses the same fields as equals, with 0 for a null master, so equal keys hash alike.
            int result = master != null ? master.id : 0;
            result = 31 * result + from.hashCode();
            result = 31 * result + to.hashCode();
            return result;
        }
    }

    /**
     * Represents one in-flight request and the callbacks waiting on it. Equality is by key only,
     * and an entry is added only when none exists for that key, so pending never holds two entries
     * for one key.
     */
    public static class RequestEntry {
        public CacheKey key;
        public ArrayList<Callback<Dayoffs>> callbacks = new ArrayList<>();

        public RequestEntry(CacheKey key) {
            this.key = key;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RequestEntry that = (RequestEntry) o;

            return key.equals(that.key);
        }

        @Override public int hashCode() {
            return key.hashCode();
        }
    }

    public DayoffsCache() {
    }

    /**
     * Created on the first call and shared afterwards.
     */
    public static DayoffsCache getInstance() {
        if (instance == null) {
            instance = new DayoffsCache();
        }
        return instance;
    }

    public void fetchDayoffs(final Master master, final Date start, final Date end, Callback<Dayoffs> callback) {
        // Expired keys are collected first and removed in a second pass, so the key set is not
        // changed while it is being walked.
        ArrayList<CacheKey> oldies = new ArrayList<>();

        AppUtils.forEach(cache.keySet(), (key) -> {
            boolean expired = System.currentTimeMillis() > key.expiresAt;
            if (expired) {
                oldies.add(key);
            }
        });

        // delete expired items
        AppUtils.forEach(oldies, (old) -> {
            Dayoffs removed = cache.remove(old);
        });

        final CacheKey key = new CacheKey(master, start, end);

        if (cache.containsKey(key)) { // use cached values
            // A cache hit calls back synchronously, before fetchDayoffs returns, and passes a null
            // Response.
            callback.success(cache.get(key), null);
            return;
        }

        // while we waiting for response from server for one key we should ignore other requests for it
        // so save callbacks that should be notified after response, and will process next request later

        RequestEntry entry = AppUtils.findFirst(pending, (e) -> e.key.equals(key));

        final boolean first = (entry == null);
        if (first) {
            entry = new RequestEntry(key);
            pending.add(entry);
        }
        // Callbacks are compared with equals, so passing the same callback object twice while a
        // request is pending notifies it only once.
        if (!entry.callbacks.contains(callback)) {
            entry.callbacks.add(callback);
        }

        if (first) {
            Callback<Dayoffs> request = new Callback<Dayoffs>() {
                @Override public void success(Dayoffs dayoffs, Response response) {
                    // Finds the entry again by key, notifies its callbacks, removes it, then
                    // caches the result under a new key whose 30 seconds start now.
                    RequestEntry thisEntry = AppUtils.findFirst(pending, (e) -> e.key.equals(key));
                    AppUtils.forEach(thisEntry.callbacks, new SuccessEvent(dayoffs, response));
                    pending.remove(thisEntry);
                    cache.put(new CacheKey(master, start, end), dayoffs);
                }

                // Failures are not cached, so the next fetch for this key sends a new request.
                @Override public void failure(RetrofitError error) {
                    RequestEntry thisEntry = AppUtils.findFirst(pending, (e) -> e.key.equals(key));
                    AppUtils.forEach(thisEntry.callbacks, new FailureEvent(error));
                    pending.remove(thisEntry);
                }
            };
            // A null master asks for the shared days off. In both cases the caller's own start and
            // end are formatted and sent, not the day-start values held in the key.
            if (master != null) {
                RequestManager.getInstance().getHolidays(master, AppUtils.formatDate(start), AppUtils.formatDate(end), request);
            } else {
                RequestManager.getInstance().getHolidays(AppUtils.formatDate(start), AppUtils.formatDate(end), request);
            }
        }
    }
}
