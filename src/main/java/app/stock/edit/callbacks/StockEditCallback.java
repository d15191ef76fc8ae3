/*
 * On success sends the returned Stock back to the edit screen's caller under EXTRA_STOCK with
 * RESULT_OK, then finishes the edit screen.
 */
package app.stock.edit.callbacks;

import android.app.Activity;
import android.content.Intent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.screens.stock.stock.StockEditActivity;

public class StockEditCallback implements Callback
{
    public final StockEditActivity activity;

    public StockEditCallback(StockEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error)
    { }

    @Override
    public void success(Object body, Response response)
    {
        // The response body must be a Stock, or this cast throws before any result is set.
        Stock data = (Stock) body;
        Intent result = new Intent();
        result.putExtra(StockEditActivity.EXTRA_STOCK, data);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
