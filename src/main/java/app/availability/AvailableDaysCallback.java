/*
 * Handles the reply for one month of availability that AvailableDaysLoader requested. On success
 * it records the month as loaded and adds each day the server marks false to the loader's shared
 * unavailableDates set. It then hands that set to the listening AvailableDaysCalendar and asks the
 * loader for the next pending month. On failure the month goes back into pendingRanges. Both paths
 * return at once when this callback is stopped or the loader is inactive, so late replies leave a
 * reset loader alone.
 */
package app.availability;

import android.util.Log;

import app.util.ApiDateConverter;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AvailableDaysCallback extends AvailableDaysLoader.LoaderCallback<HashMap<String, Boolean>> {

    public final AvailableDaysLoader loader;

    public AvailableDaysCallback(AvailableDaysLoader loader){
        super();
        this.loader = loader;
    }

    @Override
    public void success(HashMap<String, Boolean> availableDaysMap, Response response) {
        if (stopped) return;
        if (!loader.active) return;
        if (availableDaysMap != null && loader.currentRange != null) {
            Log.i("AvailableDays", "data loaded: " + availableDaysMap.toString());
            // Keyed by the range's first-of-month start, so rangesByMonth shows which months
            // already have a reply.
            loader.rangesByMonth.put(loader.currentRange.start, loader.currentRange);
            for (String day : availableDaysMap.keySet()) {
                // Only days whose value is false are collected; days mapped to true are skipped.
                if (!availableDaysMap.get(day)) {
                    loader.unavailableDates.add(new ApiDateConverter(day).toDate());
                }
            }
            AvailableDaysLoader.DaysListener listener = loader.listener;
            if (listener != null){
                HashSet<Date> unavailableDates = loader.unavailableDates;
                // The listener must be an AvailableDaysCalendar, because the cast requires it.
                AvailableDaysCalendar calendar = (AvailableDaysCalendar) listener;
                // The calendar gets the loader's own set rather than a copy, so days added by
                // later months show up on each refreshCells call.
                if (calendar.unavailableDates == null) {
                    calendar.unavailableDates = unavailableDates;
                }
                calendar.refreshCells();
            }
            // Clearing currentRange is what lets loadNextMonth below start the next range, since
            // it does nothing while a range is set.
            loader.currentRange = null;
        }
        loader.loadNextMonth();
    }

    @Override
    public void failure(RetrofitError error) {
        if (stopped) return;
        if (!loader.active) return;
        Log.i("AvailableDays", "fail to load data: "+error.toString());
        // The range is queued again, but no retry is started here; a later loadNextMonth call
        // picks it up.
        loader.pendingRanges.add(loader.currentRange);
        loader.currentRange = null;
    }
}
