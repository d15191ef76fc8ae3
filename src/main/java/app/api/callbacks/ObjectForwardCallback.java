/*
 * Forwards any response object to the wrapped callback unchanged, after calling
 * AppUtils.hideProgress(false); nothing is stored. On failure the inherited ErrorCallback handling
 * runs first, then the wrapped callback's failure.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class ObjectForwardCallback extends RequestManager.ErrorCallback<Object> {

    private final Callback<Object> callback;

    public ObjectForwardCallback(RequestManager host, Callback<Object> callback) {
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
