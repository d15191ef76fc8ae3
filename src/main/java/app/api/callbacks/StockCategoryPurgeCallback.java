/*
 * Once the server accepts the purge, deletes all local StockCategory rows for the given stock id
 * and then forwards the server's result to the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import com.activeandroid.query.Delete;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;
import ru.dalvetix.model.stock.StockCategory;

public class StockCategoryPurgeCallback extends ErrorCallback<Object> {
	public final Callback callback;
	public final int stockId;

	public StockCategoryPurgeCallback(RequestManager owner, Callback callback, int stockId) {
		this.callback = callback;
		this.stockId = stockId;
	}

	@Override
	public void success(Object object, Response response) {
		AppUtils.hideProgress(false);
		// Zero matching rows is not an error, and the caller is still told of success.
		new Delete().from(StockCategory.class).where("StockId=?", stockId).execute();
		callback.success(object, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		callback.failure(error);
	}
}
