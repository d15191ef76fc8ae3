/*
 * Caches each master's slot map, a Date to Integer-list map from
 * RequestManager.getPublicSlotsByDuration, under a MasterRangeKey. load builds the key and passes
 * it to the inherited fetch, which calls fetchFromNetwork when it needs data. evict removes the
 * entry for the same master and day range.
 */
package app.cache.master;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.api.callbacks.RequestManager;
import app.cache.request.ExpiringKey;
import app.cache.request.NetworkCache;
import app.util.AppUtils;
import app.util.CountryData;

import retrofit.Callback;

import ru.dalvetix.model.Master;

public class MasterRangeCache extends NetworkCache<ExpiringKey, Map<Date, ArrayList<Integer>>> {
    // singleton
    public static MasterRangeCache instance;
    /**
     * Creates the shared instance on the first call, and every later call returns that instance.
     */
    public static MasterRangeCache getInstance() {
        if (instance == null) instance = new MasterRangeCache();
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

        MasterRangeKey key = new MasterRangeKey(master, dayStart.getTime(), dayEnd.getTime());
        // Equality ignores expiresAt, so this newly built key still finds a stored key with the
        // same master id, start and end.
        if (entries.containsKey(key)) entries.remove(key);
    }

    public void load(Master master, Date start, Date end, Callback<Map<Date, ArrayList<Integer>>> callback){
        fetch(new MasterRangeKey(master, start, end), callback);
    }

    @Override
    public void fetchFromNetwork(ExpiringKey key, Callback<Map<Date, ArrayList<Integer>>> callback) {
        // Only MasterRangeKey may reach this cache, because any other ExpiringKey makes this cast
        // throw ClassCastException.
        MasterRangeKey mKey = (MasterRangeKey) key;
        RequestManager.getInstance().getPublicSlotsByDuration(mKey.master.id, CountryData.CODE_B, mKey.start, mKey.end, CountryData.ratio, callback);
    }
}
