/*
 * Relays an arbitrary server object to the wrapped callback without storing it, calling
 * AppUtils.hideProgress(false) first. Failures go through the inherited ErrorCallback handling and
 * then to the wrapped callback.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class ObjectPassCallback extends RequestManager.ErrorCallback<Object>  {

    private final Callback<Object> callback;

    public ObjectPassCallback(RequestManager host, Callback<Object> callback) {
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
