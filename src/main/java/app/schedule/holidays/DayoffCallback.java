/*
 * Retrofit callback for day-off changes. On success it posts the stored date as a DateHolder on
 * the default EventBus, where FlexScheduleFragment.onEventMainThread refreshes that day; on
 * failure it posts nothing.
 */
package app.schedule.holidays;

import de.greenrobot.event.EventBus;

import java.util.Date;

import app.schedule.DateHolder;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DayoffCallback implements Callback {
    @Override
    public void success(Object holidays, Response response) {
        EventBus.getDefault().post(new DateHolder(date));
    }

    @Override
    public void failure(RetrofitError error) {
        // ignore
    }

    public DayoffCallback(ScheduleActionMenu menu, Date date) {
        this.date = date;
    }

    public final Date date;
}
