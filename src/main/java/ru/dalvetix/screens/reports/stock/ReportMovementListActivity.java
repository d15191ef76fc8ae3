/*
 * Shows stock movements passed in an Intent as a legend list, a ring chart and a caption with the
 * period and the summed amount. onCreate drops items whose total_price equals zero, sorts the rest
 * by descending price and works out each item's percent of the total. The same items then feed a
 * PagedList backing the legend adapter and a LinkedHashMap backing the chart. The caption's date
 * format depends on the length of the span from start to end.
 */
package ru.dalvetix.screens.reports.stock;

import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.report.stock.MovementLegendAdapter;
import app.salon.ui.BaseActivity;
import app.ui.service.list.AdapterListObserver;
import app.ui.service.list.BaseListAdapter;
import app.util.AppUtils;
import app.util.PagedList;

import rx.functions.Func1;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.view.RingChart;
import ru.dalvetix.view.WrapContentLinearLayoutManager;

public class ReportMovementListActivity extends BaseActivity
{
	/**
	 * Extras written by start and read once in onCreate; these private keys are read back only in
	 * this class.
	 */
	private static final String EXTRA_MOVEMENTS = "SessionMovementListActivity.EXTRA_MOVEMENTS";
	private static final String EXTRA_TITLE = "SessionMovementListActivity.EXTRA_TITLE";
	private static final String ARG_START_DATE = "SessionMovementListActivity.ARG_START_DATE_MILLIS";
	private static final String ARG_END_DATE = "SessionMovementListActivity.ARG_END_DATE_MILLIS";

	public RecyclerView recyclerView;
	public RingChart chart;
	public TextView periodView;
	public PagedList<MovementItem> movementList;

	/**
	 * True when total_price is not equal to BigDecimal.ZERO under BigDecimal.equals; zero rows are
	 * thereby kept out of the list, the percents and the chart.
	 */
	public static boolean isNonZero(final MovementItem item)
	{
		return !item.total_price.equals(BigDecimal.ZERO);
	}

