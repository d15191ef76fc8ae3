/*
 * Lets the user pick a stock name and returns it to the calling screen. start() passes the stocks
 * already present as a parcelable list. onCreate loads all stocks from RequestManager, drops those
 * whose names match the passed ones, and hands the rest to showStocks, which fills the adapter.
 * While allowCreate is true the adapter reserves an extra first row for creating a custom stock,
 * so item rows are offset by one. A tap finishes with RESULT_OK, carrying the chosen name under
 * RESULT_BRAND_KEY, or no name for the create row.
 */
package ru.dalvetix.screens.stock.stocks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;
import app.util.option.Predicate;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

import retrofit.RetrofitError;

import ru.dalvetix.model.stock.Stock;

public class StockLookupListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	public static final String STOCK_NAMES_KEY = StockLookupListActivity.class.getName() + ".STOCK_NAMES";
	/**
	 * Result extra holding the chosen stock's name as a String; the caller reads it in
	 * onActivityResult.
	 */
	public static final String RESULT_BRAND_KEY = StockLookupListActivity.class.getName() + ".RESULT_BRAND";

	public StockListAdapter adapter;
	public ListView listView;
	public View progressView;
	public ArrayList<Stock> stocks;
	public View emptyView;
	/**
	 * While true, the adapter puts the create row at position 0 and shows disclosure arrows, and
	 * showStocks keeps the list visible even with no stocks.
	 */
	public boolean allowCreate = true;
	/**
	 * Starts as an empty subscription so onDestroy can unsubscribe even before the request has
	 * been assigned.
	 */
	public Subscription subscription = Subscriptions.empty();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.store_details_create_stock));
		setContentView(R.layout.activity_category_list);
		logScreenStart();
		listView = findViewById(R.id.list_view);
		progressView = findViewById(R.id.progress_bar);
		emptyView = findViewById(R.id.list_empty_view);
		adapter = new StockListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Null when start() was given a null list, because the extra is then never put.
		stocks = getIntent().getParcelableArrayListExtra(STOCK_NAMES_KEY);
		AppUtils.showProgress(false);
		// The result arrives through the Subscriber below; the Subscription is kept so onDestroy
		// can cancel it and late callbacks do not touch a destroyed screen.
		subscription = RequestManager.getInstance().getStocks(true, null, null)
			.subscribe(new Subscriber<List<Stock>>()
			{
				@Override
				public void onCompleted()
				{

				}

				@Override
				public void onError(Throwable e)
				{
					AppUtils.hideProgress(false);
					// Only Retrofit errors go to the shared handler; any other failure just hides
					// the progress.
					if (e instanceof RetrofitError)
					{
						RequestManager.getInstance().handleError((RetrofitError) e, false);
					}
				}

				@Override
				public void onNext(List<Stock> stocks)
				{
					AppUtils.hideProgress(false);
					// only stocks whose names are not already in the passed list
					showStocks(StockLookupListActivity.this, AppUtils.filter(stocks, (Predicate<Stock>) stock ->
						AppUtils.findFirst(StockLookupListActivity.this.stocks, st -> st.name.equals(stock.name)) == null));
				}
			});
	}

	/**
	 * Launches for a result, which the caller receives in onActivityResult under requestCode; a
	 * null list leaves STOCK_NAMES_KEY unset.
	 */
	public static void start(Activity activity, ArrayList<Stock> stocks, int requestCode)
	{
		Intent intent = new Intent(activity, StockLookupListActivity.class);

		if (stocks != null)
		{
			intent.putExtra(STOCK_NAMES_KEY, stocks);
		}

		activity.startActivityForResult(intent, requestCode);
	}

	public class StockListAdapter extends BaseAdapter
	{
		public ArrayList<Stock> items = new ArrayList<Stock>();

		@Override
		public int getCount()
		{
			// One extra row for the create entry when allowCreate is set, e.g. 3 stocks give 4
			// rows.
			return items.size() + (allowCreate ? 1 : 0);
		}

		@Override
		public Object getItem(int position)
		{
			// Indexes items directly, so callers must subtract the create row's offset first, as
			// onItemClick does.
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			if (view == null)
			{
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_category, viewGroup, false);
			}

			View disclosureView = view.findViewById(R.id.disclosure);
			// The disclosure arrow is shown on every row, create row included, while allowCreate
			// is true.
			disclosureView.setVisibility(allowCreate ? View.VISIBLE : View.GONE);

			TextView nameView = view.findViewById(R.id.name);

			// first row is the "create custom stock" entry
			if (allowCreate && position == 0)
			{
				getLayoutInflater().inflate(R.layout.list_item_category, listView, false);
				nameView.setText(R.string.store_details_create_stock_custom);
				AppUtils.setLeftDrawable(nameView, R.drawable.ic_event_add_service);
				nameView.setCompoundDrawablePadding((int) AppUtils.dpToPx(8f, StockLookupListActivity.this));
			}
			else
			{
				// Shifts past the create row: with allowCreate, position 1 shows items[0].
				nameView.setText(items.get(allowCreate ? position - 1 : position).name);
				// Clears the icon that the create row may have left on a recycled view.
				nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			return view;
		}
	}

	/**
	 * Takes the activity explicitly because it is static; a null list leaves the current rows and
	 * the progress view untouched.
	 */
	public static void showStocks(final StockLookupListActivity activity, List<Stock> stocks)
	{
		if (stocks != null)
		{
			activity.adapter.items.clear();
			activity.adapter.items.addAll(stocks);
			activity.adapter.notifyDataSetChanged();
			activity.progressView.setVisibility(View.GONE);
			// The empty view replaces the list only when there are no stocks and no create row to
			// show.
			activity.listView.setVisibility(stocks.isEmpty() && !activity.allowCreate ? View.GONE : View.VISIBLE);
			activity.emptyView.setVisibility(stocks.isEmpty() && !activity.allowCreate ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDestroy()
	{
		// Cancels the pending stock request so onNext cannot update views after destruction.
		subscription.unsubscribe();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// The Up button closes the screen without setting a result, so the caller gets
		// RESULT_CANCELED.
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		Intent intent = new Intent();
		// Row 0 is the create row and returns RESULT_OK without RESULT_BRAND_KEY; other rows map
		// back to items with position - 1.
		if (position > 0)
		{
			Stock stock = (Stock) adapter.getItem(position - 1);
			intent.putExtra(RESULT_BRAND_KEY, stock.name);
		}
		// Set before finish() so the result is delivered to the caller.
		setResult(RESULT_OK, intent);
		finish();
	}
}
