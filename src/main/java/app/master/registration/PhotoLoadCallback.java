/*
 * Receives the result of the avatar upload started after a successful step-1 profile save. Success
 * is ignored, and a failure can show an alert about photo loading only while the fragment still
 * has an activity.
 */
package app.master.registration;

import com.leeloostore.R;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;

public class PhotoLoadCallback implements Callback<Master> {
	public final MasterRegistrationStep1Fragment fragment;

	public PhotoLoadCallback(MasterRegistrationStep1Fragment fragment) {this.fragment = fragment;}

	@Override
	public void success(Master profile, Response response) {
	}

	@Override
	public void failure(RetrofitError error) {
		if (error == null) {
			if (fragment.getActivity() != null) {
				AppUtils.showAlert(fragment.getActivity(), fragment.getString(R.string.profile_error_loading_photo_title),
						fragment.getString(R.string.profile_error_loading_photo_desc));
			}
		}
	}
}
