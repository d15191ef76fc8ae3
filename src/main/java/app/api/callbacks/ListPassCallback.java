/*
 * Hands an untyped list from the server to the wrapped callback unchanged, after calling
 * AppUtils.hideProgress(false). Failures go through the inherited ErrorCallback handling before
 * they reach the wrapped callback.
 */
package app.api.callbacks;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class ListPassCallback extends RequestManager.ErrorCallback<List>  {

    private final Callback<List> callback;

    public ListPassCallback(RequestManager host, Callback<List> callback) {
        this.callback = callback;
    }

    @Override
    public void success(List message, Response response) {
        AppUtils.hideProgress(false);
        callback.success(message, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
