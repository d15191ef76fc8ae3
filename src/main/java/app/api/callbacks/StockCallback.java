package app.api.callbacks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

import ru.dalvetix.model.stock.Stock;

/**
 * Stores the created or updated stock before the caller runs, so the caller can read it back from
 * the database. Failures get the shared handling before the caller's.
 */
public class StockCallback extends RequestManager.ErrorCallback<Stock> {
	public final Callback callback;

	public StockCallback(RequestManager owner, final Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(Stock stock, Response response) {
		AppUtils.hideProgress(false);
		stock.save();
		callback.success(stock, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		callback.failure(error);
	}
}
