/*
 * Finishes saving an employee record. If an avatar file path was given, it chains an avatar upload
 * with the same caller callback; otherwise it stores the master locally, rebuilds its service
 * links and reports success.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import android.text.TextUtils;

import com.activeandroid.query.Delete;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.storage.SalonUtils;
import app.util.AppUtils;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.ServiceToEmployee;

public class MasterAvatarUploadCallback extends ErrorCallback<Master> {
	public final String avatarPath;
	public final Callback callback;

    public final RequestManager client;

	public MasterAvatarUploadCallback(RequestManager requestManager, String avatarPath, Callback callback) {
        client = requestManager;
		this.avatarPath = avatarPath;
		this.callback = callback;
	}

	@Override
	public void success(Master master, Response response) {
		AppUtils.hideProgress(false);

		boolean shouldUploadAvatar = !TextUtils.isEmpty(avatarPath);
		// With an avatar, nothing is saved here, and the caller hears only from putAvatar's
		// response.
		if (shouldUploadAvatar) {
            client.putAvatar(master.id, avatarPath, callback);
		} else {
            if (GlobalData.getInstance().getMaster() != null) {
                master.hostMasterId = GlobalData.getInstance().getMaster().id;
            }
			master.save();
			// Deleting every link row for this master before inserting one per service keeps stale
			// pairs out; with services 4 and 9 the master ends up with rows (id, 4) and (id, 9).
			new Delete().from(ServiceToEmployee.class).where("MasterId=?", master.id).execute();
			List<Service> services = master.getServicesFromEmployer();
			for (Service s : services) {
				ServiceToEmployee ste = new ServiceToEmployee(master.id, s.id);
				ste.save();
			}
			SalonUtils.saveAll(services);
			callback.success(master, response);
		}
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		super.failure(retrofitError);
		callback.failure(retrofitError);
	}
}
