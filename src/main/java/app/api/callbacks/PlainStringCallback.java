/*
 * Passes a string reply unchanged to the caller after hiding the progress indicator; failures run
 * the base handling first and then reach the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class PlainStringCallback extends ErrorCallback<String> {
	public final Callback callback;

	public PlainStringCallback(RequestManager owner, Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(String object, Response response) {
		AppUtils.hideProgress(false);
		callback.success(object, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		callback.failure(error);
	}
}
