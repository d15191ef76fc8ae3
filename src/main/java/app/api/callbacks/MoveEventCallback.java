/*
 * Completes the move of a booked event, where the server returns the new event. The original is
 * marked canceled and both events are reloaded. Reminders are rescheduled for both, the SMS
 * dispatch schedule is synced, and the cached days are invalidated. Failures are logged and passed
 * on after the inherited handling.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.log.EventLogger;
import app.master.sms.MasterReminderScheduler;
import app.sms2.SmsServiceManager;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.util.EventCache;
import ru.dalvetix.model.Event;

public class MoveEventCallback extends RequestManager.ErrorCallback<Event>  {

    private final Callback<Event> callback;
    private final Event event;

    public MoveEventCallback(RequestManager host, Event event, Callback<Event> callback) {
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        EventLogger.instance.log("Event", "moveEvent fail");
        callback.failure(error);
    }

    @Override
    public void success(Event movedEvent, Response response) {
        AppUtils.hideProgress(false);
        EventLogger.instance.log("Event", "moveEvent success");
        // The local original is set to canceled before it is reloaded and rescheduled.
        event.state = Event.EventState.canceled;
        SalonUtils.reloadModel(event);
        SalonUtils.reloadModel(movedEvent);
        MasterReminderScheduler.instance.scheduleEvent(event);
        MasterReminderScheduler.instance.scheduleEvent(movedEvent);
        SmsServiceManager.instance.syncDispatchSchedule();
        // Both dates are invalidated because the move may cross days. When the dates match, the
        // same day is simply invalidated twice.
        EventCache.getInstance().invalidateCache(movedEvent.date);
        EventCache.getInstance().invalidateCache(event.date);
        callback.success(movedEvent, response);
    }
}
