/*
 * Fills the customer review screen from a loaded list of reviews. It finds the current master's
 * own review to prefill the rating and text, hands the list to the review view, and shows the
 * average rating. A null or empty list instead shows the adapter's placeholder row and an
 * empty-rating label.
 */
package app.salon.ui;

import com.leeloostore.R;

import java.util.List;
import java.util.Locale;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.marketplace.Review;
import ru.dalvetix.screens.EditReviewCustomerActivity;
import ru.dalvetix.screens.MasterReviewActivity;

public class CustomerReviewsCallback implements Callback<List<Review>> {
        public final EditReviewCustomerActivity activity;

        public CustomerReviewsCallback(EditReviewCustomerActivity activity) {
            this.activity = activity;
        }

        /**
         * A review counts as the user's own when its master_id equals the id of the master held in
         * GlobalData.
         */
        public static boolean isMyReview(Review r) {
            return r.master_id == GlobalData.getInstance().getMaster().id;
        }

        @Override
        public void success(List<Review> reviews, Response response) {
            if (reviews == null || reviews.isEmpty()) {
                MasterReviewActivity.ReviewAdapter adapter = activity.adapter;
                // The adapter's loading flag also marks the placeholder row. The row is inserted
                // only if it was not shown yet, so repeated empty results do not insert it twice.
                boolean emptyItemShown = adapter.loading;
                adapter.loading = true;
                if (!emptyItemShown) {
                    adapter.notifyItemInserted(0);
                }
                activity.overallRating.setText(activity.getString(R.string.enter_review_overall_customer_rating,
                        activity.getString(R.string.enter_review_empty_rating)));
                return;
            }

            // This is null when none of the reviews belongs to the user. The fields are then left
            // untouched, but the options menu is still rebuilt.
            activity.review = AppUtils.findFirst(reviews, CustomerReviewsCallback::isMyReview);
            if (activity.review != null) {
                activity.ratingBar.setRating(activity.review.rating);
                activity.bodyField.setText(activity.review.body);
            }
            activity.invalidateOptionsMenu();
            activity.reviewList.setData(reviews);

            int sumMark = 0;
            for (Review r : reviews) {
                sumMark = sumRating(r, sumMark);
            }
            // This is the average to one decimal. For example, ratings 5, 4 and 4 sum to 13, and
            // 13/3 gives "4.3". Locale.US keeps a dot as the separator. The list is non-empty
            // here, so there is no division by zero.
            final String markStr = String.format(Locale.US, "%1.1f", (float) sumMark / reviews.size());
            activity.overallRating.setText(activity.getString(R.string.enter_review_overall_customer_rating, markStr));
        }

        @Override
        public void failure(RetrofitError error) {

        }

        public static Integer sumRating(Review review, Integer total) {
            return total + review.rating;
        }
    }
