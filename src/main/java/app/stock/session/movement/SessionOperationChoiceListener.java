/*
 * Click listener for the operation choice dialog of the movement list activity: index 0 starts
 * stock selection for an outcome_sell operation, any other index for an outcome operation, each
 * with request code 4382 and that activity as the starter.
 */
package app.stock.session.movement;

import android.content.DialogInterface;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.stock.session.SessionMovementListActivity;
import ru.dalvetix.screens.stock.session.StockSelectionActivity;

public class SessionOperationChoiceListener implements DialogInterface.OnClickListener {
    public final SessionMovementListActivity activity;

    public SessionOperationChoiceListener(SessionMovementListActivity sessionMovementListActivity) {
        this.activity = sessionMovementListActivity;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        StockSelectionActivity.startWithActivity(this.activity, which == 0 ? MovementItem.OperationType.outcome_sell : MovementItem.OperationType.outcome, 4382);
    }
}
