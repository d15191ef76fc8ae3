/*
 * Retrofit callback for posting a pasted non-working block. Both outcomes are ignored, apart from
 * casting the result to Event.
 */
package app.session.dialogs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;

public class NoopEventCallback implements Callback {
    public NoopEventCallback(SessionCopyManager owner) {
    }

    @Override
    public void success(Object event, Response response) {
        Event freshEvent = (Event) event;
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
