/*
 * Callback that StockOperationActivity.submitOperation passes with each movement request. On
 * success, it builds a toast from the quantity typed on the form and the item's unit label, and
 * picks the message by operation type. It then sets RESULT_OK and closes the form. That result is
 * what makes StockItemCardActivity fetch the item again. Failure does nothing, so the form stays
 * open.
 */
package ru.dalvetix.screens.stock.stockops;

import android.app.Activity;
import android.widget.Toast;

import com.leeloostore.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.stock.MovementItem;

/*
 * Ответ на отправку операции по складу: при успехе показывает toast
 * с результатом и закрывает экран операции
 */
public class OperationCallback implements Callback {

    public final StockOperationActivity stockActivity;
    public OperationCallback(StockOperationActivity activity) {
        stockActivity = activity;
    }

    @Override
    public void success(final Object result, final retrofit.client.Response resp){
        final MovementItem item = (MovementItem)result;

        // The quantity comes from the form field, not from the server reply; "3" with a unit label
        // of kg gives "3 kg", and "007" gives "7 kg".
        String quantityLabel =  Integer.parseInt(stockActivity.numberView.getText().toString()) + " "
                + stockActivity.stockItem.getUnitLabel(stockActivity);

        // Stays empty for any operation type without a case, in which case the toast shows no
        // text.
        String activityName = "";
        switch (stockActivity.operationType) {
            case income:
                activityName = stockActivity.getString(R.string.store_movement_income_success, quantityLabel);
                break;
            case outcome:
                activityName = stockActivity.getString(R.string.store_movement_outcome_success, quantityLabel);
                break;
            case outcome_sell:
                activityName = stockActivity.getString(R.string.store_movement_sell_success, quantityLabel);
                break;

        }
        // The result is set before finish so the caller receives RESULT_OK.
        stockActivity.setResult(Activity.RESULT_OK);
        Toast.makeText(stockActivity.getApplicationContext(), activityName, Toast.LENGTH_SHORT).show();
        stockActivity.finish();
    }

    @Override
    public void failure(final RetrofitError retrofitError) {
    }
}
