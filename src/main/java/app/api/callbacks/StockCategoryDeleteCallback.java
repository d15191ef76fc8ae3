/*
 * After the server confirms a deletion, removes every local StockCategory row whose StockId
 * matches, then reports success to the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import com.activeandroid.query.Delete;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;
import ru.dalvetix.model.stock.StockCategory;

public class StockCategoryDeleteCallback extends ErrorCallback<Object> {
	public final Callback callback;
	public final int stockId;

	public StockCategoryDeleteCallback(RequestManager owner, Callback callback, int stockId) {
		this.callback = callback;
		this.stockId = stockId;
	}

	@Override
	public void success(Object object, Response response) {
		AppUtils.hideProgress(false);
		// The delete matches on StockId, so every category under that stock is removed, not a
		// single category row.
		new Delete().from(StockCategory.class).where("StockId=?", stockId).execute();
		callback.success(object, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		callback.failure(error);
	}
}
