/*
 * Attaches a returned photo to the current global master, reloads it through SalonUtils and passes
 * it to the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.storage.SalonUtils;
import app.util.AppUtils;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Photo;

public class PhotoCallback extends ErrorCallback<Photo> {
	public final Callback callback;

	public PhotoCallback(RequestManager owner, final Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(Photo photo, Response response) {
		AppUtils.hideProgress(false);
		Master master = GlobalData.getInstance().getMaster();
		// With no global master, master_id keeps whatever value came in the response.
		if (master != null) {
			photo.master_id = master.id;
		}
		SalonUtils.reloadModel(photo);
		callback.success(photo, response);
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		// Base failure handling runs first, then the caller is told.
		super.failure(retrofitError);
		callback.failure(retrofitError);
	}
}
