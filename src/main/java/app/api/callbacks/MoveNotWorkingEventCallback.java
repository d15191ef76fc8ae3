/*
 * Completes the move of a non-working event. It marks the original canceled, reloads both models,
 * invalidates the cached days of both dates, then forwards the new event. Unlike
 * MoveEventCallback, it schedules no reminders and leaves the SMS schedule alone.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.log.EventLogger;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.util.EventCache;
import ru.dalvetix.model.Event;

public class MoveNotWorkingEventCallback extends RequestManager.ErrorCallback<Event> {
    private final Callback<Event> callback;
    private final Event event;

    public MoveNotWorkingEventCallback(RequestManager requestManager, Event event, Callback<Event> callback) {
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void failure(RetrofitError error) {
        // The failure is logged before the inherited handling runs, and then the caller gets the
        // error.
        EventLogger.instance.log("Event", "moveNotWorkingEvent fail");
        super.failure(error);
        callback.failure(error);
    }

    @Override
    public void success(Event movedEvent, Response response) {
        AppUtils.hideProgress(false);
        EventLogger.instance.log("Event", "moveNotWorkingEvent success");
        event.state = Event.EventState.canceled;
        SalonUtils.reloadModel(event);
        SalonUtils.reloadModel(movedEvent);
        // The old and new dates may differ, so both are invalidated.
        EventCache.getInstance().invalidateCache(movedEvent.date);
        EventCache.getInstance().invalidateCache(event.date);
        callback.success(movedEvent, response);
    }
}
