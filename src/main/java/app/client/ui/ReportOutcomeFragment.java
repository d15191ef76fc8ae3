/*
 * Pages through outcome reports by week, month or year in a ViewPager. Each page is an
 * OutcomeReportFragment whose arguments hold the start and end millis of one period, computed from
 * the selected segment and the page's offset from page 500, the current period. selectSegment puts
 * the pager back on page 500 and forces every page to rebuild. onPageSelected redraws the ring
 * chart of the page coming into view from consumes it has already loaded.
 */
package app.client.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.connection.OnlineAwareFragment;
import app.util.AppUtils;

import ru.dalvetix.model.consumption.Consume;

public class ReportOutcomeFragment
    extends OnlineAwareFragment
    implements View.OnClickListener {

  @Override
  public String getScreenName() {
    return "ReportOutcomeFragment";
  }

  /**
   * Keeps weak references to created pages by position, so onPageSelected can reach them without
   * keeping them alive; a rebuilt position overwrites its entry.
   */
  public class ReportPagerAdapter extends FragmentStatePagerAdapter {
    public HashMap<Integer, WeakReference<OutcomeReportFragment>> pageFragments = new HashMap<>();
    public ReportPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // 1000 pages centred on page 500 give 500 periods back and 499 forward.
      return 1000;
    }

    @Override
    public Fragment getItem(int position) {
      int scale = Calendar.WEEK_OF_YEAR;
      Calendar periodStart = Calendar.getInstance();

      Calendar periodEnd = Calendar.getInstance();

      // The month and year starts are one day after what AppUtils.previousMonthEnd or
      // previousYearEnd returns for now, and the week start is the Monday of the current week,
      // with Monday as first day; in the week case the time of day stays the current one.
      if (selectedSegment == R.id.btn_segment_month) {
        scale = Calendar.MONTH;
        periodStart = AppUtils.previousMonthEnd(periodStart);
        periodStart.add(Calendar.DAY_OF_MONTH,1);
      } else if (selectedSegment == R.id.btn_segment_week) {
        scale = Calendar.WEEK_OF_YEAR;
        periodStart.setFirstDayOfWeek(Calendar.MONDAY);
        periodStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
      } else if (selectedSegment == R.id.btn_segment_year) {
        scale = Calendar.YEAR;
        periodStart = AppUtils.previousYearEnd(periodStart);
        periodStart.add(Calendar.DAY_OF_MONTH,1);
      }

      // page 500 is the current period
      periodStart.add( scale, position - 500);

      // The end is one scale unit after the start, minus one day. A week starting on a Monday
      // therefore ends on the following Sunday, and page 498 in week mode starts two Mondays
      // before the current one.
      periodEnd.setTimeInMillis(periodStart.getTimeInMillis());
      periodEnd.add(scale, 1);
      periodEnd.add(Calendar.DAY_OF_YEAR, -1);

      OutcomeReportFragment eventPageFragment = new OutcomeReportFragment();
      Bundle bundle = new Bundle();
      // Both bounds are passed as epoch millis and share the start's time of day.
      bundle.putLong("date_millis_start", periodStart.getTimeInMillis());
      bundle.putLong("date_millis_end", periodEnd.getTimeInMillis());
      eventPageFragment.setArguments(bundle);
      pageFragments.put(position, new WeakReference<>(eventPageFragment));

      return eventPageFragment;
    }

    @Override
    public int getItemPosition(Object object){
      // -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged drops every existing page and
      // getItem rebuilds each page with the current segment.
      return -2;
    }
  }

  public View prevDayButton;
  public View nextDayButton;
  public LinearLayout segmentContainer;
  public View weekButton;
  public View monthButton;
  public View yearButton;
  public ViewPager pager;

  public ReportPagerAdapter pagerAdapter;

  /**
   * Holds the view id of the chosen segment button, which getItem compares with the three segment
   * ids.
   */
  public int selectedSegment;

  /**
   * Needs the view and pagerAdapter to exist. It clears every child's selection, jumps to page 500
   * without animation, and then notifies the adapter so the pages are rebuilt for the new scale.
   */
  public final void selectSegment( int segment) {
    selectedSegment = segment;
    for (int i = 0; i < segmentContainer.getChildCount(); i++) {
      segmentContainer.getChildAt(i).setSelected(false);
    }

    View selectedView = getView().findViewById(segment);
    selectedView.setSelected(true);

    pager.setCurrentItem(500, false);
    pagerAdapter.notifyDataSetChanged();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The custom action bar view is enabled while the fragment is attached and switched off again
    // in onDetach.
    ActionBar actionBar = getActivity().getActionBar();
    if (actionBar == null) return;
    actionBar.setDisplayShowCustomEnabled(true);
  }

  @Override public void onClick( View v) {

    switch (v.getId()) {
      // The arrows move one page, meaning one period, with animation; the segment buttons pass
      // their own id to selectSegment.
      case R.id.btn_prev_day: {
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        return;
      }
      case R.id.btn_next_day: {
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        return;
      }
      case R.id.btn_segment_week:
      case R.id.btn_segment_month:
      case R.id.btn_segment_year:
        selectSegment(v.getId());
        return;
    }
  }

  @Override
  public void onDetach() {
    ActionBar actionBar = getActivity().getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowCustomEnabled(false);
    }
    super.onDetach();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_report_outcome, container, false);
    prevDayButton = view.findViewById(R.id.btn_prev_day);
    nextDayButton = view.findViewById(R.id.btn_next_day);
    segmentContainer = (LinearLayout) view.findViewById(R.id.segment_control_container);
    weekButton = view.findViewById(R.id.btn_segment_week);
    monthButton = view.findViewById(R.id.btn_segment_month);
    yearButton = view.findViewById(R.id.btn_segment_year);
    pager = (ViewPager) view.findViewById(R.id.pager);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    prevDayButton.setOnClickListener(this);
    nextDayButton.setOnClickListener(this);
    weekButton.setOnClickListener(this);
    monthButton.setOnClickListener(this);
    yearButton.setOnClickListener(this);
    // Pages are created as child fragments of this fragment.
    pagerAdapter = new ReportPagerAdapter(getChildFragmentManager());
    pager.setAdapter(pagerAdapter);

    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      // Only pages still referenced whose consumes have loaded are redrawn; others are left as
      // they are.
      @Override public void onPageSelected(int position) {
        OutcomeReportFragment fragment =
                pagerAdapter.pageFragments.get(position) == null
                        ? null : pagerAdapter.pageFragments.get(position).get();
        if (fragment != null) {
          List<Consume> consumes = fragment.consumes;
          if (consumes != null) {
            fragment.ringChart.setData(fragment.buildCategoryTotals(consumes));
          }
        }
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });

    // The week segment is chosen on first display, which also puts the pager on the current week.
    selectSegment(R.id.btn_segment_week);
  }
}
