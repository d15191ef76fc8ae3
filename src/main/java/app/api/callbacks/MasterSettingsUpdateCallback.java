/*
 * Copies updated master settings onto the master held in GlobalData, saves that master, and then
 * hands the settings to the wrapped callback. Failures run the inherited ErrorCallback handling
 * first.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterSettings;
import app.util.AppUtils;

public class MasterSettingsUpdateCallback extends RequestManager.ErrorCallback<MasterSettings>  {

    private final Callback<MasterSettings> callback;

    public MasterSettingsUpdateCallback(RequestManager host, Callback<MasterSettings> callback) {
        this.callback = callback;
    }

    @Override
    public void success(MasterSettings settings, Response response) {
        AppUtils.hideProgress(false);
        // With no master loaded, the settings are only forwarded and are not stored anywhere.
        if (GlobalData.getInstance().getMaster() != null) {
            GlobalData.getInstance().getMaster().masterSettings = settings;
            GlobalData.getInstance().getMaster().save();
        }

        callback.success(settings, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
