/*
 * Saves a returned stock brand locally after hiding the progress indicator, then passes it to the
 * caller; failures run the base handling and then reach the caller.
 */
package app.api.callbacks;

import app.api.callbacks.RequestManager.ErrorCallback;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;
import ru.dalvetix.model.stock.StockBrand;

public class StockBrandCallback extends ErrorCallback<StockBrand> {
	public final Callback callback;

	public StockBrandCallback(RequestManager owner, final Callback callback) {
		this.callback = callback;
	}

	@Override
	public void success(StockBrand brand, Response response) {
		AppUtils.hideProgress(false);
		brand.save();
		callback.success(brand, response);
	}

	@Override
	public void failure(RetrofitError error) {
		super.failure(error);
		callback.failure(error);
	}
}
