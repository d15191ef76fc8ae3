/*
 * On success returns the StockItem from the response to the caller of the stock details screen as
 * a RESULT_OK extra, then closes that screen.
 */
package app.stock.details.callbacks;

import android.app.Activity;
import android.content.Intent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.stock.sockdetails.StockDetailsActivity;

public class StockItemCallback implements Callback
{
    public final StockDetailsActivity activity;

    public StockItemCallback(StockDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error)
    { }

    @Override
    public void success(Object body, Response response)
    {
        StockItem data = (StockItem) body;
        Intent result = new Intent();
        // The caller must read the item back under this same key string.
        result.putExtra("StockDetailsActivity.EXTRA_STOCK_ITEM", data);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
