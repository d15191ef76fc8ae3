/*
 * Ends the review edit screen once the server accepts the review: the caller gets RESULT_OK and
 * the activity finishes. The returned review is not read, and on failure the screen stays open.
 */
package app.salon.ui;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.marketplace.Review;
import ru.dalvetix.screens.EditReviewActivity;

public class ReviewEditResultCallback implements Callback<Review> {
    public final EditReviewActivity activity;

    public ReviewEditResultCallback(EditReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Review review, Response response) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
