/*
 * Forwards a string-to-string map response unchanged. Errors run the inherited handling first and
 * are then forwarded.
 */
package app.api.callbacks;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapCallback2 extends RequestManager.SilentCallback<Map<String, String>> {

    public final Callback callback;

    public MapCallback2(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(Map<String, String> item, Response response) {
        // No progress indicator is hidden here, unlike most callbacks in this package.
        callback.success(item, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }

}
