/*
 * Forwards only non-null successful bodies after hiding progress. Errors get the inherited
 * handling first and are then forwarded.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class NonNullCallback extends RequestManager.ErrorCallback<Object> {

    public final Callback callback;

    public NonNullCallback(RequestManager owner, Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(Object event, Response response) {
        AppUtils.hideProgress(false);
        // A null body ends here, so the wrapped callback receives neither success nor failure.
        if (event != null) {
            callback.success(event, response);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
