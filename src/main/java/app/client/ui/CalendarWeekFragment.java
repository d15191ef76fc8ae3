/*
 * Shows a calendar as a horizontal pager of week pages, with a week picker strip kept in step with
 * it, and writes the chosen week and day back to the shared GlobalData singleton. The pager has
 * 1000 pages. Page CENTER holds weekStart, and every other page is offset from it by whole weeks;
 * calendarAt and the adapter's getItem derive page dates the same way. Scrolling fades and moves
 * the picker, and selecting a page rewrites GlobalData's week start and selected day. Picking a
 * day in the picker moves the pager, or rebuilds the adapter around that day when its page would
 * fall outside the range. onCreate must run before onCreateView, because the adapter and weekStart
 * it creates are bound there. The month title and new-session button live in a custom action bar
 * view that is installed on menu creation and resume and removed on pause.
 */
package app.client.ui;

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
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.db.ActiveQuery;
import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.schedule.MasterListHolder;
import app.master.EmployeeSelectionHelper;
import app.schedule.holidays.ScheduleActionMenu;
import app.util.AppUtils;
import app.util.LocaleHelper;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.view.HorizontalWeekPicker;

public class CalendarWeekFragment extends OnlineAwareFragment {

    // Pager pages are weeks counted from weekStart, which sits at the CENTER page.
    private static final int TOTAL_WEEKS = 1000;
    private static final int CENTER = TOTAL_WEEKS / 2;
    /**
     * Cache of page position to week start, filled lazily by calendarAt and shared by the scroll
     * and selection listeners.
     */
    public HashMap<Integer, Calendar> weekCalendars = new HashMap<>();
    public WeekPagerAdapter pagerAdapter;
    public ViewPager weeksPager;
    /**
     * Base date shown on page CENTER; read by the adapter each time a page is built, and set to
     * null in onDestroy.
     */
    public Calendar weekStart;
    public View newSessionButton;
    public HorizontalWeekPicker weekPicker;
    /**
     * Created lazily by whichever menu callback runs first.
     */
    public EmployeeSelectionHelper menuHelper;
    /**
     * Created in onCreate; receives activity results and long-press day loads.
     */
    public ScheduleActionMenu resultDispatcher;
    public TextView selectedMasterView;
    public View actionBarView;

    /**
     * Returns the week start for page position, which is weekStart shifted by (position - CENTER) weeks. For
     * example, position = 502 gives weekStart plus 14 days. The result is cached, so treat it as
     * read-only.
     */
    public static Calendar calendarAt(CalendarWeekFragment fragment, int position) {
        Calendar calendar = fragment.weekCalendars.get(position);
        if (calendar == null) {
            // Cloned so that adding weeks does not shift weekStart itself.
            calendar = (Calendar) fragment.weekStart.clone();
            calendar.add(Calendar.DAY_OF_YEAR, (position - CENTER) * 7);
            fragment.weekCalendars.put(position, calendar);
        }
        return calendar;
    }

