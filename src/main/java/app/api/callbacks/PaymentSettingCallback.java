/*
 * Forwards a single payment setting to the wrapped callback after hiding progress. Errors get the
 * inherited handling first and are then forwarded unchanged.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.PrepaymentSettings;

import app.util.AppUtils;

public class PaymentSettingCallback extends RequestManager.SilentCallback<PrepaymentSettings.PaymentSetting> {

    public final Callback callback;

    public PaymentSettingCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(PrepaymentSettings.PaymentSetting setting, Response response) {
        AppUtils.hideProgress(false);
        // Nothing is stored locally; the caller owns what happens to the setting.
        callback.success(setting, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
