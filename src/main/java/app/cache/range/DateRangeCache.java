/*
 * Caches a master's schedule slots for a date range, fetched through
 * RequestManager.getScheduleForMaster. Callers use DateRangeKey keys with the inherited cache API.
 * evict removes the entry for one master and day range.
 */
package app.cache.range;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.api.callbacks.RequestManager;
import app.cache.request.ExpiringKey;
import app.cache.request.NetworkCache;
import app.util.AppUtils;

import retrofit.Callback;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.ScheduleSlots;

/**
 * Caches schedule slots per DateRangeKey. fetchFromNetwork casts the key, so only DateRangeKey
 * instances may be used with this cache.
 */
public class DateRangeCache extends NetworkCache<ExpiringKey, ArrayList<ScheduleSlots>> {

    // singleton
    public static DateRangeCache instance;
    /**
     * Creates the shared instance on the first call, and later calls return it.
     */
    public static DateRangeCache getInstance() {
        if (instance == null) instance = new DateRangeCache();
        return instance;
    }

    /* api */
    public void evict(Master master, Date start, Date end){
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.setTime(start);
        endCalendar.setTime(end);
        Calendar dayStart = AppUtils.startOfDay(startCalendar);
        Calendar dayEnd = AppUtils.startOfDay(endCalendar);

        // master must be non-null because its id is read here. The three-argument key is enough
        // for removal because DateRangeKey equality ignores expiresAt.
        DateRangeKey key = new DateRangeKey(master.id, dayStart.getTime(), dayEnd.getTime());
        if (entries.containsKey(key)) entries.remove(key);
    }

    @Override
    public void fetchFromNetwork(ExpiringKey key, Callback<ArrayList<ScheduleSlots>> callback) {
        DateRangeKey dKey = (DateRangeKey)key;
        // Every fetch passes false as the fourth argument, so all cached entries come from that
        // single request form.
        RequestManager.getInstance().getScheduleForMaster(dKey.start, dKey.end, dKey.masterId, false, callback);
    }
}
