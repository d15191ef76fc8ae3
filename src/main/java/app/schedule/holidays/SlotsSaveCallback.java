/*
 * Retrofit counterpart of SlotsSaveAction. On success it posts the AvailableSlotsSelectionActivity
 * date as a DateHolder for FlexScheduleFragment.onEventMainThread and finishes the activity.
 * Failures are ignored, so the screen stays open and no event is posted.
 */
package app.schedule.holidays;

import de.greenrobot.event.EventBus;

import app.schedule.DateHolder;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.schedule.AvailableSlotsSelectionActivity;

public class SlotsSaveCallback implements Callback<Object> {
    @Override
    public void success(Object s, Response response) {
        DateHolder holder = new DateHolder(activity.date);
        // EventBus delivers this to onEventMainThread subscribers on the main thread, whatever
        // thread the callback runs on.
        EventBus.getDefault().post(holder);
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {
        // ignore
    }

    public final AvailableSlotsSelectionActivity activity;

    public SlotsSaveCallback(AvailableSlotsSelectionActivity activity) {
        this.activity = activity;
    }
}
