/*
 * Stores the category returned by the server in the local database before handing it to the
 * caller, so the caller can read it locally at once. Failures run the base ErrorCallback and then
 * reach the caller unchanged.
 */
package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

import ru.dalvetix.model.stock.StockCategory;

public class StockCategorySaveCallback extends RequestManager.ErrorCallback<StockCategory> {

    public final Callback<StockCategory> callback;

    public StockCategorySaveCallback(RequestManager requestManager, Callback<StockCategory> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void success(StockCategory category, Response response) {
        AppUtils.hideProgress(false);
        category.save();
        callback.success(category, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }

}
