/*
 * Passes raw JSON from the server to the wrapped callback after hiding progress. Errors get the
 * inherited handling first and are then forwarded.
 */
package app.api.callbacks;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class JsonCallback extends RequestManager.SilentCallback<JsonElement> {

    public final Callback callback;

    public JsonCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(JsonElement event, Response response) {
        AppUtils.hideProgress(false);
        // The element is handed on unparsed; the caller interprets it.
        callback.success(event, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
