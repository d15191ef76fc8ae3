/*
 * Hosts a pager of StockMovementPageFragment pages, each covering a week, month, year or custom
 * interval shifted from the current one by its distance from position 500. The segment buttons set
 * selectedSegment and jump back to position 500. The interval picker (request 1453) and the filter
 * screen (request 1674) return through onActivityResult. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged rebuilds the pages, and each new page copies the segment
 * dates and filters into its arguments. After a change, the page at 500 is looked up through the
 * adapter's weak references and marked dirty.
 */
package app.stock.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.analytics.Analytics;
import app.client.ui.BaseFragment;
import app.util.AppUtils;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.screens.reports.visitors.IntervalSelectionActivity;
import ru.dalvetix.screens.stock.movement.main.MovementFilterActivity;

/**
 * Представление движения товара
 */
public class StockMovementsFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Filter for stock item selected via client interface
	 */
	public StockItem stockItemFilter;

	/**
	 * Filter for stock item category selected via client interface
	 */
	public StockCategory stockCategoryFilter;

	/**
	 * Filter for stock selected via client interface
	 */
	public Stock stockFilter;

	/** Custom start date filter (if selected interval is "switch_interval") */
	public Date customStart;

	/** Custom end date filter (if selected interval is "switch_interval") */
	public Date customEnd;

	/**
	 * Created in onCreateView. selectSegment and reloadCurrentPage use it, so they must not run
	 * earlier.
	 */
	public MovementPagesAdapter pagesAdapter;

	/**
	 * Holds the view id of a segment button, not an index. getItem switches on it.
	 */
	public int selectedSegment;

	public View btnPrevDay;
	public View btnNextDay;
	public View btnSegmentWeek;
	public View btnSegmentMonth;
	public View btnSegmentYear;
	public View btnSegmentCustom;
	public LinearLayout segmentControl;
	public ViewPager pager;
	public TextView filterLabel;
	public ImageView clearFilterButton;

	public StockMovementsFragment()
	{
		super();
		new ArrayList<>();
		new ArrayList<>();
	}

	@Override
	public String getScreenName()
	{
		return "StockMovementFragmentNew";
	}

	public final void selectSegment(int segmentId)
	{
		// Must be set before notifyDataSetChanged, because getItem reads it when the pages are
		// rebuilt.
		selectedSegment = segmentId;

		for (int i = 0; i < segmentControl.getChildCount(); i++)
			segmentControl.getChildAt(i).setSelected(false);

		// getView() is non-null only once onCreateView has returned. The first call comes from
		// onViewCreated.
		View segmentButton = getView().findViewById(segmentId);
		segmentButton.setSelected(true);

		// Position 500 means no shift, because getItem shifts by position - 500.
		pager.setCurrentItem(500, false);
		pagesAdapter.notifyDataSetChanged();

		// markDirty is deferred to a later main-thread pass and skipped if the activity is gone or
		// finishing by then.
		pager.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (getActivity() == null || getActivity().isFinishing()) return;

				StockMovementPageFragment movePage = pagesAdapter.getFragmentAt(500);
				if (movePage != null) movePage.markDirty();
			}
		});
	}

	public void reloadCurrentPage()
	{
		pager.setCurrentItem(500, false);
		pagesAdapter.notifyDataSetChanged();

		// Same refresh as selectSegment, but after a 100 ms delay instead of a plain post.
		pager.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (getActivity() == null || getActivity().isFinishing()) return;

				StockMovementPageFragment movePage = pagesAdapter.getFragmentAt(500);
				if (movePage != null) movePage.markDirty();
			}

		}, 100);
	}

	/**
	 * Проверяет, установлены ли фильтры
	 */
	public final boolean hasFilter()
	{
		return stockItemFilter != null || stockCategoryFilter != null || stockFilter != null;
	}

	/**
	 * Формирует название на лейбле фильтра
	 */
	public final void updateFilterLabel()
	{
		String filterText = "";

		// Only one filter is named, in the order item, then category, then stock. The clear button
		// shows the delete icon while any filter is set and the disclosure icon otherwise.
		if (stockItemFilter != null)
			filterText = getString(R.string.store_movement_filter_stock_item, stockItemFilter.name);
		else if (stockCategoryFilter != null)
			filterText = getString(R.string.store_movement_filter_stock_category, stockCategoryFilter.name);
		else if (stockFilter != null)
			filterText = getString(R.string.store_movement_filter_stock, stockFilter.name);
		else filterText = getString(R.string.filters);

		filterLabel.setText(filterText);
		clearFilterButton.setImageResource(hasFilter() ? R.drawable.img_delete_time_block : R.drawable.ic_disclosure);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// interval selection result
		if (requestCode == 1453)
		{
			// A cancelled picker reapplies the current segment, which returns the pager to
			// position 500 and refreshes it.
			if (resultCode == Activity.RESULT_OK)
			{
				// A missing extra falls back to 0 ms.
				customStart = new Date(data.getLongExtra("IntervalSelectionActivity.EXTRA_START", 0));
				customEnd = new Date(data.getLongExtra("IntervalSelectionActivity.EXTRA_END", 0));
				selectSegment(R.id.btn_segment_custom);
			}
			else selectSegment(selectedSegment);
		}

		// movement filter result
		if (requestCode == 1674 && resultCode == Activity.RESULT_OK)
		{
			// Получаем данные о фильтре категории и остатке
			stockItemFilter = null;
			stockCategoryFilter = null;
			stockFilter = null;

			// Because all three fields are cleared first, a filter absent from the result stays
			// null rather than keeping its earlier value.
			stockItemFilter = MovementFilterActivity.getStockItem(data);
			stockCategoryFilter = data.getParcelableExtra("GroupFilterActivity.EXTRA_CATEGORY");
			stockFilter = data.getParcelableExtra("GroupFilterActivity.EXTRA_STOCK");

			updateFilterLabel();
			reloadCurrentPage();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Analytics.instance.trackEvent(getScreenName() + ".start");

		// Inflate view
		View rootView = inflater.inflate(R.layout.fragment_stock_movements_new, container, false);
		btnPrevDay = rootView.findViewById(R.id.btn_prev_day);
		btnNextDay = rootView.findViewById(R.id.btn_next_day);
		segmentControl = (LinearLayout)rootView.findViewById(R.id.segment_control_container);
		btnSegmentWeek = rootView.findViewById(R.id.btn_segment_week);
		btnSegmentMonth = rootView.findViewById(R.id.btn_segment_month);
		btnSegmentYear = rootView.findViewById(R.id.btn_segment_year);
		btnSegmentCustom = rootView.findViewById(R.id.btn_segment_custom);
		pager = (ViewPager)rootView.findViewById(R.id.pager);
		filterLabel = (TextView)rootView.findViewById(R.id.filter);
		clearFilterButton = (ImageView)rootView.findViewById(R.id.filter_clear);

		btnPrevDay.setOnClickListener(this);
		btnNextDay.setOnClickListener(this);
		btnSegmentWeek.setOnClickListener(this);
		btnSegmentMonth.setOnClickListener(this);
		btnSegmentYear.setOnClickListener(this);
		btnSegmentCustom.setOnClickListener(this);
		filterLabel.setOnClickListener(this);
		clearFilterButton.setOnClickListener(this);

		// Matches the no-filter state that updateFilterLabel would show.
		clearFilterButton.setImageResource(R.drawable.ic_disclosure);

		pagesAdapter = new MovementPagesAdapter(getChildFragmentManager());
		pager.setAdapter(pagesAdapter);

		// Every page that becomes selected is marked dirty. If its weak reference has been
		// cleared, getFragmentAt returns null and nothing happens.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				StockMovementPageFragment movePage = pagesAdapter.getFragmentAt(position);
				if (movePage != null) movePage.markDirty();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Week is the initial segment. It is selected here because selectSegment needs getView().
		selectSegment(R.id.btn_segment_week);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_prev_day:
			{
				// ViewPager clamps the position, so at position 0 this stays at 0.
				pager.setCurrentItem(pager.getCurrentItem() - 1, true);
				break;
			}

			case R.id.btn_next_day:
			{
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
				break;
			}

			case R.id.btn_segment_week:
			case R.id.btn_segment_month:
			case R.id.btn_segment_year:
			{
				selectSegment(view.getId());
				break;
			}

			case R.id.btn_segment_custom:
			{
				// The picker is prefilled with the last custom range, and its result comes back as
				// request 1453.
				IntervalSelectionActivity.startFromFragment(this, getString(R.string.action_interval_switch_interval), customStart, customEnd,
						1453);
				break;
			}

			// With a filter set, this clears it and breaks. With none, it falls through to the
			// filter case and opens the filter screen.
			case R.id.filter_clear:
			{
				if (hasFilter())
				{
					// Сбрасываем фильтр категории и остатка
					stockItemFilter = null;
					stockCategoryFilter = null;
					stockFilter = null;

					updateFilterLabel();
					reloadCurrentPage();

					break;
				}
			}

			case R.id.filter:
			{
				// The chosen filters come back as request 1674.
				MovementFilterActivity.startFromFragment(this, 1674);

				break;
			}
		}
	}

	/**
	 * Резко много страниц, перелистывать от дня к дню до ФИГА
	 */
	public class MovementPagesAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Weak references let getFragmentAt find a page without keeping it alive. getItem
		 * overwrites the entry for a position when it rebuilds that position.
		 */
		public HashMap<Integer, WeakReference<StockMovementPageFragment>> fragmentRefs = new HashMap<Integer, WeakReference<StockMovementPageFragment>>();

		public MovementPagesAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Forces every existing page to be dropped and recreated on notifyDataSetChanged, so
			// new dates and filters take effect.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			// With position 500 as the current period, this allows 500 periods back and 499
			// forward.
			return 1000;
		}

		@Override
		public Fragment getItem(int position)
		{
			Calendar start = Calendar.getInstance();
			final Calendar end = Calendar.getInstance();

			if (selectedSegment != R.id.btn_segment_custom)
			{
				// Also the fallback when selectedSegment matches none of the three buttons; start
				// then stays at the current time.
				int periodType = Calendar.WEEK_OF_YEAR;

				switch (selectedSegment)
				{
					case R.id.btn_segment_week:
					{
						// Monday is made the first day before DAY_OF_WEEK is set, so start moves
						// to this week's Monday whatever the locale. The time of day is left as
						// now.
						start.setFirstDayOfWeek(Calendar.MONDAY);
						start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
						periodType = Calendar.WEEK_OF_YEAR;

						break;
					}

					case R.id.btn_segment_month:
					{
						start = AppUtils.startOfMonth(start);
						periodType = Calendar.MONTH;

						break;
					}

					case R.id.btn_segment_year:
					{
						start = AppUtils.startOfYear(start);
						periodType = Calendar.YEAR;

						break;
					}
				}

				// For example, the month segment at position 502 starts two months after the start
				// of the current month.
				start.add(periodType, position - 500);

				// End is the last day of the period: one period after start, minus one day. A week
				// starting on a Monday ends on the Sunday.
				end.setTimeInMillis(start.getTimeInMillis());
				end.add(periodType, 1);
				end.add(Calendar.DAY_OF_YEAR, -1);
			}
			else
			{
				// The custom segment is selected only by onActivityResult after both custom dates
				// are set.
				start.setTime(customStart);
				end.setTime(customEnd);

				// The range moves by its own length in days, both ends included. A range from the 1st
				// to the 7th shifts both ends 7 days forward at position 501 and 7 days back at 499.
				int daysDiff = Math.max(1, AppUtils.daysBetween(start, end) + 1);
				daysDiff *= position - 500;

				start.add(Calendar.DAY_OF_YEAR, daysDiff);
				end.add(Calendar.DAY_OF_YEAR, daysDiff);
			}

			final Date startDate = new Date(start.getTimeInMillis());
			final Date endDate = new Date(end.getTimeInMillis());

			StockItem item = stockItemFilter;
			StockCategory category = stockCategoryFilter;
			Stock stock = stockFilter;
			boolean custom = selectedSegment == R.id.btn_segment_custom;

			// The arguments freeze the current dates and filters. Later changes reach this page
			// only when notifyDataSetChanged recreates it.
			StockMovementPageFragment movePage = new StockMovementPageFragment();
			Bundle args = new Bundle();
			args.putLong("date_millis_start", startDate.getTime());
			args.putLong("date_millis_end", endDate.getTime());
			args.putBoolean("custom_interval", custom);
			args.putParcelable("stock_item", item);
			args.putParcelable("stock_category", category);
			args.putParcelable("stock", stock);
			movePage.setArguments(args);
			fragmentRefs.put(position, new WeakReference<>(movePage));

			return movePage;
		}

		public StockMovementPageFragment getFragmentAt(int pos)
		{
			// Returns null for a position never built, or one whose page has been
			// garbage-collected.
			if (fragmentRefs.get(pos) == null) return null;
			else return fragmentRefs.get(pos).get();
		}
	}

}
