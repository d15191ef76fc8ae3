/*
 * Relays a zip code lookup result to the wrapped caller callback. Success hides the progress
 * indicator first, failure runs the base ErrorCallback handling first, and each then forwards the
 * same arguments unchanged.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

import ru.dalvetix.model.ZipCodeData;

public class ZipCodeCallback extends RequestManager.ErrorCallback<ZipCodeData> {
    public final Callback<ZipCodeData> callback;

    public ZipCodeCallback(RequestManager requestManager, Callback<ZipCodeData> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(ZipCodeData zipCodeData, Response response) {
        AppUtils.hideProgress(false);
        callback.success(zipCodeData, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
