package app.api.callbacks;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

/**
 * Forwards a month of available days (API date to "has free time") to the loader's callback, for
 * the master, employee and customer endpoints alike. Shared error handling runs before the
 * caller's failure.
 */
public class AvailableDaysMasterCallback extends RequestManager.ErrorCallback<HashMap<String, Boolean>> {
    public final Callback<HashMap<String, Boolean>> callback;

    public AvailableDaysMasterCallback(RequestManager requestManager, Callback<HashMap<String, Boolean>> callback) {
        this.callback = callback;
    }

    @Override
    public void success(HashMap<String, Boolean> days, Response response) {
        AppUtils.hideProgress(false);
        callback.success(days, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
