/*
 * Stores a loaded master locally before hiding the progress indicator and passing it on; failures
 * run the base handling and then reach the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;
import ru.dalvetix.model.Master;

public class MasterLoadCallback extends ErrorCallback<Master> {
	public final Callback callback;

	public MasterLoadCallback(RequestManager owner, final Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(Master master, Response response) {
		// Saving comes first, so the caller only gets the master once it is stored.
		master.save();
		AppUtils.hideProgress(false);
		callback.success(master, response);
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		super.failure(retrofitError);
		callback.failure(retrofitError);
	}
}
