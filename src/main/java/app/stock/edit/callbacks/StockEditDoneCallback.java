/*
 * On success ends the edit screen with RESULT_OK and no result data, ignoring the response body;
 * the caller gets only the result code.
 */
package app.stock.edit.callbacks;

import android.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.screens.stock.stock.StockEditActivity;

public class StockEditDoneCallback implements Callback<Object>
{
    public final StockEditActivity activity;

    public StockEditDoneCallback(StockEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error)
    { }

    @Override
    public void success(Object data, Response response)
    {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
