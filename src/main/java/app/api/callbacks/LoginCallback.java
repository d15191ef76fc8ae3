/*
 * Completes a login. It keeps settings loaded earlier on the returned master when the server omits
 * them, makes that master the global one, saves it in the background and hands the caller its
 * cached copy. A constructor flag lets failures bypass the base error handling.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import android.os.AsyncTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;
import ru.dalvetix.api.results.LoginResult;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class LoginCallback extends ErrorCallback<LoginResult> {
	public final Callback callback;
	public final boolean skipDefaultFailure;

	public LoginCallback(RequestManager owner, final Callback callback, boolean skipDefaultFailure) {
		this.callback = callback;
		this.skipDefaultFailure = skipDefaultFailure;
	}

	@Override
	public void success(LoginResult loginResult, Response response) {
		// Only when smsSettings is missing are all four fields copied from the master already in
		// GlobalData, if there is one; otherwise the server values stand.
		if (loginResult.master != null) {
			if (loginResult.master.smsSettings == null) {
				if (GlobalData.getInstance().getMaster() != null) {
					loginResult.master.smsSettings = GlobalData.getInstance().getMaster().smsSettings;
					loginResult.master.workSlots = GlobalData.getInstance().getMaster().workSlots;
					loginResult.master.public_work_slots = GlobalData.getInstance().getMaster().public_work_slots;
					loginResult.master.masterSettings = GlobalData.getInstance().getMaster().masterSettings;
				}
			}
		}
		GlobalData instance = GlobalData.getInstance();
		// A null master is stored as well, and the caller then receives null.
		instance.setMaster(loginResult.master);
		// The save runs on the thread pool, so the caller is notified without waiting for it.
		new MasterSaveTask(this, loginResult.master).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		callback.success(loginResult.master != null ? ImagePicker.cache(loginResult.master.id, loginResult.master) : null, response);
		AppUtils.hideProgress(false);
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		if (!skipDefaultFailure) {
			super.failure(retrofitError);
		}
		callback.failure(retrofitError);
	}
}
