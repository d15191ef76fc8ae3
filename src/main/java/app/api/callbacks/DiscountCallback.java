/*
 * Forwards one discount from the server to the wrapped callback without storing it, after calling
 * AppUtils.hideProgress(false). Failures run the inherited ErrorCallback handling before the
 * wrapped callback's failure.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Discount;
import app.util.AppUtils;

public class DiscountCallback extends RequestManager.ErrorCallback<Discount>  {

    private final Callback<Discount> callback;

    public DiscountCallback(RequestManager host, Callback<Discount> callback) {
        this.callback = callback;
    }

    @Override
    public void success(Discount discount, Response response) {
        AppUtils.hideProgress(false);
        callback.success(discount, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
