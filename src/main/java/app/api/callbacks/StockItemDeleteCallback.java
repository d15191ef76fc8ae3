/*
 * Once the server confirms deletion of a stock item, deletes the local StockItem rows whose
 * StockItemId matches, hides progress and informs the caller. Failures leave local data untouched
 * and run the base ErrorCallback before the caller's failure.
 */
package app.api.callbacks;

import com.activeandroid.query.Delete;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

import ru.dalvetix.model.stock.StockItem;

public class StockItemDeleteCallback extends RequestManager.ErrorCallback<Object> {

    /**
     * Id matched against the StockItemId column of local rows.
     */
    public final int stockItemId;
    public final Callback<Object> callback;

    public StockItemDeleteCallback(RequestManager requestManager, int stockItemId, Callback<Object> callback) {
        super();
        this.stockItemId = stockItemId;
        this.callback = callback;
    }

    @Override
    public void success(Object object, Response response) {
        new Delete().from(StockItem.class).where("StockItemId=?", stockItemId).execute();
        AppUtils.hideProgress(false);
        callback.success(object, response);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }

}
