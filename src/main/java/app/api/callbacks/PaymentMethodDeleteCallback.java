/*
 * Once the server reports success, runs a local query over PaymentMethod rows whose MethodId
 * matches the id given at construction, then forwards the server's response. Failures run the
 * inherited handling before reaching the wrapped callback.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.PaymentMethod;
import app.util.AppUtils;
import app.db.ActiveQuery;

public class PaymentMethodDeleteCallback extends RequestManager.ErrorCallback<Object>  {

    private final Callback<Object> callback;
    private final int methodId;

    public PaymentMethodDeleteCallback(RequestManager host, int methodId, Callback<Object> callback) {
        this.methodId = methodId;
        this.callback = callback;
    }

    @Override
    public void success(Object message, Response response) {
        // The query runs before the caller's success is called, so the local change comes first.
        ActiveQuery
                .from(PaymentMethod.class)
                .where("MethodId=?", methodId)
                .execute();
        AppUtils.hideProgress(false);
        callback.success(message, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
