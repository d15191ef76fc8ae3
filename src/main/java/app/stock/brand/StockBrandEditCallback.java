/*
 * Retrofit callback for a brand edit: on success it sets RESULT_OK on the edit activity and
 * finishes it; on failure it does nothing and the activity stays open.
 */
package app.stock.brand;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.screens.stock.brand.StockBrandEditActivity;

public class StockBrandEditCallback implements Callback {

  public final StockBrandEditActivity activity;

  public StockBrandEditCallback(StockBrandEditActivity context) {
    this.activity = context;
  }

  @Override
  public void success(Object o, Response response) {
    StockBrand brand = (StockBrand) o;
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }

  @Override
  public void failure(RetrofitError retrofitError) {

  }
}
