/*
 * Handles a saved master. It fills missing settings from the global master, reloads and caches the
 * master, and publishes it as the current user when the ids match. The caller callback is optional
 * on both the success and failure paths.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.storage.SalonUtils;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;

public class MasterSaveCallback extends ErrorCallback<Master> {
	public final Callback callback;

	public MasterSaveCallback(RequestManager owner, final Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(Master master, Response response) {
		if (master != null) {
			// All four fields are copied only when smsSettings is null and a global master exists.
			if (master.smsSettings == null) {
				if (GlobalData.getInstance().getMaster() != null) {
					master.smsSettings = GlobalData.getInstance().getMaster().smsSettings;
					master.masterSettings = GlobalData.getInstance().getMaster().masterSettings;
					master.workSlots = GlobalData.getInstance().getMaster().workSlots;
					master.public_work_slots = GlobalData.getInstance().getMaster().public_work_slots;
				}
			}
		}
		if (master != null) {
			SalonUtils.reloadModel(master);
			ImagePicker.cache(master.id, master);
			User user = GlobalData.getInstance().getCurrentUser();
			// Only the signed-in user's own record is pushed to currentUser; saving another
			// employee leaves it untouched.
			if (user != null && user.getUserId() == master.id) {
				GlobalData.getInstance().currentUser.onNext(master);
			}
		}
		if (callback != null) {
            callback.success(master, response);
        }
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		super.failure(retrofitError);
		if (callback != null) {
            callback.failure(retrofitError);
        }
	}
}
