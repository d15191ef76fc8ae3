/*
 * Saves a received date event locally before passing it on. Failures go to the wrapped callback
 * without the inherited error handling.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.DateEvent;

public class DateEventCallback extends RequestManager.ErrorCallback<DateEvent> {

    public final Callback callback;

    public DateEventCallback(RequestManager owner, Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(DateEvent event, Response response) {
        // The event is saved first, so the callback can already find it in storage.
        event.save();
        callback.success(event, response);
    }
    @Override
    public void failure(RetrofitError retrofitError) {
        callback.failure(retrofitError);
    }
}
