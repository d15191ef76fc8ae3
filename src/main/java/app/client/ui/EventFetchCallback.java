/*
 * Retrofit callback that reloads a SessionViewFragment's event: both outcomes clear
 * acceptInProgress, success also replaces the event when one is returned and rebinds the views,
 * and failure leaves the event and views untouched.
 */
package app.client.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;

public class EventFetchCallback implements Callback<Event> {
    public final SessionViewFragment holder;

    public EventFetchCallback(SessionViewFragment holder) {
        this.holder = holder;
    }

    @Override
    public void success(Event event, Response response) {
        SessionViewFragment helper = this.holder;
        helper.acceptInProgress = false;
        if (event != null) {
            helper.event = event;
        }
        this.holder.bindState();
    }

    @Override
    public void failure(RetrofitError error) {
        this.holder.acceptInProgress = false;
    }
}
