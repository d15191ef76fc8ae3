/*
 * Saves a received master locally, hides progress and passes the master to the wrapped callback.
 * Errors get the inherited handling first and are then forwarded.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Master;

import app.util.AppUtils;

public class MasterCallback2 extends RequestManager.ErrorCallback<Master> {

    public final Callback callback;

    public MasterCallback2(RequestManager owner, Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(Master master, Response response) {
        // Saving comes before the callback, so its listeners read the stored master.
        master.save();
        AppUtils.hideProgress(false);
        callback.success(master, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
