/*
 * Shows a profit report for one week, month or year at a time, with no pager. `onClick` updates
 * the shared `selectedSegment` and `dayOffset` state. `showPeriodReport` then turns that state
 * into start and end millis and swaps a new `ProfitReportPageFragment` into the report container.
 * The screen opens on the current month by passing `monthButton` through `onClick`.
 */
package ru.dalvetix.screens.reports;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.Calendar;

import app.salon.ui.BaseActivity;
import app.profit.report.ProfitReportLoader;
import app.client.ui.ProfitReportPageFragment;
import app.util.AppUtils;

public class ProfitReportActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout segmentControl;
    public View prevDayButton;
    public View nextDayButton;
    public View weekButton;
    public View monthButton;
    public View yearButton;

    /**
     * Holds the view id of the chosen segment button, which `showPeriodReport` switches on.
     */
    public int selectedSegment;
    public ProfitReportLoader presenter;

    public ProfitReportActivity() {
    }

    /**
     * Counts whole periods away from the current one, in weeks, months or years depending on the
     * segment, not days. For example, -1 means the previous period. Changing the segment resets it
     * to 0.
     */
    public int dayOffset = 0;

    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), ProfitReportActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ProfitReportLoader();

        setContentView(R.layout.fragment_report_profit);
        logScreenStart();
        setActionBarTitle(getString(R.string.report_profit));

        final ActionBar actionBar = getActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayShowCustomEnabled(true);

        prevDayButton = findViewById(R.id.btn_prev_day);
        nextDayButton = findViewById(R.id.btn_next_day);
        segmentControl = findViewById(R.id.segment_control_container);
        weekButton = findViewById(R.id.btn_segment_week);
        monthButton = findViewById(R.id.btn_segment_month);
        yearButton = findViewById(R.id.btn_segment_year);

        prevDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);

        // This runs the segment branch, so month is highlighted, the offset is 0 and the first
        // report is shown.
        onClick(monthButton);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    public final void showPeriodReport() {
            // Week steps are the default when `selectedSegment` matches none of the three ids. In
            // that case the period starts at the current moment.
            int field = Calendar.WEEK_OF_YEAR;

            Calendar dateStart = Calendar.getInstance();
            Calendar dateEnd = Calendar.getInstance();

            switch (selectedSegment) {
                case R.id.btn_segment_week:
                    dateStart.setFirstDayOfWeek(Calendar.MONDAY);
                    dateStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    field = Calendar.WEEK_OF_YEAR;
                    break;
                case R.id.btn_segment_month:
                    field = Calendar.MONTH;
                    // The day after the value returned by `AppUtils.previousMonthEnd` is used as
                    // the start of the current month.
                    dateStart = AppUtils.previousMonthEnd(dateStart);
                    dateStart.add(Calendar.DATE, 1);
                    break;
                case R.id.btn_segment_year:
                    field = Calendar.YEAR;
                    dateStart = AppUtils.previousYearEnd(dateStart);
                    dateStart.add(Calendar.DATE, 1);
                    break;
            }

            // For example, in year mode with `dayOffset` 2, the start moves two years ahead. The
            // end becomes one year later minus one day, which is the last day of that year.
            dateStart.add(field, dayOffset);
            // The end copies the start's instant, so both share the start's time of day.
            dateEnd.setTimeInMillis(dateStart.getTimeInMillis());
            dateEnd.add(field, 1);
            dateEnd.add(Calendar.DAY_OF_YEAR, -1);


            Fragment fragment = new ProfitReportPageFragment();
            Bundle arguments = new Bundle();
            arguments.putLong("arg_period_start", dateStart.getTimeInMillis());
            arguments.putLong("arg_period_end", dateEnd.getTimeInMillis());
            fragment.setArguments(arguments);

            // put the report page into the container and commit
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Each call replaces the previous page, so the container holds one report at a time.
            transaction.replace(R.id.fragments_container_report, fragment, null);
            transaction.commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev_day:
                // The previous and next buttons keep the current segment and only shift the period
                // by one before redrawing.
                dayOffset--;
                showPeriodReport();
                break;
            case R.id.btn_next_day:
                dayOffset++;
                showPeriodReport();
                break;
            case R.id.btn_segment_week:
            case R.id.btn_segment_month:
            case R.id.btn_segment_year:
                selectedSegment = v.getId();
                for (int i = 0; i < segmentControl.getChildCount(); i++) {
                    segmentControl.getChildAt(i).setSelected(false);
                }
                // The clicked button is highlighted only after every child of the segment control
                // has been cleared.
                findViewById(selectedSegment).setSelected(true);
                dayOffset = 0;
                showPeriodReport();
                break;
        }
    }
}
