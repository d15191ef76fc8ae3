/*
 * Attaches received prepayment settings to the current master, saves that master and notifies the
 * wrapped callback. Errors get the inherited handling first and are then forwarded.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.PrepaymentSettings;

import app.util.AppUtils;

public class PrepaymentCallback extends RequestManager.ErrorCallback<PrepaymentSettings> {

    public final Callback callback;

    public PrepaymentCallback(RequestManager owner, Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(PrepaymentSettings settings, Response response) {
        AppUtils.hideProgress(false);
        // This requires GlobalData to hold a master. The settings are attached and saved before
        // the callback runs.
        GlobalData.getInstance().getMaster().prepayment = settings;
        GlobalData.getInstance().getMaster().save();
        callback.success(settings, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
