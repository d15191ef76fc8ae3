/*
 * Handles the result of a per-day slots request. It hides the progress indicator, and if the
 * presenter's fragment still has an activity, it opens AvailableSlotsSelectionActivity with that
 * day's slots. An empty list is used when the map has no entry for the day.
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

public class DaySlotsCallback implements Callback<Map<Date, ArrayList<Integer>>> {

    public final ScheduleActionMenu presenter;

    public final Date day;

    public DaySlotsCallback(ScheduleActionMenu presenter, Date day) {
        this.presenter = presenter;
        this.day = day;
    }

    @Override
    public void success(Map<Date, ArrayList<Integer>> dateArrayListMap, Response response) {
        // Progress is hidden on both success and failure, so the spinner never stays up.
        AppUtils.hideProgress(false);
        ArrayList<Integer> slots;
        slots = dateArrayListMap.get(day);
        // A day missing from the response map still opens the screen, with no slots.
        if (slots == null) {
            slots = new ArrayList<>();
        }

        if (presenter.fragment.getActivity() != null)
            AvailableSlotsSelectionActivity.start(presenter.fragment.getActivity(), day, slots);
    }

    @Override
    public void failure(RetrofitError error) {
        AppUtils.hideProgress(false);
    }
}
