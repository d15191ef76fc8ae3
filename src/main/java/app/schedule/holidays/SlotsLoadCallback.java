/*
 * Retrofit callback that receives a map from dates to free slot numbers and takes the entry for
 * its own date. It then hides progress and opens AvailableSlotsSelectionActivity with those slots.
 * A date missing from the map opens the screen with an empty list, and a failure only hides
 * progress.
 */
package app.schedule.holidays;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.schedule.AvailableSlotsSelectionActivity;
import ru.dalvetix.screens.schedule.EditFlexScheduleActivity;

public class SlotsLoadCallback implements Callback {

    @Override
    public void success(Object s, Response response) {
        Map<Date, ArrayList<Integer>> data = (Map<Date, ArrayList<Integer>>) s;
        // The lookup uses Date equality, so date must match the map's key exactly, down to the
        // millisecond.
        ArrayList<Integer> slots = data.get(date);
        if (slots == null) {
            slots = new ArrayList<>();
        }
        AppUtils.hideProgress(false);
        AvailableSlotsSelectionActivity.start(activity, date, slots);
    }

    @Override
    public void failure(RetrofitError error) {
        AppUtils.hideProgress(false);
    }

    public final EditFlexScheduleActivity activity;
    public final Date date;

    public SlotsLoadCallback(EditFlexScheduleActivity activity, Date date) {
        this.activity = activity;
        this.date = date;
    }
}
