/*
 * Retrofit callback that fills EditReviewActivity's form with an existing review. Failure is
 * ignored.
 */
package app.salon.ui;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.marketplace.Review;
import ru.dalvetix.screens.EditReviewActivity;

public class ReviewLoadCallback implements Callback<List<Review>> {
    public final EditReviewActivity activity;

    public ReviewLoadCallback(EditReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(List<Review> reviews, Response response) {
        // A null or empty list leaves the form blank. When several reviews arrive, only the first
        // is used.
        if (reviews != null && !reviews.isEmpty()) {
            activity.review = reviews.get(0);
            activity.ratingBar.setRating(activity.review.rating);
            activity.bodyField.setText(activity.review.body);
            // Rebuilds the options menu now that a review is set.
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
