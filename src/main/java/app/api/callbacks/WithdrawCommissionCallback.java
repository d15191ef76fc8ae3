package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.WithdrawCommission;

/**
 * Passes the withdrawal commission on unchanged. On failure the shared error handling runs before
 * the caller's failure.
 */
public class WithdrawCommissionCallback extends RequestManager.ErrorCallback<WithdrawCommission> {

    private final Callback<WithdrawCommission> callback;

    public WithdrawCommissionCallback(RequestManager host, Callback<WithdrawCommission> callback) {
        this.callback = callback;
    }

    @Override
    public void success(WithdrawCommission commission, Response response) {
        callback.success(commission, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
