/*
 * Wraps one stock balance as a list row, optionally paired with one of its movements. A row with a
 * movement stands for that movement, and a row without one stands for the balance itself. Both
 * equality and ordering branch on whether the movement is set.
 */
package stock.balance;

import java.util.Date;

import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.StockBalance;

public class BalanceRow implements Comparable {
	public MovementItem movement;
	public StockBalance balance;

	public BalanceRow(StockBalance balance) {
		this.balance = balance;
	}

	public BalanceRow(StockBalance balance, MovementItem movement) {
		this.movement = movement;
		this.balance = balance;
	}

	@Override
	public boolean equals(Object o) {
		// Callers must pass another BalanceRow, since the cast is unchecked and anything else
		// throws.
		BalanceRow row = (BalanceRow) o;
		if (movement != null && row.movement != null) {
			// Two movement rows are equal when their movements are equal, whatever balance each
			// belongs to.
			return row.movement.equals(movement);
		} else if (movement == null && row.movement == null) {
			return balance.equals(row.balance);
		} else {
			return false;
		}
	}

	@Override
	public int compareTo(Object other) {
		BalanceRow balanceRow = (BalanceRow) other;
		Date start = movement != null ? movement.date : balance.date;
		Date end = balanceRow.movement != null ? balanceRow.movement.date : balanceRow.balance.date;
		// Rows sort first by the date of whichever object they carry, oldest first, before the
		// same-day rules below.
		int compare = start.compareTo(end);

		if (compare != 0)
			return compare;

		// Same day: movements newest first, then by update time; balance rows after movements
		if (movement != null && balanceRow.movement != null) {
			compare = balanceRow.movement.datetime.compareTo(movement.datetime);
			if (compare != 0) {
				return compare;
			}
			return balanceRow.movement.updated_at.compareTo(movement.updated_at);
		} else if (movement == null && balanceRow.movement == null) {
			return balanceRow.balance.date.compareTo(balance.date);
		} else if (movement == null) {
			return 1;
		} else {
			return -1;
		}
	}
}
