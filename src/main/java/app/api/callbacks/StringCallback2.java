/*
 * Forwards a string body to the wrapped callback after hiding progress. Errors get the inherited
 * handling first and are then forwarded unchanged.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class StringCallback2 extends RequestManager.ErrorCallback<String> {

    public final Callback callback;

    public StringCallback2(RequestManager owner, Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(String result, Response response) {
        AppUtils.hideProgress(false);
        // The string is passed on as received, without parsing.
        callback.success(result, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }

}
