package app.api.callbacks;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.storage.SalonUtils;
import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;

/**
 * Stores the master returned by a profile update and publishes it when it is the signed-in user,
 * then hands it to the caller. The reply can come without sms settings, so the global master's sms
 * and master settings are copied over first. params are the profile fields that were sent.
 */
public class MasterProfileCallback extends RequestManager.ErrorCallback<Master> {

    private final Callback<Master> callback;
    public final Map<String, String> params;

    public MasterProfileCallback(RequestManager host, Callback<Master> callback, Map<String, String> params) {
        this.callback = callback;
        this.params = params;
    }

    @Override
    public void success(Master master, Response response) {
        if (master != null && master.smsSettings == null && GlobalData.getInstance().getMaster() != null) {
            master.smsSettings = GlobalData.getInstance().getMaster().smsSettings;
            master.masterSettings = GlobalData.getInstance().getMaster().masterSettings;
        }
        if (master != null)
            SalonUtils.reloadModel(master);
        User currentUser = GlobalData.getInstance().getCurrentUser();
        if (master != null && currentUser != null && currentUser.getUserId() == master.id) {
            GlobalData.getInstance().currentUser.onNext(master);
        }
        if (callback != null)
            callback.success(master, response);
        AppUtils.hideProgress(false);
    }

    @Override
    public void failure(RetrofitError error) {
        if (callback != null)
            callback.failure(error);
        super.failure(error);
    }
}
