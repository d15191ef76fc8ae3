/*
 * Shows income split by service as a swipeable run of report pages, one page per week, month or
 * year. The pager has 1000 positions, and position 500 is the current period. The three segment
 * buttons set `selectedSegment` and rebuild every page at position 500. The previous and next
 * buttons move one page. `PeriodPagerAdapter.getItem` reads `selectedSegment` to work out each
 * page's start and end millis for an `OutcomeByServiceFragment`. `EmployeeSelectionHelper`
 * receives the menu events and activity results, and when masters are chosen the screen updates
 * its label and rebuilds the pages.
 */
package ru.dalvetix.screens.reports;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.db.ActiveQuery;

import app.salon.ui.BaseActivity;
import app.report.cache.IncomeByServiceReportCache;
import app.master.EmployeeSelectionHelper;
import app.client.ui.OutcomeByServiceFragment;
import app.util.AppUtils;

import rx.functions.Func1;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public class IncomeByServiceReportActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout segmentControl;
    public View prevDayButton;
    public View nextDayButton;
    public View weekButton;
    public View monthButton;
    public View yearButton;


    /**
     * Holds the view id of the chosen segment button, not an index. Its initial 0 matches no case
     * in `getItem`, which would then fall back to week steps counted from the current moment.
     */
    public int selectedSegment;
    public ViewPager pager;
    public PeriodPagerAdapter adapter;
    public IncomeByServiceReportCache presenter;
    public EmployeeSelectionHelper employeeSelection;

    public IncomeByServiceReportActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new IncomeByServiceReportCache();

        logScreenStart();
        setContentView(R.layout.fragment_report_income_by_service);
        setActionBarTitle(getString(R.string.report_income_by_service));

        final ActionBar actionBar = getActionBar();
        // Without an action bar, `onCreate` stops here, so the buttons, pager and employee
        // selection below are not set up.
        if (actionBar == null) return;
        actionBar.setDisplayShowCustomEnabled(true);

        prevDayButton = findViewById(R.id.btn_prev_day);
        nextDayButton = findViewById(R.id.btn_next_day);
        segmentControl = (LinearLayout) findViewById(R.id.segment_control_container);
        weekButton = findViewById(R.id.btn_segment_week);
        monthButton = findViewById(R.id.btn_segment_month);
        yearButton = findViewById(R.id.btn_segment_year);
        pager = findViewById(R.id.pager);

        prevDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);


        TextView selectedMasterView = findViewById(R.id.selected_master);
        // With no master, the label keeps its layout text. With a master but no employer and
        // current employee, the label is hidden. Otherwise it lists the selected masters.
        if (GlobalData.getInstance().getMaster() != null) {
            if (ActiveQuery.isEmployer() && GlobalData.getInstance().getCurrentEmployee() != null) {
                List<Master> selectedMasters = EmployeeSelectionHelper.loadSelectedMasters(this);
                List<String> mastersName = AppUtils.map(selectedMasters, new Func1<Master, String>() {
                    @Override
                    public String call(Master model) {
                        return model.getName();
                    }
                });

                // For example, masters named "A" and "B" give "A, B".
                String allNames = AppUtils.join(mastersName, ", ");


                TextView masterSelected = findView(R.id.selected_master);
                masterSelected.setText(getString(R.string.employee_selected, allNames));
            } else {
                selectedMasterView.setVisibility(View.GONE);
            }
        }

        adapter = new PeriodPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // redraw the chart of the page that became visible
                OutcomeByServiceFragment fragment = adapter.fragments.get(position) == null
                        ? null : adapter.fragments.get(position).get();
                // The map has no entry for a position that was never built, the weak reference may
                // already be cleared, and `amounts` stays null until the page has data. Each case
                // skips the redraw.
                if (fragment != null && fragment.amounts != null)
                    fragment.chart.setData(fragment.amounts);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Week is the starting period. This also moves the pager to the middle page.
        selectSegment(R.id.btn_segment_week);


        employeeSelection = new EmployeeSelectionHelper(IncomeByServiceReportActivity.this, new EmployeeSelectionHelper.SelectionListener() {

            @Override
            public void onMastersSelected(List selected) {
                // The raw `List` is mapped as `Master` items, so the helper must deliver `Master`
                // objects or the cast inside `map` fails.
                String allNames = AppUtils.join(AppUtils.map(selected, new Func1<Master, String>() {
                    @Override
                    public String call(Master model) {
                        return model.getName();
                    }
                }), ", ");

                ((TextView) findView(R.id.selected_master)).setText(getString(R.string.employee_selected, allNames));
                // Re-selecting the current segment goes back to the current period and recreates
                // every page, so the pages are built again after the masters change.
                selectSegment(selectedSegment);
            }
        }, true);


    }


    /**
     * `selectedSegment` must be set before `notifyDataSetChanged`, because the rebuilt pages read
     * it in `getItem`. The jump to page 500 is made without animation.
     */
    public final void selectSegment(int segmentId) {
        selectedSegment = segmentId;
        for (int i = 0; i < segmentControl.getChildCount(); i++) {
            segmentControl.getChildAt(i).setSelected(false);
        }
        findViewById(segmentId).setSelected(true);
        // page 500 stands for the current period
        pager.setCurrentItem(500, false);
        // Together with `getItemPosition` returning -2, this discards every existing page, so each
        // page is built again for the new period length.
        adapter.notifyDataSetChanged();
    }



    /**
     * Starts the screen from the fragment's host activity, so the fragment must be attached when
     * this is called.
     */
    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), IncomeByServiceReportActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees every result before `super`, and it is given all request codes to filter
        // for itself.
        employeeSelection.handleEmployeeResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev_day:
                // `ViewPager` clamps the target to 0..999, so pressing previous on page 0 or next
                // on page 999 leaves the page where it is.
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
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        employeeSelection.addChooseEmployerItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper sees every item first. This method returns false for anything other than
        // home, even when the helper acted on it.
        employeeSelection.onChooseEmployerSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }


    public class PeriodPagerAdapter extends FragmentStatePagerAdapter {


        /**
         * Maps pager position to the fragment last built there. Weak references keep destroyed
         * pages collectable. A rebuild overwrites the entry, and entries are never removed.
         */
        public HashMap<Integer, WeakReference<OutcomeByServiceFragment>> fragments = new HashMap<>();

        public PeriodPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // builds the report page for the period shifted by (position - 500) segments
        @Override
        public Fragment getItem(int position) {
            Calendar dateStart = Calendar.getInstance();
            Calendar dateEnd = Calendar.getInstance();
            int field = Calendar.WEEK_OF_YEAR;
            switch (selectedSegment) {
                case R.id.btn_segment_week:
                    // Weeks begin on Monday here, so this moves back to the Monday of today's
                    // week, or stays on today when it is a Monday.
                    dateStart.setFirstDayOfWeek(Calendar.MONDAY);
                    dateStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    field = Calendar.WEEK_OF_YEAR;
                    break;
                case R.id.btn_segment_month:
                    field = Calendar.MONTH;
                    dateStart = AppUtils.previousMonthEnd(dateStart);
                    dateStart.add(Calendar.DATE, 1);
                    break;
                case R.id.btn_segment_year:
                    field = Calendar.YEAR;
                    dateStart = AppUtils.previousYearEnd(dateStart);
                    dateStart.add(Calendar.DATE, 1);
                    break;
            }

            // The offset is counted in periods. For example, position 498 in month mode gives -2,
            // which moves the start back two months. The end is then one month after that start
            // minus one day, which is the last day of that month.
            dateStart.add(field, position - 500);
            // The end copies the start's instant, so both carry the same time of day. The
            // `Calendar.getInstance()` value first put in `dateEnd` is discarded.
            dateEnd.setTimeInMillis(dateStart.getTimeInMillis());
            dateEnd.add(field, 1);
            // In week mode a Monday start gives a Sunday end, which is seven days ahead minus one.
            dateEnd.add(Calendar.DAY_OF_YEAR, -1);

            Fragment fragment = new OutcomeByServiceFragment();
            Bundle arguments = new Bundle();
            arguments.putLong("date_millis_start", dateStart.getTimeInMillis());
            arguments.putLong("date_millis_end", dateEnd.getTimeInMillis());
            fragment.setArguments(arguments);

            // The raw `WeakReference` is stored under this position so that `onPageSelected` can
            // reach the page later.
            fragments.put(position, new WeakReference((OutcomeByServiceFragment) fragment));

            return fragment;
        }

        @Override
        public int getCount() {
            // With 1000 positions and 500 as the current period, about 500 periods can be reached
            // in each direction.
            return 1000;
        }

        // pages are always recreated when the data set changes
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }
}
