/*
 * Passes a raw JSON element from the server straight to the wrapped callback after calling
 * AppUtils.hideProgress(false); nothing is parsed or stored. Failures run the inherited
 * ErrorCallback handling, then the wrapped callback's failure.
 */
package app.api.callbacks;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

public class JsonPassCallback extends RequestManager.ErrorCallback<JsonElement>  {

    private final Callback<JsonElement> callback;

    public JsonPassCallback(RequestManager host, Callback<JsonElement> callback) {
        this.callback = callback;
    }

    @Override
    public void success(JsonElement message, Response response) {
        AppUtils.hideProgress(false);
        callback.success(message, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