	/**
	 * start and end must be non-null, since getTime is called on them; they are carried as epoch
	 * milliseconds.
	 */
	public static void start(Fragment fragment, ArrayList<MovementItem> movementList, String title, final Date start, final Date end)
	{
		Intent intent = new Intent(fragment.getActivity(), ReportMovementListActivity.class);
		intent.putExtra(EXTRA_MOVEMENTS, movementList);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(ARG_START_DATE, start.getTime());
		intent.putExtra(ARG_END_DATE, end.getTime());
		fragment.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setActionBarTitle(getIntent().getStringExtra(EXTRA_TITLE));
		setContentView(R.layout.fragment_stock_movements_reports);
		recyclerView = findViewById(R.id.list);
		chart = findView(R.id.outcome_chart);
		periodView = findView(R.id.period);

		final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

		ArrayList<MovementItem> extraMovements = getIntent().getParcelableArrayListExtra(EXTRA_MOVEMENTS);
		List<MovementItem> movements = new ArrayList<>();
		// A missing extra leaves the list empty, so the screen still opens with nothing to show.
		if (extraMovements != null)
		{
			for (MovementItem movementItem : extraMovements)
			{
				if (isNonZero(movementItem))
				{
					movements.add(movementItem);
				}
			}
		}

		// Largest amount first. Percents are computed in this order, and the PagedList below
		// orders by the same descending price, so legend percent i lines up with item i.
		Collections.sort(movements, new Comparator<MovementItem>()
		{
			@Override
			public int compare(MovementItem o1, MovementItem o2)
			{
				return o2.total_price.compareTo(o1.total_price);
			}
		});

		// Sum of the kept prices; each addTotalPrice call returns a new BigDecimal, because
		// BigDecimal is immutable.
		BigDecimal total = BigDecimal.ZERO;
		for (MovementItem movement : movements)
		{
			total = addTotalPrice(movement, total);
		}
		
		// Share of each movement in the total, in percent
		final BigDecimal totalCopy = total;
		// Example: prices 300 and 100 give a total of 400 and percents of 75 and 25. Rounding is
		// to the nearest whole percent, so three equal items show 33 each, which adds up to 99.
		ArrayList<Integer> percents = AppUtils.map(movements, (Func1<MovementItem, Integer>) movementItem ->
				(int) Math.round(movementItem.total_price.doubleValue() / totalCopy.doubleValue() * 100.0));

		BaseListAdapter adapter = new MovementLegendAdapter(this, percents, new MovementLegendAdapter.LegendListener()
		{
		});

		// Legend rows come from this list: items match by id, contents by equals, and they are
		// ordered by descending total_price, with equal ids treated as the same item.
		movementList = new PagedList<>(MovementItem.class, new AdapterListObserver(adapter)
		{
			@Override
			public boolean areContentsTheSame(Object item1, Object item2)
			{
				return ((MovementItem) item1).equals(item2);
			}

			@Override
			public boolean areItemsTheSame(Object item1, Object item2)
			{
				return ((MovementItem) item1).id == ((MovementItem) item2).id;
			}

			@Override
			public int compare(Object item1, Object item2)
			{
				MovementItem left = (MovementItem) item1;
				MovementItem right = (MovementItem) item2;

				if (left.id == right.id)
				{
					return 0;
				}

				return right.total_price.compareTo(left.total_price);
			}
		});

		// The adapter reads its rows from movementList, which is filled by addAll further down.
		adapter.items = movementList;
		recyclerView.setAdapter(adapter);

		// A missing date extra defaults to 0, the epoch.
		final long mStartDate = getIntent().getLongExtra(ARG_START_DATE, 0);
		final long mEndDate = getIntent().getLongExtra(ARG_END_DATE, 0);

		// Longer than 31 days: the year, up to two weeks: the date range, otherwise the month
		String caption = "";
		// Example: a 20-day span is over two weeks but not over 31 days, so the caption shows the
		// start month and year.
		if(mEndDate - mStartDate > DateUtils.DAY_IN_MILLIS * 31)
		{
			final Date min = new Date(getIntent().getLongExtra(ARG_START_DATE, 0));
			caption += new SimpleDateFormat("yyyy", Locale.getDefault()).format(min);
		}
		else if(mEndDate - mStartDate <= DateUtils.WEEK_IN_MILLIS * 2)
		{
		    final Date min = new Date(getIntent().getLongExtra(ARG_START_DATE, 0));
		    final Date max = new Date(getIntent().getLongExtra(ARG_END_DATE, 0));

		    caption += AppUtils.formatDate(min);
		    caption += " - ";
		    caption += AppUtils.formatDate(max);
		}
		else
		{
		    final Date min = new Date(getIntent().getLongExtra(ARG_START_DATE, 0));
		    caption += new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(min);
		}

		BigDecimal outcome = BigDecimal.ZERO;
        for (MovementItem movement : movements)
        {
            outcome = outcome.add(movement.total_price);
        }
        // movePointLeft(2) divides by 100, so a summed 12345 is shown as 123.45 in the master's
        // currency.
        caption += '\n' + AppUtils.formatPrice(outcome.movePointLeft(2), GlobalData.getInstance().getMaster().currency);

		periodView.setText(caption);

		movementList.addAll(movements);

		LinkedHashMap<MovementKey, Float> dataMap = new LinkedHashMap<>();
		Collections.sort(movements, new Comparator<MovementItem>()
		{
			@Override
			public int compare(MovementItem o1, MovementItem o2)
			{
				return o2.total_price.compareTo(o1.total_price);
			}
		});

		// Each item becomes a chart slice keyed by MovementKey, in descending price order.
		// LinkedHashMap keeps insertion order, and a key equal to an earlier one replaces that
		// value but keeps its place.
		for (MovementItem movement : movements)
		{
			dataMap.put(new MovementKey(movement), movement.total_price.floatValue());
		}

		BigDecimal totalOutCome = BigDecimal.ZERO;
		for (MovementItem movementItem : movements)
		{
			totalOutCome = addTotalPriceOf(movementItem, totalOutCome);
		}

		// The chart is reset to stage 0 and its animator is started, then it is given the slices
		// and their total as a double.
		chart.stage = 0.0F;
		chart.animator.start();
		chart.data = dataMap;
		chart.total = totalOutCome.doubleValue();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up button closes the screen, and the item is still passed on to the base class.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns sum plus the item's total_price without changing either argument.
	 */
	public static BigDecimal addTotalPrice(final MovementItem movement, final BigDecimal sum)
	{
		return sum.add(movement.total_price);
	}

	/**
	 * The same addition as addTotalPrice, used here to build the chart total.
	 */
	public static BigDecimal addTotalPriceOf(final MovementItem movelementItem, final BigDecimal sum)
	{
		return sum.add(movelementItem.total_price);
	}

	/**
	 * Map key for chart slices: toString gives the stock item name, and equality and hash follow
	 * the wrapped item, so keys for equal items collide. As an inner class, each key also holds a
	 * reference to the activity.
	 */
	public class MovementKey
	{
		public MovementItem item;

		public MovementKey(final MovementItem item)
		{
			this.item = item;
		}
		@Override
		public String toString()
		{
			return item.stock_item_name;
		}

		@Override
		public boolean equals(final Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			MovementKey that = (MovementKey) o;

			// Two keys with null items are equal, which matches hashCode returning 0 for a null
			// item.
			return item != null ? item.equals(that.item) : that.item == null;
		}

		@Override
		public int hashCode()
		{
			return item != null ? item.hashCode() : 0;
		}
	}
}
