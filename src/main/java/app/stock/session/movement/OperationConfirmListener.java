/*
 * Dialog button listener that, for any button it is attached to, calls submitFromActivity on the
 * captured operation activity with true, ignoring which button index was clicked.
 */
package app.stock.session.movement;

import android.content.DialogInterface;

import ru.dalvetix.screens.stock.session.StockSessionOperationActivity;

public class OperationConfirmListener implements DialogInterface.OnClickListener {
    public final StockSessionOperationActivity activity;

    public OperationConfirmListener(StockSessionOperationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        StockSessionOperationActivity.submitFromActivity(this.activity, true);
    }
}
