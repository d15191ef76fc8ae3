/*
 * Forwards a review from the server unchanged; unlike most callbacks here, its success does not
 * call AppUtils.hideProgress. Failures pass through the inherited ErrorCallback handling before
 * reaching the wrapped callback.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.marketplace.Review;

public class ReviewCallback2 extends RequestManager.ErrorCallback<Review>  {

    private final Callback<Review> callback;

    public ReviewCallback2(RequestManager host, Callback<Review> callback) {
        this.callback = callback;
    }

    @Override
    public void success(Review review, Response response) {
        callback.success(review, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
