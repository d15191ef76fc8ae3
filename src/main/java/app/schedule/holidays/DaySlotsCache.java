/*
 * Caches work slots for the days of calendar months and fills them in two stages. Local data from
 * SalonUtils for the month's range goes to the listener at once. Then, if a connection is usable,
 * a server request for the same range overwrites those days and calls the listener again. Both
 * stages write into one shared map, so each listener call receives every cached day, not just the
 * requested month.
 */
package app.schedule.holidays;

import app.storage.SalonUtils;
import app.util.AppUtils;
import app.connection.ConnectionManager;

import com.squareup.timessquare.MonthDescriptor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.ScheduleSlots;

/**
 * Per-month slot cache. A month is in pendingMonths while its request runs and moves to loadedMonths
 * after server success. Slots are keyed by the day's Date.
 */
public class DaySlotsCache {
    /**
     * Receives the whole slotsByDate map, the same instance each time, not a per-month copy.
     */
    public interface SlotsListener {
        void onSlotsLoaded(TreeMap<Date, ArrayList<Integer>> slotsByDay);
    }

    public HashSet<MonthDescriptor> loadedMonths = new HashSet<>();
    public HashSet<MonthDescriptor> pendingMonths = new HashSet<>();
    /**
     * A later put for the same day replaces the earlier list, so server results overwrite locally
     * read slots. CachingSlotsLoadCallback writes into this map too.
     */
    public TreeMap<Date, ArrayList<Integer>> slotsByDate = new TreeMap<>();

    public void loadSlots(final MonthDescriptor month, final SlotsListener listener) {
        // A month that is already loaded is answered synchronously from the cache, with no
        // request.
        if (loadedMonths.contains(month)) {
            listener.onSlotsLoaded(slotsByDate);
        } else if (pendingMonths.contains(month)) {
            // skip
        } else {
            // Marked pending before any work, so repeated scroll events for the same month skip it
            // while its request runs.
            pendingMonths.add(month);

            Calendar dateFrom = Calendar.getInstance();
            Calendar dateTo = Calendar.getInstance();
            dateFrom.setTime(month.getDate());
            // Worked example: a month date of 1 March gives dateFrom 2 March at start of day, then
            // dateTo of 2 April minus one day, which is 1 April.
            dateFrom = AppUtils.startOfDayCopy(dateFrom);
            dateFrom.add(Calendar.DAY_OF_YEAR, 1);
            // dateTo starts from dateFrom's exact instant, so it inherits the start-of-day time
            // before the month and day shifts.
            dateTo.setTimeInMillis(dateFrom.getTimeInMillis());
            dateTo.add(Calendar.MONTH, 1);
            dateTo.add(Calendar.DAY_OF_YEAR, -1);
            List<ScheduleSlots> monthSlots = SalonUtils.getScheduleSlots(dateFrom.getTime(), dateTo.getTime());
            for (ScheduleSlots daySlots : monthSlots) {
                slotsByDate.put(daySlots.day, daySlots.work_slots);
            }
            listener.onSlotsLoaded(slotsByDate);

            // With no usable connection the month stays in pendingMonths, so isLoaded keeps
            // reporting it and it is not requested again.
            if (!app.connection.ConnectionManager.instance.isUsable()) return;
            RequestManager.getInstance().getSchedule(dateFrom.getTime(), dateTo.getTime(), false, new Callback<ArrayList<ScheduleSlots>>() {
                @Override
                public void failure(RetrofitError error) {
                    // Removing the pending mark lets a later loadSlots call retry this month.
                    pendingMonths.remove(month);
                }

                @Override
                public void success(ArrayList<ScheduleSlots> scheduleSlots, Response response) {

                    for (ScheduleSlots daySlots : scheduleSlots) {
                        slotsByDate.put(daySlots.day, daySlots.work_slots);
                    }

                    // Moving the month to loadedMonths makes later calls answer from the cache.
                    pendingMonths.remove(month);
                    loadedMonths.add(month);
                    listener.onSlotsLoaded(slotsByDate);
                }
            });

        }
    }

    public boolean isLoaded(MonthDescriptor month) {
        // Pending months count as loaded, so callers that filter on this don't start a second
        // request.
        return loadedMonths.contains(month) || pendingMonths.contains(month);
    }

    public boolean hasSlots(Date date) {
        // True for any stored key, even if its list is null or empty, so callers must check the
        // list too.
        return slotsByDate.keySet().contains(date);
    }

    public ArrayList<Integer> getSlots(Date date) {
        return slotsByDate.get(date);
    }
}