    /**
     * Titles the action bar with the standalone month name ("LLLL", default locale) of
     * GlobalData's selected date, not of the visible page; does nothing before onCreateView has
     * inflated actionBarView.
     */
    public final void updateMonthTitle() {
        if (actionBarView != null) {
            ((TextView) actionBarView.findViewById(R.id.tv_month)).setText(new SimpleDateFormat("LLLL", Locale.getDefault()).format(GlobalData.getInstance().getCalendar().getTime()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.main, menu);
        // Either menu callback may run first, so both create the helper if needed.
        if (this.menuHelper == null) {
            this.menuHelper = new EmployeeSelectionHelper(this, false, true);
        }
        this.menuHelper.addChooseEmployerItem(menu);
        updateTodayIcon(menu);
        // Reinstalls the custom action bar view each time the menu is built.
        updateActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_today) {
            GlobalData.getInstance().initCalendar();
            // The selected date is reset before scrolling so that the week start read by
            // scrollToCurrentWeek reflects today.
            scrollToCurrentWeek();
            return true;
        } else if (item.getItemId() == R.id.action_switch_account) {
            // The account item does not return early, so it also reaches the employee helper and
            // the superclass.
            showAccountPicker();
        }
        if (menuHelper == null) {
            menuHelper = new EmployeeSelectionHelper(this, false, true);
        }
        menuHelper.onChooseEmployerSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        if (newSessionButton != null) {
            newSessionButton.setVisibility(state == ConnectionManager.ConnectionState.ONLINE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getScreenName() {
        return "CalendarWeekFragment";
    }

    public final void scrollToCurrentWeek() {
        Calendar currentWeek = GlobalData.getInstance().getWeekStart();
        // The page is CENTER plus the whole weeks between the base and GlobalData's week start,
        // with division truncating toward zero; 14 days later gives page 502, and 21 days earlier
        // gives 497.
        int pos = CENTER + AppUtils.daysBetween(weekStart, currentWeek) / 7;
        if (pos >= 0 && pos < TOTAL_WEEKS) {
            weeksPager.setCurrentItem(pos, true);
        } else {
            pagerAdapter = new WeekPagerAdapter(getChildFragmentManager());
            // getItem reads weekStart when it is called, so the new base must be set before
            // setAdapter builds the pages.
            weekStart = GlobalData.getInstance().getWeekStart();
            weeksPager.setAdapter(pagerAdapter);
            weeksPager.setCurrentItem(CENTER, false);
        }
        updateMonthTitle();
        // Set directly so the picker also updates when the pager is already on that page and no
        // selection callback fires.
        weekPicker.setWeekStart(currentWeek);
    }

    /**
     * Works only with a framework action bar; the custom view is placed at the right and
     * vertically centred.
     */
    public final void updateActionBar() {
        if (getActivity() != null && getActivity().getActionBar() != null) {
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.title_calendar);
            if (actionBarView != null) {
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                actionBar.setCustomView(actionBarView, layoutParams);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the dispatcher; the superclass is not called.
        resultDispatcher.onEditResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before the adapter exists, because the adapter's pages are computed from it.
        weekStart = GlobalData.getInstance().getWeekStart();
        pagerAdapter = new WeekPagerAdapter(getChildFragmentManager());
        resultDispatcher = new ScheduleActionMenu(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_week, container, false);
        // Inflated without a parent because it is later attached to the action bar, not to this
        // layout.
        actionBarView = inflater.inflate(R.layout.action_bar_calendar_layout, null);
        selectedMasterView = (TextView) view.findViewById(R.id.selected_master);
        if (GlobalData.getInstance().getMaster() != null) {
            // The label shows only for an employer with a resolvable employee. With no master set,
            // it keeps its layout default.
            if (ActiveQuery.isEmployer() && GlobalData.getInstance().resolveCurrentEmployee(true) != null) {
                selectedMasterView.setText(getString(R.string.employee_selected, GlobalData.getInstance().resolveCurrentEmployee(true).getName()));
            } else {
                selectedMasterView.setVisibility(View.GONE);
            }
        }
        weeksPager = (ViewPager) view.findViewById(R.id.weeks_pager);
        weeksPager.setAdapter(pagerAdapter);
        // Starts on the page that holds weekStart.
        weeksPager.setCurrentItem(CENTER, false);
        // Attached after the initial setCurrentItem, so that first positioning raises no selection
        // callback.
        weeksPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int leftPosition, float positionOffset, int positionOffsetPixels) {
                // leftPosition is the left page and positionOffset the offset 0..1. Past halfway the picker already shows
                // the next week.
                int position = positionOffset > 0.5 ? leftPosition + 1 : leftPosition;
                Calendar calendar = calendarAt(CalendarWeekFragment.this, position);
                // Alpha dips to zero at the midpoint and returns to one at either end. For
                // example, positionOffset = 0.25 gives 0.5 and positionOffset = 0.5 gives 0.
                float k = 2 * Math.abs(Math.abs(positionOffset) - 0.5f);
                weekPicker.setTextAlpha(k);
                weekPicker.setWeekStart(calendar);
            }

            @Override
            public void onPageSelected(int position) {
                Calendar calendar = calendarAt(CalendarWeekFragment.this, position);
                GlobalData data = GlobalData.getInstance();
                // Cloned so that GlobalData never shares the instance cached in weekCalendars.
                data.mWeekStart = (Calendar) calendar.clone();
                // keep the selected day of the week when moving to another week
                int dayOfWeek = data.mCalendar.get(Calendar.DAY_OF_WEEK);
                data.mCalendar = (Calendar) calendar.clone();
                // Keeps the weekday within the calendar's week; if a Wednesday was selected, the
                // new date is the Wednesday of the newly shown week.
                data.mCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                weekPicker.setWeekStart(calendar);
                updateMonthTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        weekPicker = (HorizontalWeekPicker) view.findViewById(R.id.week_picker);
        weekPicker.setOnDateChangedListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int day) {
                Calendar cal = LocaleHelper.instance.getLocaleCalendar();
                cal.set(year, month, day);
                int days = AppUtils.daysBetween(weekStart, cal);
                // Negative distances are floored rather than truncated: -1 day gives (-7)/7 = -1,
                // page 499; -8 days gives (-14)/7 = -2, page 498; 6 days gives page 500.
                int pos = CENTER + (days < 0 ? (days - 6) / 7 : days / 7);
                // Stored before the pager moves so that onPageSelected reads the chosen day's
                // weekday and keeps it.
                GlobalData.getInstance().setCalendar(cal);
                if (pos >= 0 && pos < TOTAL_WEEKS) {
                    weeksPager.setCurrentItem(pos, true);
                } else {
                    pagerAdapter = new WeekPagerAdapter(getChildFragmentManager());
                    // After a rebuild, pages count from the chosen day itself rather than from a
                    // week start read from GlobalData.
                    weekStart = cal;
                    weeksPager.setAdapter(pagerAdapter);
                    weeksPager.setCurrentItem(CENTER, false);
                }
                updateMonthTitle();
            }
        });
        weekPicker.setWeekStart(GlobalData.getInstance().getWeekStart());
        weekPicker.setOnDayLongClickListener(new HorizontalWeekPicker.DayLongClickListener() {
            @Override
            public void onDayLongClick(Date date) {
                // Loads data for the long-pressed day for whichever employee is resolved at that
                // moment.
                resultDispatcher.loadDayData(date, GlobalData.getInstance().resolveCurrentEmployee(true));
            }
        });

        // The button lives in the action bar view, so it is visible only once updateActionBar has
        // installed that view.
        newSessionButton = actionBarView.findViewById(R.id.new_session_button);
        newSessionButton.setVisibility(isOffline() ? View.VISIBLE : View.GONE);
        newSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SessionActivity.class);
                intent.putExtra("new", true);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are rebuilt in the next onCreate.
        weekStart = null;
        pagerAdapter = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister in onDetach; while registered, MasterListHolder events reach
        // onEventMainThread on the main thread.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Refreshes only the label text; its visibility is left as onCreateView or onResume set it.
     */
    public void onEventMainThread(MasterListHolder event) {
        if (selectedMasterView != null && GlobalData.getInstance().resolveCurrentEmployee(true) != null) {
            selectedMasterView.setText(getString(R.string.employee_selected, GlobalData.getInstance().resolveCurrentEmployee(true).getName()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            // Removes the month title and button so they do not stay on the action bar after this
            // screen pauses.
            actionBar.setCustomView(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            updateActionBar();
        }
        // Always realigns the pager with GlobalData's week, so a week chosen elsewhere is shown on
        // return.
        scrollToCurrentWeek();
        // Unlike onCreateView, this also hides the label when no master is set.
        if (GlobalData.getInstance().getMaster() != null && ActiveQuery.isEmployer() && GlobalData.getInstance().resolveCurrentEmployee(true) != null) {
            selectedMasterView.setText(getString(R.string.employee_selected, GlobalData.getInstance().resolveCurrentEmployee(true).getName()));
            selectedMasterView.setVisibility(View.VISIBLE);
        } else {
            selectedMasterView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds each page from weekStart plus whole weeks. It uses a fresh clone rather than the
     * calendarAt cache, and it assumes every page object is a CalendarWeekPageFragment.
     */
    public class WeekPagerAdapter extends FragmentStatePagerAdapter {

        public WeekPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Calendar cal = (Calendar) weekStart.clone();
            cal.add(Calendar.DAY_OF_YEAR, (position - CENTER) * 7);
            return CalendarWeekPageFragment.newInstance(cal);
        }

        @Override
        public int getCount() {
            return TOTAL_WEEKS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((CalendarWeekPageFragment) object).getView() == view;
        }
    }
}
