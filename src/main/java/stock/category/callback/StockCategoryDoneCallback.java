/*
 * Retrofit callback that closes the category edit screen with an OK result and no data once the
 * request succeeds. On failure it does nothing, so the screen stays open.
 */
package stock.category.callback;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.stock.category.StockCategoryEditActivity;

public class StockCategoryDoneCallback implements Callback<Object> {

	public final StockCategoryEditActivity activity;

	public StockCategoryDoneCallback(StockCategoryEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void success(Object o, Response response) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void failure(RetrofitError error) {

	}
}
