/*
 * Runnable that, only while the owner fragment reports being offline, sends the email typed in the
 * profile form as the "master[email]" parameter and on success copies the returned email into
 * owner.master; otherwise it does nothing.
 */
package app.client.ui;

import java.util.HashMap;

import app.api.callbacks.MasterSaveCallback;
import app.api.callbacks.RequestManager;
import app.api.ApiProvider;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;

public class MasterEmailUpdater implements Runnable {

	public final MasterProfileFragment owner;

	public MasterEmailUpdater(MasterProfileFragment profileFragment) {
		owner = profileFragment;
	}

	@Override
	public void run() {
		if (owner.isOffline()) {
			RequestManager manager = RequestManager.getInstance();
			// owner.holder must be a ProfileViewHolder.
			String email = ((MasterProfileFragment.ProfileViewHolder) owner.holder).emailInput.getText().toString();
			// Failures are ignored, and a null result leaves owner.master unchanged.
			Callback callback = new Callback() {

						@Override
						public void success(Object result, Response response) {
							Master master = (Master) result;
							if (master != null)
								owner.master.email = master.email;
						}

						@Override
						public void failure(RetrofitError error) {
						}

					};
			HashMap<String, String> params = new HashMap<>();
			params.put("master[email]", email);
			// The token and the MasterSaveCallback wrapper both take the same RequestManager
			// instance.
			ApiProvider.getApi().putMaster(manager.getToken(), params, new MasterSaveCallback(manager, callback));
		}
	}
}
