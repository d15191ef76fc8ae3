/*
 * On a successful Firebase instance id lookup, reads the device token, stores it through
 * ImagePicker.saveDeviceToken and then runs the optional follow-up action. The token is therefore
 * saved before the action starts.
 */
package app.push;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import app.api.callbacks.ImagePicker;

public final class TokenSuccessListener implements OnSuccessListener {
	public final Context context;
	public final Runnable action;

	public TokenSuccessListener(Context context, Runnable action) {
		this.context = context;
		this.action = action;
	}

	@Override
	public void onSuccess(Object instanceIdResultObject) {
		// The raw listener type delivers Object, so the result is cast; any other type throws
		// ClassCastException.
		InstanceIdResult instanceIdResult = (InstanceIdResult) instanceIdResultObject;
		String deviceToken = instanceIdResult.getToken();

		ImagePicker.saveDeviceToken(context, deviceToken);

		if (action != null) {
			action.run();
		}
	}
}
