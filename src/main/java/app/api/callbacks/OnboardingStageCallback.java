/*
 * Turns a loosely typed map from the server into an OnboardingStage for the wrapped callback,
 * using a default stage when the map has no data entry. It extends SilentCallback and is
 * constructed with null.
 */
package app.api.callbacks;

import com.google.gson.JsonElement;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.OnboardingStage;
import app.net.convert.GsonFactory;
import app.util.AppUtils;

public class OnboardingStageCallback extends RequestManager.SilentCallback<HashMap>  {

    private final Callback<OnboardingStage> callback;

    public OnboardingStageCallback(RequestManager host, Callback<OnboardingStage> callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void success(HashMap map, Response response) {
        AppUtils.hideProgress(false);

        if (map.containsKey("data")) {
            // The value under "data" is converted to a JSON tree and then bound to OnboardingStage
            // with the shared Gson.
            callback.success(GsonFactory.getGson().fromJson(GsonFactory.getGson().toJsonTree(map.get("data")), OnboardingStage.class), response);
        } else {
            // When "data" is missing, the caller gets a stage built from 0, 0 and false.
            callback.success(new OnboardingStage(0, 0, false), response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Here the caller's failure runs before the inherited SilentCallback handling.
        callback.failure(error);
        super.failure(error);
    }
}
