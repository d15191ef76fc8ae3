/*
 * Sends an arbitrary response object through to the wrapped callback unchanged, after
 * AppUtils.hideProgress(false); nothing is kept locally. Failures run the inherited ErrorCallback
 * handling before reaching the wrapped callback.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class ObjectThroughCallback extends RequestManager.ErrorCallback<Object>  {

    private final Callback<Object> callback;

    public ObjectThroughCallback(RequestManager host, Callback<Object> callback) {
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
