/*
 * Reports the result of posting a client appointment during sync. Success passes the original
 * local event, not the server's copy, to onEventSynced; failure stops the run and invalidates that
 * event's cached date.
 */
package app.sync;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;

public class SyncEventCallback implements Callback<Event> {
    public final SyncManager manager;
    public final Event event;

    public SyncEventCallback(SyncManager manager, Event event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void success(Event newEvent, Response response) {
        SyncManager.onEventSynced(manager, event);
    }

    @Override
    public void failure(RetrofitError error) {
        SyncManager.onEventSyncFailed(manager, event);
    }
}
