/*
 * Shows the visitors report as a ViewPager of 1000 pages. Page 500 is the current week, month,
 * year or custom interval, and each other page is that many periods before or after it. getItem
 * builds each page's fragment with the start and end millis, the selected types and the group ids
 * as arguments. Choosing a segment, a custom interval or new filters goes through selectSegment.
 * selectSegment jumps back to page 500, rebuilds every page and loads the report there. The custom
 * interval and the filters come from IntervalSelectionActivity and GroupFilterActivity, told apart
 * by their request codes.
 */
package ru.dalvetix.screens.reports.visitors;

import androidx.fragment.app.FragmentStatePagerAdapter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;
import com.leeloostore.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.salon.ui.BaseActivity;
import app.master.EmployeeSelectionHelper;
import app.reports.visitors.VisitorsReportFragment;
import app.util.AppUtils;

import app.db.ActiveQuery;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.customergroups.CustomerGroup;

public class VisitorsReportActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Each request code tells onActivityResult which screen the result came from.
   */
  private static final int REQUEST_CODE_CUSTOM = 1453;
  private static final int REQUEST_CODE_FILTERS = 1674;
  public ArrayList<String> selectedTypes = new ArrayList<>();
  public ArrayList<CustomerGroup> selectedGroups = new ArrayList<>();
  public View prevDayButton;
  public View nextDayButton;
  public LinearLayout segmentContainer;
  public View weekButton;
  public View monthButton;
  public View yearButton;
  public View customButton;
  public TextView filterView;
  public ReportPagerAdapter pagerAdapter;
  public ViewPager pager;
  /**
   * Holds the view id of the chosen segment button. getItem switches on it, and selectSegment
   * marks that view as selected.
   */
  public int segment;
  /**
   * Set only from a RESULT_OK interval result, at the same moment that segment becomes the custom
   * button.
   */
  public Date customStart;
  public Date customEnd;

  public static void start(Activity activity) {
    ActiveQuery.startActivity(activity, VisitorsReportActivity.class);
  }

  /**
   * Clears the selected state of every segment button before marking the chosen one. It then
   * resets the pager and reloads the report.
   */
  public final void selectSegment(int segment) {
    this.segment = segment;
    for (int i = 0; i < segmentContainer.getChildCount(); i++) {
      segmentContainer.getChildAt(i).setSelected(false);
    }
    findViewById(segment).setSelected(true);
    pager.setCurrentItem(500, false);
    // Because getItemPosition returns POSITION_NONE, this recreates every page, so getItem reads
    // the new segment and filters.
    pagerAdapter.notifyDataSetChanged();
    // The report load is posted so that it runs after the pager has built page 500. getItem
    // registers the fragment in fragmentRefs only once the page exists.
    pager.post(new Runnable() {
      @Override
      public void run() {
        if (!isFinishing()) {
          VisitorsReportFragment fragment = pagerAdapter.getFragment(500);
          if (fragment != null) {
            fragment.loadReport();
          }
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE_CUSTOM) {
      if (resultCode == RESULT_OK) {
        customStart = new Date(data.getLongExtra(IntervalSelectionActivity.EXTRA_START, 0));
        customEnd = new Date(data.getLongExtra(IntervalSelectionActivity.EXTRA_END, 0));
        segment = R.id.btn_segment_custom;
      }
      // Runs on a cancel as well. Segment then keeps its previous value, and that period is shown
      // and loaded again.
      selectSegment(segment);
    }
    if (requestCode == REQUEST_CODE_FILTERS) {
      if (resultCode == RESULT_OK) {
        selectedTypes = data.getStringArrayListExtra(GroupFilterActivity.EXTRA_TYPES);
        ArrayList<Integer> groupIds = data.getIntegerArrayListExtra(GroupFilterActivity.EXTRA_GROUPS);
        // Every stored CustomerGroup row is matched against the returned ids. Ids without a row
        // are dropped.
        selectedGroups = AppUtils.filter(
          new Select().from(CustomerGroup.class).execute(),
          group -> AppUtils.findFirst(groupIds, integer -> integer == group.id) != null
        );
        StringBuilder result = new StringBuilder();

        if (!selectedTypes.isEmpty()) {
          // Each type value maps to the array entry at its position in GroupFilterActivity's
          // filterValues. For example, "blocked" maps to types[1]. Entries are joined with ", ".
          String types[] = getResources().getStringArray(R.array.report_from_marketplace);
          for (String groupType : selectedTypes) {
            String toAppend = "";
            switch (groupType) {
              case "from_marketplace":
                toAppend = types[0];
                break;
              case "blocked":
                toAppend = types[1];
                break;
              case "passive":
                toAppend = types[2];
                break;
            }
            if (result.length() != 0) {
              result.append(", ");
            }
            result.append(toAppend);
          }
          // A line break goes between the types line and the groups line only when both are
          // present.
          if (!selectedGroups.isEmpty()) {
            result.append("\n");
          }
        }
        if (!selectedGroups.isEmpty()) {
          result.append(getString(R.string.groups)).append(": ").append(AppUtils.join(
            AppUtils.map(
              selectedGroups,
              group -> group.name)));
        }
        // With no types and no groups, the label falls back to the plain filters title.
        if (result.length() == 0) {
          filterView.setText(R.string.filters);
        } else {
          filterView.setText(result.toString());
        }

        // The pages are rebuilt so that getItem reads the new selectedTypes and selectedGroups,
        // and the current page loads its report again.
        selectSegment(segment);
        ((TextView) findView(R.id.selected_master)).setText(getString(R.string.employee_selected,
          AppUtils.join(
            AppUtils.map(
              EmployeeSelectionHelper.loadSelectedMasters(this), Master::getName), ", ")));
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logScreenStart();
    setContentView(R.layout.fragment_report_visitors);
    setActionBarTitle(getString(R.string.report_visitors));
    ActionBar actionBar = getActionBar();
    // With no framework ActionBar the method returns here, leaving the views, listeners and pager
    // unset.
    if (actionBar == null) {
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
    filterView = findViewById(R.id.filter);
    prevDayButton.setOnClickListener(VisitorsReportActivity.this);
    nextDayButton.setOnClickListener(VisitorsReportActivity.this);
    weekButton.setOnClickListener(VisitorsReportActivity.this);
    monthButton.setOnClickListener(VisitorsReportActivity.this);
    yearButton.setOnClickListener(VisitorsReportActivity.this);
    customButton.setOnClickListener(VisitorsReportActivity.this);
    filterView.setOnClickListener(VisitorsReportActivity.this);
    TextView tvSelectedMaster = findViewById(R.id.selected_master);
    // The employee label is filled only for an employer with a current employee, and hidden
    // otherwise. When there is no master, neither branch runs.
    if (GlobalData.getInstance().getMaster() != null) {

      if (ActiveQuery.isEmployer() && GlobalData.getInstance().getCurrentEmployee() != null) {
        ((TextView) findView(R.id.selected_master)).setText(getString(R.string.employee_selected,
          AppUtils.join(
            AppUtils.map(
              EmployeeSelectionHelper.loadSelectedMasters(this), Master::getName), ", ")));
      } else {
        tvSelectedMaster.setVisibility(View.GONE);
      }
    }

    pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);
    // Each page loads its report when it becomes selected. If the fragment is not registered yet,
    // selectSegment's posted task loads it instead.
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        VisitorsReportFragment fragment = pagerAdapter.getFragment(position);
        if (fragment != null) {
          fragment.loadReport();
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    // The screen opens on the current week at page 500.
    selectSegment(R.id.btn_segment_week);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.filter:
        // The group objects are passed here, but only their ids go into the intent.
        GroupFilterActivity.start(this, selectedTypes, selectedGroups, REQUEST_CODE_FILTERS);
        break;
      case R.id.btn_segment_custom:
        // The first time, customStart is null, so the interval screen opens with no dates preset.
        IntervalSelectionActivity.startFromActivity(
          this,
          getString(R.string.action_interval_switch_interval),
          customStart,
          customEnd,
          REQUEST_CODE_CUSTOM
        );
        break;
      case R.id.btn_segment_week:
      case R.id.btn_segment_month:
      case R.id.btn_segment_year:
        selectSegment(v.getId());
        break;
      case R.id.btn_next_day:
        // Moving one page shifts the report by one period of the current segment, or by one custom
        // interval length.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        break;
      case R.id.btn_prev_day:
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        break;
    }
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

  public class ReportPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fragments are held weakly and keyed by page position. A destroyed page can be collected, and
     * getFragment then returns null.
     */
    public HashMap<Integer, WeakReference<VisitorsReportFragment>> fragmentRefs = new HashMap<>();

    public ReportPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // Positions 0 to 999 give offsets from -500 to 499 periods around the current one.
      return 1000;
    }

    @Override
    public int getItemPosition(Object object) {
      // Every page counts as changed, so notifyDataSetChanged always rebuilds them through
      // getItem.
      return POSITION_NONE;
    }

    public VisitorsReportFragment getFragment(int position) {
      // Returns null both when no fragment was ever built at that position and when its fragment
      // was collected.
      return fragmentRefs.get(position) == null ? null : fragmentRefs.get(position).get();
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment;

      Calendar startDate = Calendar.getInstance();
      Calendar endDate = Calendar.getInstance();

      // Page 500 is the current period; other pages are offsets from it
      int diffId = Calendar.WEEK_OF_YEAR;
      switch (segment) {
        case R.id.btn_segment_week:
          diffId = Calendar.WEEK_OF_YEAR;
          // The week runs from Monday. The start keeps the current time of day, because it comes
          // from Calendar.getInstance.
          startDate.setFirstDayOfWeek(Calendar.MONDAY);
          startDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
          break;
        case R.id.btn_segment_month:
          diffId = Calendar.MONTH;
          // The period starts on the day after the date that previousMonthEnd returns. The year
          // case works the same way with previousYearEnd.
          startDate = AppUtils.previousMonthEnd(startDate);
          startDate.add(Calendar.DATE, 1);
          break;
        case R.id.btn_segment_year:
          diffId = Calendar.YEAR;
          startDate = AppUtils.previousYearEnd(startDate);
          startDate.add(Calendar.DATE, 1);
          break;
        case R.id.btn_segment_custom:
          startDate.setTime(customStart);
          endDate.setTime(customEnd);
          // Custom pages shift by the interval's inclusive length in days, so page 501 starts the
          // day after customEnd. customStart is set only together with the custom segment.
          int diff = AppUtils.daysBetween(startDate, endDate) + 1;

          startDate.add(Calendar.DAY_OF_YEAR, (position - 500) * diff);
          endDate.add(Calendar.DAY_OF_YEAR, (position - 500) * diff);
          break;
      }
      if (segment != R.id.btn_segment_custom) {
        // End is one period after start, minus one day. For a week at position 501, start moves to
        // next Monday and end falls on the Sunday after it.
        startDate.add(diffId, position - 500);
        endDate.setTimeInMillis(startDate.getTimeInMillis());
        endDate.add(diffId, 1);
        endDate.add(Calendar.DAY_OF_YEAR, -1);
      }

      ArrayList<String> types = selectedTypes;
      // Both filters are read at build time, so pages built before a filter change keep the old
      // filters until selectSegment rebuilds them.
      ArrayList<Integer> groupIds = AppUtils.map(selectedGroups, group -> group.id);
      boolean customInterval = segment == R.id.btn_segment_custom;
      fragment = new VisitorsReportFragment();
      Bundle bundle = new Bundle();
      bundle.putLong("date_millis_start", startDate.getTimeInMillis());
      bundle.putLong("date_millis_end", endDate.getTimeInMillis());
      bundle.putStringArrayList("type", types);
      bundle.putIntegerArrayList("groups", groupIds);
      // The custom_interval flag is added only for the custom segment. For the other segments the
      // key is absent.
      if (customInterval) {
        bundle.putBoolean("custom_interval", true);
      }
      fragment.setArguments(bundle);

      // Registering the fragment here lets getFragment find it for onPageSelected and for
      // selectSegment's posted load.
      fragmentRefs.put(position, new WeakReference<VisitorsReportFragment>((VisitorsReportFragment) fragment));
      return fragment;
    }
  }
}
