/*
 * Shows a stock report as a 1000-page ViewPager of date ranges. Page 500 is the current week,
 * month, year or custom interval, and each other page is offset from it by whole periods. Choosing
 * a segment resets the pager to page 500, rebuilds every page and loads the report on the page
 * shown once it exists. The filter screens return results into the shared StockReportFilter, whose
 * change callback rebuilds the pages and reloads the current one. getItem reads selectedSegment,
 * the custom dates and the filter fields each time it builds a page, so these must be updated
 * before pages are rebuilt.
 */
package ru.dalvetix.screens.reports.stock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leeloostore.R;

import app.salon.ui.BaseActivity;
import app.report.stock.StockReportFilter;
import app.report.stock.StockReportPageFragment;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.screens.reports.visitors.IntervalSelectionActivity;

public class StockReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the report with no extras, so segment, dates and filters all begin from the defaults
     * set up in onCreate.
     */
    public static void openStockReport(Activity activity) {
        activity.startActivity(new Intent(activity, StockReportActivity.class));
    }

    public LinearLayout segmentContainer;
    public View prevDayButton;
    public View nextDayButton;
    public View weekButton;
    public View monthButton;
    public View yearButton;
    public View customButton;
    public ViewPager pager;
    public StockReportFilter reportController;

    /**
     * View id of the selected segment button; getItem switches on it, and any id other than the
     * four segment buttons falls into its week default.
     */
    public int selectedSegment;
    /**
     * customStart and customEnd are set only by a successful interval-selection result, so they
     * stay null until then; getItem's custom branch reads both.
     */
    public Date customStart;
    public Date customEnd;

    public DateRangePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        logScreenStart();

        setContentView(R.layout.fragment_report_stock);

        // Runs whenever a filter changes. notifyDataSetChanged discards every page, because
        // getItemPosition returns POSITION_NONE, so rebuilt fragments carry the new filter. The
        // load is posted so it runs after the pager has built and cached the fragment for the
        // current item. pager and pagerAdapter are assigned further down and are read only when
        // the callback runs.
        reportController = new StockReportFilter(this, () -> {
            pagerAdapter.notifyDataSetChanged();

            pager.post(() -> {
                if (!StockReportActivity.this.isFinishing()) {
                    StockReportPageFragment pageFragment = pagerAdapter.getCachedFragment(pager.getCurrentItem());
                    if (pageFragment != null) {
                        pageFragment.loadReport();
                    }
                }
            });
        });

        setActionBarTitle(getString(R.string.report_stock_title));

        ActionBar actionBar = getActionBar();

        // Without an action bar the screen closes before any view or listener is bound.
        if (actionBar == null) {
            finish();
            return;
        }

        actionBar.setDisplayShowCustomEnabled(true);

        prevDayButton = findViewById(R.id.btn_prev_day);
        nextDayButton = findViewById(R.id.btn_next_day);
        segmentContainer = findViewById(R.id.segment_control_container);
        weekButton = findViewById(R.id.btn_segment_week);
        monthButton = findViewById(R.id.btn_segment_month);
        yearButton = findViewById(R.id.btn_segment_year);
        customButton = findViewById(R.id.btn_segment_custom);
        pager = findViewById(R.id.pager);

        prevDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        customButton.setOnClickListener(this);

        // The selected_master label in this layout is hidden on this screen.
        TextView text = this.findViewById(R.id.selected_master);
        text.setVisibility(View.GONE);


        pagerAdapter = new DateRangePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // A swipe loads the report of the newly selected page only if getItem has already built
        // and cached that page's fragment.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                StockReportPageFragment pageFragment = pagerAdapter.getCachedFragment(position);
                if (pageFragment != null) {
                    pageFragment.loadReport();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The initial week selection also moves to page 500 and triggers the first report load.
        selectSegment(R.id.btn_segment_week);
    }

    /**
     * Marks one segment button as selected, jumps to page 500 without animation, rebuilds every
     * page for the new period type, and then loads page 500's report after layout.
     */
    public final void selectSegment(int segmentId) {

        selectedSegment = segmentId;

        // Clears the selected state on every child of the container, so exactly one segment looks
        // chosen once the next line runs.
        for (int i = 0; i < segmentContainer.getChildCount(); ++i) {
            segmentContainer.getChildAt(i).setSelected(false);
        }

        findViewById(segmentId).setSelected(true);

        // Page 500 is the current period; other pages are offsets from it
        pager.setCurrentItem(500, false);

        // Must follow the selectedSegment assignment: the rebuilt pages read that field in
        // getItem.
        pagerAdapter.notifyDataSetChanged();

        // Posted so the fragment for page 500 exists in fragmentCache by the time it runs; nothing
        // loads if the activity is finishing.
        pager.post(() -> {
            if (!isFinishing()) {
                StockReportPageFragment pageFragment = pagerAdapter.getCachedFragment(500);
                if (pageFragment != null) {
                    pageFragment.loadReport();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_prev_day:
                // Each arrow moves exactly one page, which is one period for week, month and year,
                // or one interval length for custom. ViewPager clamps the index at 0 and 999.
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                break;

            case R.id.btn_next_day:
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                break;

            case R.id.btn_segment_week:
            case R.id.btn_segment_month:
            case R.id.btn_segment_year:
                selectSegment(v.getId());
                break;

            case R.id.btn_segment_custom:
                // Opens the interval picker with the current custom dates, which are null on first
                // use. The custom segment is selected only in onActivityResult, after a date range
                // comes back.
                IntervalSelectionActivity.startFromActivity(this, getString(R.string.action_interval_switch_interval), customStart, customEnd, 1453);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() != android.R.id.home) {
            return false;
        }

        finish();

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On a successful result from the interval picker, the chosen dates are stored and the
        // custom segment is selected. If the picker is cancelled, the previous segment is selected
        // again, which still jumps back to page 500 and reloads. A missing start or end extra
        // becomes the epoch date.
        if (requestCode == 1453) {

            int id = selectedSegment;

            if (resultCode == Activity.RESULT_OK) {
                customStart = new Date(data.getLongExtra("IntervalSelectionActivity.EXTRA_START", 0));
                customEnd = new Date(data.getLongExtra("IntervalSelectionActivity.EXTRA_END", 0));

                id = R.id.btn_segment_custom;
            }

            selectSegment(id);
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // Stock / category filter results
                if (requestCode == 1675 || requestCode == 1674) {
                    // The fields are set and the filter label updated, then onFilterChanged is run
                    // directly to rebuild and reload the pages.
                    reportController.categories = StockReportStoreActivity.categoriesFromIntent(data);
                    // categoryOptions is non-empty only when at least one category was checked on
                    // the store screen, and getItem uses that to choose between the category path
                    // and the stock path.
                    reportController.stocks = data.getParcelableArrayListExtra(StockReportStoreActivity.EXTRA_STOCK);
                    reportController.categoryOptions = data.getParcelableArrayListExtra(StockReportStoreActivity.EXTRA_STOCK_CATEGORY_LIST);
                    reportController.updateFilterText();
                    reportController.onFilterChanged.run();
                }
                // Brand filter result
                if (requestCode == 1676) {
                    // When the brand extra is missing, the brand filter becomes null.
                    reportController.brands = data.hasExtra(StockReportBrandListActivity.EXTRA_RESULT_BRAND)
                            ? data.getParcelableArrayListExtra(StockReportBrandListActivity.EXTRA_RESULT_BRAND) : null;
                    reportController.updateFilterText();
                    reportController.onFilterChanged.run();
                }
            }
        }

        // The base class is called for every request code, after this screen has applied its own
        // updates.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds report fragments for date-range pages and remembers each one by position, so the
     * activity can call loadReport on a specific page.
     */
    public class DateRangePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to the fragment last built for it. Entries are only added or
         * overwritten, by getItem. Because the references are weak, a fragment can be garbage
         * collected, and getCachedFragment then returns null.
         */
        public HashMap<Integer, WeakReference<StockReportPageFragment>> fragmentCache = new HashMap<>();

        public DateRangePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With page 500 as the centre, the pager reaches 500 periods back and 499 periods
            // forward.
            return 1000;
        }

        /**
         * Returns null for a page that was never built and for one whose fragment has been garbage
         * collected.
         */
        public StockReportPageFragment getCachedFragment(int page) {
            WeakReference<StockReportPageFragment> pageFragmentWeakReference = fragmentCache.get(page);

            return pageFragmentWeakReference == null ? null : pageFragmentWeakReference.get();
        }

        @Override
        public Fragment getItem(int position) {

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();

            // A field of zero marks the custom case, which shifts its own dates and skips the
            // period arithmetic below.
            int field = 0;

            switch (selectedSegment) {

                case R.id.btn_segment_week:
                    field = Calendar.WEEK_OF_YEAR;
                    // Weeks begin on Monday here, so this moves back to the Monday of today's
                    // week, or stays on today when it is a Monday.
                    start.setFirstDayOfWeek(Calendar.MONDAY);
                    start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    break;

                case R.id.btn_segment_month:
                    field = Calendar.MONTH;
                    // Takes the date returned by AppUtils.previousMonthEnd and moves it forward
                    // one day; the year branch below does the same with previousYearEnd.
                    start = AppUtils.previousMonthEnd(start);
                    start.add(Calendar.DAY_OF_MONTH, 1);
                    break;

                case R.id.btn_segment_year:
                    field = Calendar.YEAR;
                    start = AppUtils.previousYearEnd(start);
                    start.add(Calendar.DAY_OF_MONTH, 1);
                    break;

                case R.id.btn_segment_custom:
                    start.setTime(customStart);
                    end.setTime(customEnd);

                    // Shift the custom interval by its own length per page
                    int diff = (AppUtils.daysBetween(start, end) + 1) * (position - 500);

                    start.add(Calendar.DAY_OF_YEAR, diff);
                    end.add(Calendar.DAY_OF_YEAR, diff);

                    break;

                default:
                    // An unknown segment uses weeks from today's date, without the Monday
                    // alignment.
                    field = Calendar.WEEK_OF_YEAR;
                    break;
            }

            // End is one period after start, minus one day. Example: if start is a Monday, page
            // 501 moves start one week ahead, and end becomes the Sunday six days after the new
            // start.
            if (field > 0) {
                start.add(field, position - 500);

                end.setTimeInMillis(start.getTimeInMillis());
                end.add(field, 1);
                end.add(Calendar.DAY_OF_YEAR, -1);
            }

            ArrayList<Stock> stocks;
            ArrayList<StockBrand> brands;
            ArrayList<StockCategory> categories;
            boolean isCustom;

            // With no category options, the stock, brand and category filters pass through
            // unchanged. With options, the fragment gets an empty stock list and the combined
            // category list in place of both.
            if(reportController.categoryOptions.isEmpty()){
                stocks = reportController.stocks;
                brands = reportController.brands;
                categories = reportController.categories;
                isCustom = selectedSegment == R.id.btn_segment_custom;
            } else {
                stocks = new ArrayList<>();
                brands = reportController.brands;
                categories = reportController.categoryOptions;
                isCustom = selectedSegment == R.id.btn_segment_custom;
            }

            StockReportPageFragment fragment =
                    StockReportPageFragment.newInstance(start, end, stocks, 0, brands, categories, isCustom);

            // Records the fragment so the page-change listener and the posted loads can reach it;
            // building the same position again replaces the entry.
            fragmentCache.put(position, new WeakReference<>(fragment));

            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all
            // live pages. This is how segment and filter changes reach pages that already exist.
            return POSITION_NONE;
        }
    }
}
