/*
 * Forwards the payment amount from the server to the wrapped callback without storing it, after
 * calling AppUtils.hideProgress(false). Failures pass through the inherited ErrorCallback handling
 * before the wrapped callback's failure.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.PaymentAmount;
import app.util.AppUtils;

public class PaymentAmountCallback extends RequestManager.ErrorCallback<PaymentAmount>  {

    private final Callback<PaymentAmount> callback;

    public PaymentAmountCallback(RequestManager host, Callback<PaymentAmount> callback) {
        this.callback = callback;
    }

    @Override
    public void success(PaymentAmount amount, Response response) {
        AppUtils.hideProgress(false);
        callback.success(amount, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
