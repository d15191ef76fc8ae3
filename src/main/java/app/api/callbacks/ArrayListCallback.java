/*
 * Relays a list response to the wrapped caller callback. Success hides the progress indicator
 * first, failure runs the base ErrorCallback handling first, and each then forwards the same
 * arguments unchanged.
 */
package app.api.callbacks;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class ArrayListCallback extends RequestManager.ErrorCallback<ArrayList<?>> {

    public final Callback<ArrayList<?>> callback;

    public ArrayListCallback(RequestManager requestManager, Callback<ArrayList<?>> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(ArrayList<?> list, Response response) {
        AppUtils.hideProgress(false);
        callback.success(list, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }

}
