/*
 * Handles the BradaVel feature response. The value is kept in the static SalonUtils.bradaVel,
 * persisted as JSON in the private salon_preferences store, and posted as a sticky event, and only
 * then is the caller told. A failed request also reaches the caller through success, with both
 * arguments null, so callers must treat a null value as no data.
 */
package app.api.callbacks;

import android.content.Context;
import android.content.SharedPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.bradavel.switchoff.BradaVelHolder;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.net.convert.GsonFactory;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.BradaVel;

public class BradaVelCallback extends RequestManager.ErrorCallback<BradaVel> {

    public final Callback<BradaVel> callback;

    public BradaVelCallback(RequestManager requestManager, Callback<BradaVel> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(BradaVel bradaVel, Response response) {

        AppUtils.hideProgress(false);

        Context context = SalonApp.instance;
        SalonUtils.bradaVel = bradaVel;
        SharedPreferences sharedPreferences = context.getSharedPreferences("salon_preferences", 0);
        // This reads back the field just assigned, so the branch depends only on whether the
        // response body was null. A null body removes the stored key instead of writing JSON.
        BradaVel storedFeatures = SalonUtils.bradaVel;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (storedFeatures != null) {
            editor.putString(SalonUtils.getBradaVelKey(), GsonFactory.getGson().toJson(SalonUtils.bradaVel)).commit();
        } else {
            editor.remove(SalonUtils.getBradaVelKey()).commit();
        }

        // Posts the new features as a BradaVelHolder before the caller is told.
        de.greenrobot.event.EventBus.getDefault().postSticky(new BradaVelHolder(bradaVel));

        callback.success(bradaVel, response);
    }

    @Override
    public void failure(RetrofitError error) {
        AppUtils.hideProgress(false);
        callback.success(null, null);
    }

}
