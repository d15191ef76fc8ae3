/*
 * Hands the server's response object to the wrapped callback as it is, after calling
 * AppUtils.hideProgress(false). On failure the inherited ErrorCallback handling runs, and then the
 * wrapped callback receives the error.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class ObjectRelayTwoCallback extends RequestManager.ErrorCallback<Object>  {

    private final Callback<Object> callback;

    public ObjectRelayTwoCallback(RequestManager host, Callback<Object> callback) {
        this.callback = callback;
    }

    @Override
    public void success(Object message, Response response) {
        AppUtils.hideProgress(false);
        callback.success(message, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
