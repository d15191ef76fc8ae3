/*
 * Opens the operation screen for a tapped movement from the page fragment with request code 4398.
 * The fragment's onActivityResult then receives the edited or removed movement.
 */
package app.stock.movement;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.stock.session.StockSessionOperationActivity;

public class OpenMovementOperation implements Runnable
{
	public final StockMovementPageFragment fragment;
	public final MovementItem item;

	public OpenMovementOperation(StockMovementPageFragment fragment, MovementItem item)
	{
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void run()
	{
		StockSessionOperationActivity.start(fragment, null, item.operation_type, item, 4398);
	}
}
