/*
 * Retrofit callback for a category edit request whose response body is ignored. Success sets
 * RESULT_OK on the editing activity and finishes it; failure leaves the activity open.
 */
package app.consumption;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.consumption.CategoryEditActivity;

public class CategoryEditResponseCallback implements Callback<Object> {

	public final CategoryEditActivity activity;

	public CategoryEditResponseCallback(CategoryEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void success(Object object, Response response) {
		activity.setResult(Activity.RESULT_OK);
		// Finish Activity
		activity.finish();
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
