/*
 * Passes a received review straight to the wrapped callback. Errors get the inherited handling
 * first and are then forwarded.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.marketplace.Review;

public class ReviewCallback extends RequestManager.ErrorCallback<Review> {

    public final Callback callback;

    public ReviewCallback(RequestManager owner, Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(Review review, Response response) {
        // Progress is not hidden and nothing is saved.
        callback.success(review, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }

}
