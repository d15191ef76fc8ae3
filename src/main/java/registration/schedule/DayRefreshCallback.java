/*
 * Retrofit callback for a work-slot save that, on success, redraws the owning step's weekday rows
 * from the master's current slots; a failed save changes nothing on screen.
 */
package registration.schedule;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.WorkSlots;

public class DayRefreshCallback implements Callback<WorkSlots> {
    public final RegistrationScheduleStep owner;

    @Override public void success(final WorkSlots schedule, final Response response) {
        owner.refreshDayRows();
    }

    @Override public void failure(RetrofitError error){}

    public DayRefreshCallback(final RegistrationScheduleStep owner) {
        this.owner = owner;
    }
}
