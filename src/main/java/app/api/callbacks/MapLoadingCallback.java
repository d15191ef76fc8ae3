package app.api.callbacks;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

/**
 * Forwards the slots of each day, then hides progress again.
 */
public class MapLoadingCallback extends RequestManager.SilentCallback<Map<Date, ArrayList<Integer>>> {

    public final Callback callback;

    public MapLoadingCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(Map<Date, ArrayList<Integer>> item, Response response) {
        AppUtils.hideProgress(false);
        callback.success(item, response);
        // Hidden again after the wrapped callback returns, in case that callback showed it.
        AppUtils.hideProgress(true);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
