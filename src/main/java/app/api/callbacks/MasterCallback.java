/*
 * Forwards a returned master to the caller after hiding the progress indicator, without storing
 * it; failures run the base handling first and then reach the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;
import ru.dalvetix.model.Master;

public class MasterCallback extends ErrorCallback<Master> {
	public final Callback callback;

	public MasterCallback(RequestManager requestManager, Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(Master master, Response response) {
		AppUtils.hideProgress(false);
		callback.success(master, response);
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		super.failure(retrofitError);
		callback.failure(retrofitError);
	}
}
