/*
 * When saving the reminder schedule succeeds, clears the shared DateRangeCache, posts a DateHolder
 * event for each saved date so subscribers refresh those days, and closes the activity. On failure
 * the activity stays open.
 */
package app.schedule.reminder;

import de.greenrobot.event.EventBus;

import java.util.Date;

import app.schedule.DateHolder;
import app.cache.range.DateRangeCache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.schedule_reminder.ScheduleRemindActivity;

public class ReminderSaveCallback implements Callback<Object> {

    public final ScheduleRemindActivity activity;
    public final Date[] dates;

    public ReminderSaveCallback(ScheduleRemindActivity activity, Date[] dates) {
        this.activity = activity;
        this.dates = dates;
    }

    @Override
    public void success(Object o, Response response) {
        DateRangeCache.getInstance().entries.clear();
        for (Date date : dates) {
            EventBus.getDefault().post(new DateHolder(date));
        }
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
