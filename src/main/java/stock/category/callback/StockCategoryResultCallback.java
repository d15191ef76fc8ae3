/*
 * Retrofit callback that closes the category edit screen after a successful request. It returns
 * the category from the response to the caller under the screen's category extra, with an OK
 * result. Failures are ignored and the screen stays open.
 */
package stock.category.callback;

import android.app.Activity;
import android.content.Intent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.screens.stock.category.StockCategoryEditActivity;

public class StockCategoryResultCallback implements Callback {

	public final StockCategoryEditActivity activity;

	public StockCategoryResultCallback(StockCategoryEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void success(Object o, Response response) {
		// The response body must be a StockCategory, otherwise this cast throws.
		StockCategory stockCategory = (StockCategory) o;
		Intent callbackIntent = new Intent();
		callbackIntent.putExtra(StockCategoryEditActivity.EXTRA_CATEGORY, stockCategory);
		activity.setResult(Activity.RESULT_OK, callbackIntent);
		activity.finish();
	}

	@Override
	public void failure(RetrofitError error) {

	}
}
