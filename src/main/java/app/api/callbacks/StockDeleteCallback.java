package app.api.callbacks;

import com.activeandroid.query.Delete;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

import ru.dalvetix.model.stock.Stock;

/**
 * Removes the local stock row once the server confirms the delete, then notifies the caller. On
 * failure the row stays and the shared handling runs before the caller's.
 */
public class StockDeleteCallback extends RequestManager.ErrorCallback<Object> {
	public final Callback<Object> callback;
	public final int stockId;

	public StockDeleteCallback(RequestManager owner, int stockId, Callback<Object> callback) {
		this.stockId = stockId;
		this.callback = callback;
	}

	@Override
	public void success(Object object, Response response) {
		AppUtils.hideProgress(false);
		new Delete().from(Stock.class).where("StockId=?", stockId).execute();
		callback.success(object, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		callback.failure(error);
	}
}
