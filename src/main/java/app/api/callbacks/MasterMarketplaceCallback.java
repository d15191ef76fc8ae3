/*
 * On success it marks the current master as hidden on the marketplace, saves it and forwards the
 * raw JSON. On failure it decides whether the inherited error handling runs, and the wrapped
 * callback gets the error in every case.
 */
package app.api.callbacks;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import app.util.AppUtils;

public class MasterMarketplaceCallback extends RequestManager.ErrorCallback<JsonElement>  {

    private final Callback<JsonElement> callback;

    public MasterMarketplaceCallback(RequestManager host, Callback<JsonElement> callback) {
        this.callback = callback;
    }

    @Override
    public void success(JsonElement json, Response response) {
        AppUtils.hideProgress(false);
        Master master = GlobalData.getInstance().getMaster();
        if (master != null) {
            master.marketplace_status = Master.MarketplaceStatus.hidden;
            master.save();
        }
        callback.success(json, response);
    }

    @Override
    public void failure(RetrofitError error) {
        AppUtils.hideProgress(false);
        // Worked cases: status 500 runs super.failure and then the callback. Status 422, an error
        // with no response (such as a network failure) or a null error skips super.failure and
        // goes only to the callback.
        if (error != null) {
            if (error.getResponse() != null) {
                // 422 is left to the caller without the default error handling
                if (error.getResponse().getStatus() != 422) {
                    super.failure(error);
                }
            }
        }
        callback.failure(error);
    }
}
