/*
 * Click listener for the section's add-operation dialog: index 0 starts stock selection for
 * outcome_sell, any other index for outcome, launched from the section's fragment with request
 * code 3389.
 */
package app.stock.session.movement;

import android.content.DialogInterface;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.stock.session.StockSelectionActivity;

public class SessionOperationDialogListener implements DialogInterface.OnClickListener {
    public final SessionMovementsSection section;

    public SessionOperationDialogListener(SessionMovementsSection parent) {
        this.section = parent;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        StockSelectionActivity.startWithFragment(this.section.fragment, which == 0 ? MovementItem.OperationType.outcome_sell : MovementItem.OperationType.outcome, 3389);
    }
}
