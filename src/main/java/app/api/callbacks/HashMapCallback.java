/*
 * Relays a map response to the wrapped caller callback. Success hides the progress indicator
 * first, failure runs the base ErrorCallback handling first, and each then forwards the same
 * arguments unchanged.
 */
package app.api.callbacks;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class HashMapCallback extends RequestManager.ErrorCallback<HashMap<?, ?>> {

    public final Callback<HashMap<?, ?>> callback;

    public HashMapCallback(RequestManager requestManager, Callback<HashMap<?, ?>> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(HashMap<?, ?> hashMap, Response response) {
        AppUtils.hideProgress(false);
        callback.success(hashMap, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
