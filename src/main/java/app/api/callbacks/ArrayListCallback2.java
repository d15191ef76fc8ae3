/*
 * Passes a successful ArrayList response to the wrapped Retrofit callback after hiding the
 * progress indicator. On failure it runs the inherited error handling first and then forwards the
 * error.
 */
package app.api.callbacks;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class ArrayListCallback2<T> extends RequestManager.SilentCallback<ArrayList<T>> {

    public final Callback callback;

    public ArrayListCallback2(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(ArrayList<T> items, Response response) {
        AppUtils.hideProgress(false);
        callback.success(items, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // The inherited handling finishes before the wrapped callback sees the error.
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
