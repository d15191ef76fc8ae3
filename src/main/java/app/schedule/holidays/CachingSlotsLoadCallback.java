/*
 * Retrofit callback that copies a downloaded list of day slots into a shared DaySlotsCache and
 * then hands only the days from this response, keyed by date, to a SlotsCallback.
 */
package app.schedule.holidays;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.ScheduleSlots;

public class CachingSlotsLoadCallback implements Callback<ArrayList<ScheduleSlots>> {
    public final DaySlotsCache cache;
    public final SlotsCallback listener;

    public CachingSlotsLoadCallback(DaySlotsCache cache, SlotsCallback listener) {
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    public void success(ArrayList<ScheduleSlots> scheduleSlots, Response response) {
        // The data goes into cache.slotsByDate and is handed to the listener.
        TreeMap<Date, ArrayList<Integer>> loadedSlots = new TreeMap<>();
        for (ScheduleSlots daySlots : scheduleSlots) {
            cache.slotsByDate.put(daySlots.day, daySlots.work_slots);
            // loadedSlots holds only this response's days, while cache.slotsByDate keeps every day
            // loaded so far; if a day appears twice, both maps keep the later entry.
            loadedSlots.put(daySlots.day, daySlots.work_slots);
        }
        listener.onSlotsLoaded(loadedSlots);
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
