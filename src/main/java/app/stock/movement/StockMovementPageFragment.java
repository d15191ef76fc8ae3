/*
 * One page of the movement pager, covering a single date interval. onCreateView reads the interval
 * and filters from the arguments. A stock item filter lists balance rows through
 * StockItemPaginator; otherwise movements are listed through MovementItemPaginator. Tapping a row
 * opens the operation screen with request code 4398. Its result either deletes the movement or
 * saves it, and the callbacks update listPresenter. The fragment is registered on EventBus from
 * onAttach to onDetach, so MovementsPlaceholder events reset the paginator.
 */
package app.stock.movement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.connection.OnlineAwareFragment;
import app.util.AppUtils;

import de.greenrobot.event.EventBus;

import stock.balance.BalanceRow;
import stock.balance.StockBalanceAdapter;
import stock.list.pagination.BasePaginator;
import stock.list.pagination.MovementItemPaginator;
import stock.list.pagination.StockItemPaginator;
import stock.movement.MovementListAdapter;
import stock.movement.MovementsPlaceholder;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.stock.session.StockSessionOperationActivity;

/**
 * Страница с движением по интервалу
 */
public class StockMovementPageFragment extends OnlineAwareFragment
{
	/**
	 * Set in onCreateView. markDirty and onEventMainThread dereference it, so they must not run
	 * before the view exists.
	 */
	public BasePaginator listPresenter;
	public TextView periodLabel;

	/**
	 * Помечаем страницу как обязательно требующую обновления
	 */
	public void markDirty()
	{
		listPresenter.paginator.reset();

		// Any adapter that is not a MovementListAdapter is cast to StockBalanceAdapter. Any other
		// adapter type would throw ClassCastException here.
		if (listPresenter.adapter instanceof MovementListAdapter)
			((MovementListAdapter)listPresenter.adapter).emptyHintEnabled = true;
		else ((StockBalanceAdapter)listPresenter.adapter).enabled = true;

		listPresenter.adapter.hintEnabled = true;
	}

	@Override
	public String getScreenName()
	{
		return "StockMovementFragment";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 4398 is the request code both row openers use. Other results go only to super.
		if (resultCode == Activity.RESULT_OK && requestCode == 4398)
		{
			final MovementItem operation = StockSessionOperationActivity.getMovement(data);
			// With this extra the movement is deleted by id, and MovementDeleteCallback updates
			// the list. Without it the returned movement is saved with putMovement, and
			// MovementUpdateCallback replaces the list item.
			if (data.hasExtra("StockOperationActivity.EXTRA_REMOVED"))
			{
				RequestManager manager = RequestManager.getInstance();
				int id = operation.id;
				MovementDeleteCallback callback = new MovementDeleteCallback(this, operation);
				SalonsAPI api = ApiProvider.getApi();
				AppUtils.showProgress(false);
				// The request-level callback receives the manager, the id and the page-level
				// callback. Progress is shown before the request is sent.
				app.api.callbacks.MovementDeleteCallback request = new app.api.callbacks.MovementDeleteCallback(manager, id, callback);
				api.deleteMovement(id, manager.getToken(), request);
			}
			else RequestManager.getInstance().putMovement(operation, new MovementUpdateCallback(this, operation));
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// Pairs with the unregister call in onDetach. MovementsPlaceholder events arrive only
		// while the fragment is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_stock_movements_page, container, false);

		// Получаем фильтр
		StockItem item = getArguments().getParcelable("stock_item");
		StockCategory category = getArguments().getParcelable("stock_category");
		Stock stock = getArguments().getParcelable("stock");

		RecyclerView list = (RecyclerView)rootView.findViewById(R.id.list);
		periodLabel = (TextView)rootView.findViewById(R.id.period);

		// Category and stock may each be null, and they narrow the movement list only when set.
		if (item == null)
		{
			listPresenter = new MovementItemPaginator(list, getActivity(), new Date(getArguments().getLong("date_millis_start")),
					new Date(getArguments().getLong("date_millis_end")), category, stock);

			listPresenter.listener = new BasePaginator.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(Object item)
				{
					final MovementItem clicked = (MovementItem)item;
					runIfSubscribed("storage", new OpenMovementOperation(StockMovementPageFragment.this, clicked));
				}
			};
		}
		else
		{
			listPresenter = new StockItemPaginator(list, getActivity(), new Date(getArguments().getLong("date_millis_start")),
					new Date(getArguments().getLong("date_millis_end")), item);

			listPresenter.listener = new BasePaginator.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(Object item)
				{
					final BalanceRow clicked = (BalanceRow)item;
					runIfSubscribed("storage", new OpenMovementOperationIfPresent(StockMovementPageFragment.this, clicked));
				}
			};
		}

		return rootView;
	}

	@Override
	public void onDetach()
	{
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		long startMillis = getArguments().getLong("date_millis_start");
		long endMillis = getArguments().getLong("date_millis_end");
		StringBuilder sb = new StringBuilder();

		// Without the custom_interval key the label follows the interval length. With the key, the
		// start and end dates are always shown.
		if (!getArguments().containsKey("custom_interval"))
		{
			long diff = endMillis - startMillis;
			// 31 days in milliseconds is 2,678,400,000. The trailing L makes the final
			// multiplication long, since that product exceeds the int range. Longer intervals,
			// such as a year page, show only the year.
			if (diff > 31 * 24 * 60 * 60 * 1000L)
			{
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy", Locale.getDefault());
				sb.append(fmt.format(new Date(startMillis)));
			}
			else
			{
				// Up to 14 days, for example a week page, the label shows both dates. From just
				// over 14 up to 31 days, for example a month page, it shows month and year.
				if (diff <= 14 * 24 * 60 * 60 * 1000L)
					sb.append(AppUtils.formatDate(new Date(getArguments().getLong("date_millis_start")))).append(" - ")
							.append(AppUtils.formatDate(new Date(getArguments().getLong("date_millis_end"))));
				else
				{
					// LLLL gives the standalone month name.
					SimpleDateFormat fmt = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
					sb.append(fmt.format(new Date(startMillis)));
				}
			}
		}
		else
			sb.append(AppUtils.formatDate(new Date(getArguments().getLong("date_millis_start")))).append(" - ")
					.append(AppUtils.formatDate(new Date(getArguments().getLong("date_millis_end"))));

		periodLabel.setText(sb.toString());
	}

	/** Перезагрузить данные на странице */
	public void onEventMainThread(MovementsPlaceholder event)
	{
		// Only resets the paginator. The hint flags set by markDirty are left unchanged.
		listPresenter.paginator.reset();
	}
}
