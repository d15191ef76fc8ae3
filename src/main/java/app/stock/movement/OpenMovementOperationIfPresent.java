/*
 * Opens the operation screen for a tapped balance row, using request code 4398 like
 * OpenMovementOperation. Rows that carry no movement are ignored, so tapping them does nothing.
 */
package app.stock.movement;

import stock.balance.BalanceRow;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.screens.stock.session.StockSessionOperationActivity;

public class OpenMovementOperationIfPresent implements Runnable
{
	public final StockMovementPageFragment fragment;
	public final BalanceRow row;

	public OpenMovementOperationIfPresent(StockMovementPageFragment fragment, BalanceRow row)
	{
		this.fragment = fragment;
		this.row = row;
	}

	@Override
	public void run()
	{
		MovementItem movement = row.movement;
		if (movement != null)
			StockSessionOperationActivity.start(fragment, null, movement.operation_type, movement, 4398);
	}
}
