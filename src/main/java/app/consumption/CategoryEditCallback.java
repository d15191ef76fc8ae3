/*
 * Completes a category save made through Retrofit: on success it marks the editing activity's
 * result as OK and closes it. On failure it does nothing, so the screen stays open.
 */
package app.consumption;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.screens.consumption.CategoryEditActivity;

public class CategoryEditCallback implements Callback<Category> {

    public final CategoryEditActivity activity;

    public CategoryEditCallback(CategoryEditActivity activity) {
        this.activity = activity;
    }


    @Override
    public void success(Category category, Response response) {
        // The result must be set before finish() so that the screen that launched the editor
        // receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        // Finish Activity
        activity.finish();
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }
}
