/*
 * Retrofit callback for saving an edited movement. On success it swaps the locally edited item for
 * the server's returned version in the page's listPresenter, then posts a StockPlaceholder on the
 * default EventBus. Failure has no handling here.
 */
package app.stock.movement;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import stock.movement.StockPlaceholder;

import ru.dalvetix.model.stock.MovementItem;

public class MovementUpdateCallback implements Callback<MovementItem>
{
	public final StockMovementPageFragment fragment;
	public final MovementItem item;

	public MovementUpdateCallback(StockMovementPageFragment fragment, MovementItem item)
	{
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void success(MovementItem response, Response rawResponse)
	{
		fragment.listPresenter.replaceItem(item, response);
		EventBus.getDefault().post(new StockPlaceholder());
	}

	@Override
	public void failure(RetrofitError error)
	{

	}
}
