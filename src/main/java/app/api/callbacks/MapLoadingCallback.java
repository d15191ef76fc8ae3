package app.api.callbacks;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

/**
 * Forwards a string map, then shows progress again.
 */
public class MapLoadingCallback extends RequestManager.SilentCallback<Map<String, String>> {

    public final Callback callback;

    public MapLoadingCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(Map<String, String> item, Response response) {
        AppUtils.showProgress(false);
        callback.success(item, response);
        // Shown again after the wrapped callback returns, so the indicator stays visible once that
        // callback finishes.
        AppUtils.showProgress(true);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
