/*
 * Completes a review submission from the customer review screen. Any successful reply, whatever
 * review it carries, sets RESULT_OK and finishes the activity. On failure the screen stays as it
 * is and nothing is reported.
 */
package app.salon.ui;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.marketplace.Review;
import ru.dalvetix.screens.EditReviewCustomerActivity;

public class CustomerReviewSubmitCallback implements Callback<Review> {
        public final EditReviewCustomerActivity activity;

        public CustomerReviewSubmitCallback(EditReviewCustomerActivity activity) {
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
