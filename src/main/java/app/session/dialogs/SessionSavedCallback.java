/*
 * Reacts to a saved pasted session by posting a DateHolder for its date on EventBus, so views of
 * that day can reload. A null result or a failure does nothing.
 */
package app.session.dialogs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;

import app.schedule.DateHolder;

import de.greenrobot.event.EventBus;

public class SessionSavedCallback implements Callback {
    public SessionSavedCallback(SessionCopyManager owner) {

    }

    @Override
    public void success(Object event, Response response) {
        Event freshEvent = (Event) event;
        if (freshEvent != null) {
            EventBus.getDefault().post(new DateHolder(freshEvent.date));
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
