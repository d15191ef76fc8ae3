/*
 * Handles the server's reply about onboarding progress. A non-null stage is saved through
 * CourseManager.saveStage, which also sends it back to the server, and the callback receives its
 * endCourse flag. An empty body or a request failure reports false to the callback. The callback
 * is a raw Action1, so callers receive a Boolean as an Object.
 */
package app.onboarding;

import rx.functions.Action1;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.OnboardingStage;

public class OnboardingCallback implements Callback<OnboardingStage> {

	public final CourseManager manager;
	public final Action1 callback;

	public OnboardingCallback(CourseManager courseManager, Action1 callback) {
		this.manager = courseManager;
		this.callback = callback;
	}

	@Override
	public void success(OnboardingStage onboardingStage, Response response) {
		// A null body leaves the local progress unchanged and tells the caller the course has not
		// ended.
		if (onboardingStage != null) {
			manager.saveStage(onboardingStage);
			callback.call(onboardingStage.endCourse);
		} else {
			manager.loadStage();
			callback.call(false);
		}
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		callback.call(false);
	}
}
