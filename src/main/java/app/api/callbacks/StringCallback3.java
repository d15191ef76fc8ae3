/*
 * Passes a string response to the wrapped callback unchanged, after calling
 * AppUtils.hideProgress(false). On failure the inherited ErrorCallback handling runs first, then
 * the wrapped callback's failure.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class StringCallback3 extends RequestManager.ErrorCallback<String>  {

    private final Callback<String> callback;

    public StringCallback3(RequestManager host, Callback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void success(String message, Response response) {
        AppUtils.hideProgress(false);
        callback.success(message, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
