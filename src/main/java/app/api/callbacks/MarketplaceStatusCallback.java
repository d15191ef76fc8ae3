/*
 * Records the master's marketplace status after a successful request and then notifies the wrapped
 * callback. Failures always hide progress and are always forwarded, but the inherited handling
 * runs only for some of them.
 */
package app.api.callbacks;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

import app.util.AppUtils;

public class MarketplaceStatusCallback extends RequestManager.ErrorCallback<JsonElement> {

    public final Callback callback;

    public MarketplaceStatusCallback(RequestManager owner, Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(JsonElement object, Response response) {
        AppUtils.hideProgress(false);
        // With no master loaded, no status is changed and the callback is still told of success.
        Master master = GlobalData.getInstance().getMaster();
        if (master != null) {
            // A status of out or rejected becomes in_review; any other status, for example
            // in_review, becomes approved.
            master.marketplace_status = (
                    master.getMarketplaceStatus() == Master.MarketplaceStatus.out ||
                    master.getMarketplaceStatus() == Master.MarketplaceStatus.rejected
                    ) ? Master.MarketplaceStatus.in_review : Master.MarketplaceStatus.approved;
            master.save();
        }
        callback.success(object, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        AppUtils.hideProgress(false);
        // the default handling runs only for responses with a status other than 422
        if (retrofitError != null && retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() != 422) {
            super.failure(retrofitError);
        }
        callback.failure(retrofitError);
    }
}
