/*
 * Forwards a map-shaped reply to the caller after hiding the progress indicator; failures run the
 * base handling and then reach the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class MapCallback extends ErrorCallback<HashMap> {
	public final Callback callback;

	public MapCallback(RequestManager owner, Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(HashMap map, Response response) {
		AppUtils.hideProgress(false);

		callback.success(map, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);

		callback.failure(error);
	}
}
