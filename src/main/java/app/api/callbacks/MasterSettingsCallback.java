/*
 * Applies fetched master settings: it stores the chat-enabled flag, attaches the settings to the
 * loaded master and saves it, then notifies the wrapped callback.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterSettings;

import app.util.AppUtils;

public class MasterSettingsCallback extends RequestManager.SilentCallback<MasterSettings> {

    public final Callback callback;

    public MasterSettingsCallback(RequestManager owner, Callback callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(MasterSettings settings, Response response) {
        AppUtils.hideProgress(false);
        GlobalData.getInstance().setChatEnabled(SalonApp.instance, settings.is_chat_enabled);
        // The chat flag is stored even when no master is loaded; the settings themselves are kept
        // only when a master exists.
        if (GlobalData.getInstance().getMaster() != null) {
            GlobalData.getInstance().getMaster().masterSettings = settings;
            GlobalData.getInstance().getMaster().save();
        }

        callback.success(settings, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // The wrapped callback is told before the inherited handling runs, the reverse of the
        // order used elsewhere in this package.
        callback.failure(retrofitError);
        super.failure(retrofitError);
    }
}
