/*
 * Shows a day-by-day calendar as a ViewPager of 1000 pages, with page 500 on baseDate. The pager
 * is kept in step with a HorizontalDatePicker and with the shared date in GlobalData. Picking a
 * date, tapping the today action or resuming moves the pager to the matching page, or rebuilds the
 * adapter around the date when it falls outside the page range. Swiping updates the picker and
 * GlobalData through getDayCalendar, which caches one Calendar per page. The fragment also
 * installs a custom action-bar view with a new-session button, and listens on EventBus between
 * onAttach and onDetach to refresh the selected-employee label.
 */
package app.client.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.HashMap;

import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.master.EmployeeSelectionHelper;
import app.util.AppUtils;
import app.util.LocaleHelper;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.view.HorizontalDatePicker;

import app.schedule.MasterListHolder;

import de.greenrobot.event.EventBus;

/**
 * Calendar fragment
 */
public class CalendarTodayFragment extends OnlineAwareFragment {

    /**
     * Created in onCreate and replaced each time the pager is rebuilt around a new baseDate;
     * onCreateView sets it on the pager, so it relies on onCreate having run first.
     */
    public CalendarTodayFragment.DayPagerAdapter dayAdapter;
    /**
     * The day shown on page 500; it changes only when a requested date falls outside pages 0..999.
     */
    public Calendar baseDate;
    public ViewPager daysPager;
    public HorizontalDatePicker datePicker;
    public View actionBarView;
    /**
     * Maps page index to its Calendar. Entries are only valid for the current baseDate, so every
     * code path that changes baseDate also clears this map.
     */
    public HashMap<Integer, Calendar> dayCache = new HashMap();
    public TextView selectedMasterView;
    public EmployeeSelectionHelper menuHelper;
    public View newSessionButton;

