/*
 * Saves a returned date event locally before passing it to the caller; failures go straight to the
 * caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.DateEvent;

public class DateEventSaveCallback extends ErrorCallback<DateEvent> {
	public final Callback callback;

	public DateEventSaveCallback(RequestManager owner, final Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(DateEvent dateEvent, Response response) {
		dateEvent.save();
		callback.success(dateEvent, response);
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		// No base failure handling and no progress hiding happen on this path.
		callback.failure(retrofitError);
	}
}
