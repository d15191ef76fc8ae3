/*
 * Retrofit callback for a movement deletion. On success it hands the deleted item to the page's
 * listPresenter through applyItem, then posts a StockPlaceholder on the default EventBus so
 * subscribers can refresh. Failure has no handling here.
 */
package app.stock.movement;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import stock.movement.StockPlaceholder;

import ru.dalvetix.model.stock.MovementItem;

public class MovementDeleteCallback implements Callback<Object>
{
	public final StockMovementPageFragment fragment;
	public final MovementItem item;

	public MovementDeleteCallback(StockMovementPageFragment fragment, MovementItem item)
	{
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void success(Object response, Response rawResponse)
	{
		fragment.listPresenter.applyItem(item);
		EventBus.getDefault().post(new StockPlaceholder());
	}

	@Override
	public void failure(RetrofitError error)
	{

	}
}
