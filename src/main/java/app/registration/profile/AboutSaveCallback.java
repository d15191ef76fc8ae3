/*
 * Retrofit callback for the about-text save: on success it notifies the visible sibling fragment,
 * if there is one, with the dialog's target request code and RESULT_OK, then closes the dialog.
 */
package app.registration.profile;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;

public class AboutSaveCallback implements Callback
{
	public final AboutEditDialog dialog;

	public AboutSaveCallback(AboutEditDialog aboutEditDialog)
	{
		this.dialog = aboutEditDialog;
	}

	@Override public void success(Object o, Response response)
	{
		Master master = (Master) o;
		final Fragment targetFragment = dialog.findVisibleSibling();
		if (targetFragment != null)
		{
			// Data is null because RegistrationAboutFragment reads the text from GlobalData for
			// this request code.
			targetFragment.onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, null);
		}
		dialog.dismiss();
	}

	@Override public void failure(RetrofitError error)
	{

	}
}
