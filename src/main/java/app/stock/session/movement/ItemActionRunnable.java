/*
 * Wraps one movement item and its handler so the handler's handleItem call can be deferred and run
 * later wherever a Runnable is accepted, such as a posted task.
 */
package app.stock.session.movement;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.stock.session.SessionMovementListActivity;

public final class ItemActionRunnable implements Runnable {
    private final SessionMovementListActivity.MovementItemHandler handler;
    private final MovementItem item;

    public ItemActionRunnable(SessionMovementListActivity.MovementItemHandler handler, MovementItem stockMovementItem) {
        this.handler = handler;
        this.item = stockMovementItem;
    }

    public final void run() {
        this.handler.handleItem(this.item);
    }
}
