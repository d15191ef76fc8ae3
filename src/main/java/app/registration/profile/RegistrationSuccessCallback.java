/*
 * Retrofit callback for saving the finished master without a new photo: on success it opens the
 * main activity, finishes the registration activity and sends the onboarding success analytics
 * event.
 */
package app.registration.profile;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.salon.ui.ActivityNavigator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationSuccessCallback implements Callback<Object>
{
	public final RegistrationAboutPage registrationPage;
	public final Fragment fragment;

	public RegistrationSuccessCallback(RegistrationAboutPage registrationAboutPage, Fragment fragment)
	{
		this.registrationPage = registrationAboutPage;
		this.fragment = fragment;
	}

	@Override public void success(Object o, Response response)
	{
		// переходим на главный экран
		if (fragment.getActivity() != null)
		{
			// Runs only while the fragment still has an activity, which both the navigation and
			// the finish call need.
			ActivityNavigator.startMainActivity(fragment.getActivity(), true, true);
			registrationPage.fragment.getActivity().finish();
			Analytics.AnalyticsEvent.OnboardingRegistrationSuccess.sendEvent();
		}
	}

	@Override public void failure(RetrofitError error)
	{

	}
}
