/*
 * Stores one synced employee as a host-linked master, rebuilds its master-to-service link rows and
 * saves its services, then reports the master to the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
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

public class MasterSyncCallback extends ErrorCallback<Master> {
	public final Callback callback;

	public MasterSyncCallback(RequestManager owner, final Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(Master master, Response response) {
		AppUtils.hideProgress(false);
		if (GlobalData.getInstance().getMaster() != null) {
			// hostMasterId stays unchanged when no global master is loaded.
			master.hostMasterId = GlobalData.getInstance().getMaster().id;
		}
		master.save();
		// Old links are deleted first, so the link rows afterwards match the current service list.
		new Delete().from(ServiceToEmployee.class).where("MasterId=?", master.id).execute();
		List<Service> services = master.getServicesFromEmployer();
		for (Service s : services) {
			ServiceToEmployee ste = new ServiceToEmployee(master.id, s.id);
			ste.save();
		}
		SalonUtils.saveAll(services);
		callback.success(master, response);
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		super.failure(retrofitError);
	}
}
