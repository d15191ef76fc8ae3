/*
 * On a successful request the brand edit screen reports RESULT_OK to its caller and closes; the
 * reply body is never read.
 */
package app.stock.brand;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.stock.brand.StockBrandEditActivity;

/**
 * The typed variant of StockBrandEditCallback. It ignores the response body entirely.
 */
public class StockBrandDeleteCallback implements Callback<Object> {

  public final StockBrandEditActivity activity;

  public StockBrandDeleteCallback(StockBrandEditActivity context) {
    this.activity = context;
  }

  @Override
  public void success(Object o, Response response) {
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }

  /**
   * A failed request leaves the screen open and shows nothing.
   */
  @Override
  public void failure(RetrofitError retrofitError) {

  }
}
