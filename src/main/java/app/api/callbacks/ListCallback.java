/*
 * Generic pass-through for list responses: it hides progress and forwards the list. Errors go
 * through the inherited handling and then to the wrapped callback.
 */
package app.api.callbacks;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class ListCallback<T> extends RequestManager.SilentCallback<List<T>> {

    public final Callback callback;

    public ListCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(List<T> events, Response response) {
        AppUtils.hideProgress(false);
        // The list is handed on as received, with nothing stored locally.
        callback.success(events, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