    // Page 500 of the pager corresponds to baseDate; other pages are offsets in days.
    public static Calendar getDayCalendar(CalendarTodayFragment fragment, int index) {
        // The cached instance is returned as is, so a caller that changed it would also change the
        // date stored for that page.
        Calendar c = (Calendar)fragment.dayCache.get(Integer.valueOf(index));
        if(c == null) {
            c = (Calendar)fragment.baseDate.clone();
            // add on DAY_OF_YEAR carries into month and year, so with baseDate on day D, index 503
            // gives D+3 and index 497 gives D-3, even across a month or year end.
            c.add(Calendar.DAY_OF_YEAR, index - 500);
            fragment.dayCache.put(Integer.valueOf(index), c);
        }

        return c;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with EventBus.getDefault().unregister(this) in onDetach, so the two calls span one attach period.
        EventBus.getDefault().register(this);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        this.updateTodayIcon(menu);
        // Created lazily here or in onOptionsItemSelected, whichever runs first.
        if(this.menuHelper == null) {
            this.menuHelper = new EmployeeSelectionHelper(this, false, true);
        }

        this.menuHelper.addChooseEmployerItem(menu);
        this.updateActionBar();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_calendar_today, container, false);
        this.actionBarView = inflater.inflate(R.layout.action_bar_calendar_layout, null);
        this.selectedMasterView = (TextView)root.findViewById(R.id.selected_master);
        this.datePicker = (HorizontalDatePicker)root.findViewById(R.id.date_picker);
        this.datePicker.setOnDateChangedListener(new CalendarView.OnDateChangeListener() {
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int day) {
                Calendar c = LocaleHelper.instance.getLocaleCalendar();
                c.set(year, month, day);
                // The day difference plus 500 is the page index. A date 10 days after baseDate
                // gives page 510; one 600 days after gives 1100, which is out of range and takes
                // the rebuild branch.
                int daysBetween = AppUtils.daysBetween(CalendarTodayFragment.this.baseDate, c) + 500;
                // The shared date is set even when the pager is rebuilt, because
                // setCurrentItem(500) on a fresh adapter may not report a page change.
                GlobalData.getInstance().setCalendar(c);
                if(daysBetween >= 0 && daysBetween < 1000) {
                    CalendarTodayFragment.this.daysPager.setCurrentItem(daysBetween, true);
                } else {
                    // Order matters: getItem reads baseDate when pages are built, so baseDate must
                    // be set before setAdapter, and the cache is cleared so getDayCalendar
                    // recomputes pages against the new base.
                    CalendarTodayFragment.this.dayAdapter = CalendarTodayFragment.this.new DayPagerAdapter(CalendarTodayFragment.this.getChildFragmentManager());
                    CalendarTodayFragment.this.baseDate = c;
                    CalendarTodayFragment.this.dayCache.clear();
                    CalendarTodayFragment.this.daysPager.setAdapter(CalendarTodayFragment.this.dayAdapter);
                    CalendarTodayFragment.this.daysPager.setCurrentItem(500, false);
                }

            }
        });
        this.daysPager = (ViewPager)root.findViewById(R.id.days_pager);
        this.daysPager.setAdapter(this.dayAdapter);
        this.daysPager.setCurrentItem(500, false);
        this.daysPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left and positionOffset the fraction scrolled toward
                // the next one; past halfway, the next page's date is shown.
                if(positionOffset > 0.5F) {
                    ++position;
                }

                Calendar c = CalendarTodayFragment.getDayCalendar(CalendarTodayFragment.this, position);
                // Offset 0 gives alpha 1, 0.25 gives 0.5, 0.5 gives 0 and 0.75 gives 0.5 again.
                // The picker text fades out toward the midpoint, where the date switches, and
                // fades back in.
                float alpha = Math.abs(Math.abs(positionOffset) - 0.5F) * 2.0F;
                CalendarTodayFragment.this.datePicker.setTextAlpha(alpha);
                CalendarTodayFragment.this.datePicker.setDate(c.getTime());
            }

            public void onPageSelected(int position) {
                Calendar c = CalendarTodayFragment.getDayCalendar(CalendarTodayFragment.this, position);
                GlobalData.getInstance().setCalendar(c);
                CalendarTodayFragment.this.datePicker.setDate(c.getTime());
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // The button lives in the action-bar view, not in the fragment layout.
        this.newSessionButton = this.actionBarView.findViewById(R.id.new_session_button);
        // 0 and 8 are View.VISIBLE and View.GONE.
        this.newSessionButton.setVisibility(this.isOffline()?0:8);
        this.newSessionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sessionEdit = new Intent(CalendarTodayFragment.this.getActivity(), SessionActivity.class);
                sessionEdit.putExtra("new", true);
                CalendarTodayFragment.this.startActivity(sessionEdit);
            }
        });
        // The label stays visible only when isMaster() and isEmployer() are both true and a
        // current employee resolves; in every other case it is hidden.
        if(!SalonApp.instance.isMaster() || !app.db.ActiveQuery.isEmployer() || GlobalData.getInstance().resolveCurrentEmployee(true) == null) {
            this.selectedMasterView.setVisibility(View.GONE);
        } else {
            this.selectedMasterView.setText(this.getString(R.string.employee_selected, new Object[]{GlobalData.getInstance().resolveCurrentEmployee(true).getName()}));
        }

        return root;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_today) {
            Calendar targetDate = GlobalData.getInstance().getCalendar();
            Calendar nowDate = Calendar.getInstance();
            int toDay = nowDate.get(Calendar.DAY_OF_MONTH);
            int toMonth = nowDate.get(Calendar.MONTH);
            int toYear = nowDate.get(Calendar.YEAR);
            // Only the day, month and year are compared, so tapping today while already on today's
            // page leaves the pager alone.
            if(targetDate.get(Calendar.DAY_OF_MONTH) != toDay || targetDate.get(Calendar.MONTH) != toMonth || targetDate.get(Calendar.YEAR) != toYear) {
                this.showDay(nowDate);
            }

            return true;
        } else if(item.getItemId() == R.id.action_switch_account) {
            this.showAccountPicker();
        }

        // Reached for every item except action_today, including action_switch_account after its
        // picker is shown.
        if(this.menuHelper == null) {
            this.menuHelper = new EmployeeSelectionHelper(this, false, true);
        }

        this.menuHelper.onChooseEmployerSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        // The switch has only a default branch, so every state runs the same code. The null check
        // covers calls made before onCreateView has created the button.
        switch(state.ordinal()) {
            default:
                if(this.newSessionButton != null) {
                    this.newSessionButton.setVisibility(state == ConnectionManager.ConnectionState.ONLINE?0:8);
                }

                return;
        }
    }

    @Override
    public String getScreenName() {
        return "CalendarTodayFragment";
    }

    public final void updateActionBar() {
        // Does nothing when there is no activity or action bar yet, or when actionBarView is null,
        // which is the case before onCreateView and after onDestroyView.
        if(this.getActivity() != null && this.getActivity().getActionBar() != null && this.actionBarView != null) {
            android.app.ActionBar actionBar = this.getActivity().getActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.title_calendar);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            actionBar.setCustomView(this.actionBarView, params);
            actionBar.setDisplayShowCustomEnabled(true);
            TextView tv = (TextView)this.actionBarView.findViewById(R.id.tv_month);
            tv.setVisibility(View.GONE);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager starts centred on the current moment.
        this.baseDate = Calendar.getInstance();
        this.dayAdapter = this.new DayPagerAdapter(this.getChildFragmentManager());
    }

    public void onDestroy() {
        super.onDestroy();
        this.baseDate = null;
        this.dayAdapter = null;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.actionBarView = null;
        this.daysPager = null;
        this.datePicker = null;
    }

    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * EventBus delivers each posted MasterListHolder here on the main thread. Only the label text
     * changes; its visibility stays as onCreateView set it.
     */
    public void onEventMainThread(MasterListHolder masterListHolder) {
        if(GlobalData.getInstance().resolveCurrentEmployee(true) != null) {
            this.selectedMasterView.setText(this.getString(R.string.employee_selected, new Object[]{GlobalData.getInstance().resolveCurrentEmployee(true).getName()}));
        }
    }

    public void onResume() {
        super.onResume();
        this.updateActionBar();
        // Re-centres on the shared GlobalData date each time the screen resumes. This needs the
        // views from onCreateView.
        Calendar nowDate = GlobalData.getInstance().getCalendar();
        this.showDay(nowDate);

        this.datePicker.setDate(nowDate.getTime());
    }

    // Same 0..999 page range rule as in the date picker listener: pages are offsets from baseDate;
    // outside them the pager is rebuilt around the date.
    private void showDay(Calendar date) {
        // With baseDate on day D, a date D-3 gives page 497 and stays in range. A date D+600 gives
        // 1100, so the adapter is rebuilt with that date as page 500.
        int daysBetween = AppUtils.daysBetween(this.baseDate, date) + 500;
        if(daysBetween >= 0 && daysBetween < 1000) {
            // Unlike the picker listener, this jump is not animated.
            this.daysPager.setCurrentItem(daysBetween, false);
        } else {
            this.dayAdapter = this.new DayPagerAdapter(this.getChildFragmentManager());
            this.baseDate = date;
            this.dayCache.clear();
            this.daysPager.setAdapter(this.dayAdapter);
            this.daysPager.setCurrentItem(500, false);
        }
    }

    /**
     * Builds each day page on demand; the day goes to CalendarTodayPageFragment as epoch millis under
     * "date_millis".
     */
    public class DayPagerAdapter extends FragmentStatePagerAdapter {
        public DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Pages 0..999 cover 500 days before baseDate and 499 days after it.
            return 1000;
        }

        @Override
        public Fragment getItem(int position) {
            // Computed from a fresh clone, not from dayCache, so each page fragment gets its own
            // date built from the baseDate current at creation time.
            Calendar date = (Calendar)CalendarTodayFragment.this.baseDate.clone();
            date.add(Calendar.DAY_OF_YEAR, position - 500);
            Fragment fragment = new CalendarTodayPageFragment();
            Bundle args = new Bundle();
            args.putLong("date_millis", date.getTimeInMillis());
            fragment.setArguments(args);
            return fragment;
        }
    }
}
