/*
 * Retrofit callback for the cover-photo upload that ends registration: on success it opens the
 * main activity and finishes the registration activity.
 */
package app.registration.profile;

import androidx.fragment.app.Fragment;

import app.salon.ui.ActivityNavigator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;

public class MasterUpdateCallback implements Callback
{
	public final RegistrationAboutPage registrationPage;
	public final Fragment fragment;

	public MasterUpdateCallback(RegistrationAboutPage registrationAboutPage, Fragment fragment)
	{
		this.registrationPage = registrationAboutPage;
		this.fragment = fragment;
	}

	@Override
	public void success(Object o, Response response)
	{
		Master master = (Master) o;
		// Skipped when the fragment is no longer attached by the time the response arrives, since
		// both navigation and finish need its activity.
		if (fragment.getActivity() != null)
		{
			ActivityNavigator.startMainActivity(fragment.getActivity(), true, true);
			registrationPage.fragment.getActivity().finish();
		}
	}

	@Override
	public void failure(RetrofitError error)
	{

	}
}
