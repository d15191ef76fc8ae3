/*
 * After the server confirms an employee deletion, removes that master's local rows, clears the
 * saved employee selection, drops the current employee if it was the deleted one, and then reports
 * success.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import com.activeandroid.query.Delete;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.master.EmployeeSelectionHelper;
import app.util.AppUtils;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class MasterDeleteCallback extends ErrorCallback<Object> {
	public final Callback callback;
	public final int masterId;
	public final RequestManager owner;

	public MasterDeleteCallback(RequestManager owner, int masterId, final Callback callback) {
		this.owner = owner;
		this.masterId = masterId;
		this.callback = callback;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void success(Object object, Response response) {
		AppUtils.hideProgress(false);
		new Delete().from(Master.class).where("MasterId=?", masterId).execute();
		// The whole saved selection is replaced with an empty list, not just the entry for the
		// deleted master.
		EmployeeSelectionHelper.saveSelectedMasters(owner.getContext(), new ArrayList<Master>());
		// The null check comes first, so the id comparison never runs on a missing current
		// employee.
		if (GlobalData.getInstance().getCurrentEmployee() != null && GlobalData.getInstance().getCurrentEmployee().id == masterId) {
			GlobalData.getInstance().setCurrentEmployee(null);
		}
		callback.success(object, response);
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		super.failure(retrofitError);
		callback.failure(retrofitError);
	}
}
