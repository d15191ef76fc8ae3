/*
 * Adapts a movements response to the paginated loader by exposing its stock_movements list as the
 * page items. The subscriber argument is ignored, and the caller assigns pagination.
 */
package stock.movement;

import java.util.ArrayList;

import rx.Subscriber;

import ru.dalvetix.api.results.GenericPaginationResult;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.MovementsItemResult;

public class MovementsPageResult extends GenericPaginationResult<MovementItem> {
	public final MovementsItemResult result;

	public MovementsPageResult(Subscriber subscriber, MovementsItemResult result) {
		this.result = result;
	}

	@Override
	public ArrayList<MovementItem> getItems() {
		return result.stock_movements;
	}
}
