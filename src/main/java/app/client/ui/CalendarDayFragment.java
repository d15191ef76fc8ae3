/*
 * Shows one schedule day per page in a 1000-page pager where page 500 is the day in selectedDay,
 * and keeps the horizontal date picker, the app-wide GlobalData calendar and the pager in step.
 * Picking a date, swiping a page and resuming the screen each read or write GlobalData and move
 * the pager. When a target day falls outside pages 0 to 999, the adapter is rebuilt around that
 * day and the pager returns to page 500. Between attach and detach the fragment is registered on
 * the EventBus, and it passes menu and activity results to helper objects.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.Date;

import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.master.EmployeeSelectionHelper;
import app.schedule.ThreeDayWindow;
import app.schedule.holidays.ScheduleActionMenu;
import app.ui.placeholder.Placeholder;
import app.util.AppUtils;
import app.util.LocaleHelper;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.view.HorizontalDatePicker;

public class CalendarDayFragment extends OnlineAwareFragment {
    public ViewPager dayPager;
    public DayPagerAdapter pagerAdapter;
    /**
     * Anchor day of the pager: page p shows this day shifted by p - 500 days. It is re-read from
     * GlobalData in onCreate and replaced whenever a target day falls outside pages 0 to 999.
     */
    public Calendar selectedDay = GlobalData.getInstance().getCalendar();
    public HorizontalDatePicker datePicker;
    /**
     * Created in onCreate; DayDateClickListener loads day data through it and onActivityResult
     * forwards every result to it, so both rely on onCreate having run.
     */
    public ScheduleActionMenu activityResultHandler;
    /**
     * Created on demand by whichever of the two options-menu callbacks runs first.
     */
    public EmployeeSelectionHelper optionsMenuHelper;

    //UI
    public View actionBarView, newSessionButton;


    // pages are days relative to selectedDay, which sits at page 500
    public static Calendar getDayCalendar(CalendarDayFragment fragment, int position) {
        // Works on a clone so the shared anchor is never shifted; position 503 gives the anchor
        // plus three days, and position 0 gives it minus 500 days.
        Calendar calendar = (Calendar) fragment.selectedDay.clone();
        calendar.add(Calendar.DAY_OF_YEAR, position - 500);
        return calendar;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach; while registered, Placeholder events reach
        // onEventMainThread on the main thread.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        updateTodayIcon(menu);

        // Either menu callback may run first, so both create the helper when it is missing.
        if (optionsMenuHelper == null) {
            optionsMenuHelper = new EmployeeSelectionHelper(this, true, true);
        }

        optionsMenuHelper.addChooseEmployerItem(menu);
        // Re-applies the title and the custom action-bar view each time the menu is built.
        updateActionBar();
    }

    public void onEventMainThread(Placeholder placeholder) {
        scrollToDate((Date)null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_today) {
            // Compares the day selected app-wide with today's date from the locale calendar; a
            // change is broadcast only when they differ, so tapping Today while on today sends
            // nothing.
            Calendar selCal = GlobalData.getInstance().getCalendar();
        
            Calendar curCal = LocaleHelper.instance.getLocaleCalendar();
            int day = curCal.get(Calendar.DAY_OF_MONTH),
                    month = curCal.get(Calendar.MONTH),
                    year = curCal.get(Calendar.YEAR);
            if (selCal.get(Calendar.DAY_OF_MONTH) != day ||
                selCal.get(Calendar.MONTH) != month ||
                selCal.get(Calendar.YEAR) != year) {
                // Local broadcast carrying today's parts; month is the zero-based Calendar.MONTH
                // value, so March is sent as 2.
                Intent i = new Intent("evtdchngd");
                i.putExtra("day", day);
                i.putExtra("month", month);
                i.putExtra("year", year);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
            }
            // The Today item counts as handled whether or not a broadcast was sent.
            return true;
        }

        // The switch-account item does not return here, so it also reaches the employee helper and
        // the superclass.
        if (item.getItemId() == R.id.action_switch_account) {showAccountPicker();}

        if (optionsMenuHelper == null) {
            optionsMenuHelper = new EmployeeSelectionHelper(this, true, true);
        }

        optionsMenuHelper.onChooseEmployerSelected(item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {
        // The button exists only after onCreateView, so state changes before that are ignored
        // here; onCreateView sets its first visibility from isOnline().
        if (newSessionButton != null) {
            newSessionButton.setVisibility(state == ConnectionManager.ConnectionState.ONLINE ?
                    View.VISIBLE : View.GONE);
        }
    }

    public final void scrollToDate(Date date) {
        if (date == null) {
            return;
        }
        // Searches forward from page 500 over at most ten pages (500 to 509) for the first day
        // whose moment is at or after date; a date exactly three days after the anchor stops the
        // loop at 503. A date at or before the anchor stops at 500, and a date beyond page 509
        // leaves the pager where it is.
        int position = 500, i;
        for (i = 0; i < 10; i++) {
            Calendar calendar = (Calendar) selectedDay.clone();
            calendar.add(Calendar.DAY_OF_YEAR, position - 500);
            if (calendar.getTimeInMillis() >= date.getTime()) {
                break;
            }
            position++;
        }
        if (i < 10) {
            // Jumps without animation, so the pager does not scroll visibly through the pages in
            // between.
            dayPager.setCurrentItem(position, false);
        }
    }



    public static void postDayEvent() {
        // Wraps the app-wide selected date in a ThreeDayWindow and posts it on the default
        // EventBus for whoever subscribes to that type.
        ThreeDayWindow cm = new ThreeDayWindow(GlobalData.getInstance().getDate());
        de.greenrobot.event.EventBus.getDefault().post(cm);
    }

    @Override
    public String getScreenName() {
        return "CalendarDayFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Refreshes the anchor from GlobalData, replacing the value read at construction, before
        // creating the adapter that reads it.
        selectedDay = GlobalData.getInstance().getCalendar();
        pagerAdapter = new DayPagerAdapter(getChildFragmentManager());
        activityResultHandler = new ScheduleActionMenu(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_day, container, false);
        // Inflated without a parent because updateActionBar later attaches it as the action bar's
        // custom view.
        actionBarView = inflater.inflate(R.layout.action_bar_calendar_layout, null);

        datePicker = (HorizontalDatePicker) view.findViewById(R.id.date_picker);
        datePicker.setOnDateChangedListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month,
                    int day) {
                Calendar calendar = LocaleHelper.instance.getLocaleCalendar();
                calendar.set(year, month, day);
                {
                    // Offsets the picked day from the anchor: an anchor of 1 January and a pick of
                    // 10 January give page 509, while a pick 600 days later gives 1100, which is
                    // out of range.
                    int position = AppUtils.daysBetween(selectedDay, calendar) + 500;
                    // The pick is stored app-wide first, so other screens and onResume see it even
                    // when the pager is rebuilt.
                    GlobalData.getInstance().setCalendar(calendar);
                    if (position >= 0 && position < 1000) {
                        dayPager.setCurrentItem(position, true);
                    } else {
                        // Out of range: the picked day becomes the new anchor. selectedDay must be
                        // set before setAdapter so the fresh adapter builds every page around it,
                        // and the pager then lands on page 500 without animation.
                        pagerAdapter = new DayPagerAdapter(getChildFragmentManager());
                        selectedDay = calendar;
                        dayPager.setAdapter(pagerAdapter);
                        dayPager.setCurrentItem(500, false);
                    }
                }
            }
        });
        datePicker.setOnDateClickListener(new DayDateClickListener(this));
        dayPager = (ViewPager) view.findViewById(R.id.days_pager);
        dayPager.setAdapter(pagerAdapter);
        // Starts on the anchor day, matching the page-500 rule of getDayCalendar.
        dayPager.setCurrentItem(500, false);
        dayPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // Past the halfway point of a swipe, the picker already shows the incoming page's
                // day.
                if (positionOffset > 0.5f) {
                    position = position + 1;
                }

                Calendar calendar = getDayCalendar(CalendarDayFragment.this, position);
                positionOffset = Math.abs(positionOffset);
                // text fades out towards the middle of a page swipe
                float alpha = Math.abs(positionOffset - 0.5f) * 2;
                // Offsets 0 and 1 give alpha 1, 0.5 gives 0, and 0.75 gives 0.5.
                datePicker.setTextAlpha(alpha);
                datePicker.setDate(calendar.getTime());
            }

            @Override
            public void onPageSelected(int i) {
                // A page that settles becomes the app-wide selected day and the picker's date.
                Calendar calendar = getDayCalendar(CalendarDayFragment.this, i);
                GlobalData.getInstance().setCalendar(calendar);
                datePicker.setDate(calendar.getTime());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
            // Hidden while offline; onConnectionStateChanged updates it after this.
            newSessionButton = actionBarView.findViewById(R.id.new_session_button);
            ((View)newSessionButton).setVisibility(!isOnline() ? View.GONE : View.VISIBLE);

            ((View)newSessionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens SessionActivity with the boolean extra new set to true.
                    Intent i = new Intent(getActivity(), SessionActivity.class);
                    i.putExtra("new", true);
                    startActivity(i);
                }
            });

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Adapter and anchor live as long as the fragment instance, while views are released in
        // onDestroyView; a recreated view reuses the adapter made in onCreate.
        selectedDay = null;
        pagerAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops view references so the destroyed view hierarchy is not kept alive by the fragment.
        actionBarView = null;
        dayPager = null;
        datePicker = null;
    }

    @Override
    public void onDetach() {
        // Unregisters before the superclass call, mirroring the registration in onAttach.
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBar();
        // The app-wide day may have changed while the fragment was away; if it now lies outside
        // pages 0 to 999 the pager is re-anchored on it, and in every case the picker is set to
        // it.
        Calendar calendar = GlobalData.getInstance().getCalendar();

        {
            int position = AppUtils.daysBetween(selectedDay, calendar) + 500;
            if (position < 0 || position >= 1000) {
                pagerAdapter = new DayPagerAdapter(getChildFragmentManager());
                selectedDay = calendar;
                dayPager.setAdapter(pagerAdapter);
                dayPager.setCurrentItem(500, false);
            }
        }
        datePicker.setDate(calendar.getTime());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (de.greenrobot.event.EventBus.getDefault().getStickyEvent(Placeholder.class) != null) {
            scrollToDate((Date)null);
        }
    }

    public final void updateActionBar() {
        // Uses only the host activity's platform action bar; with no activity or no action bar
        // nothing changes.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.title_calendar);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            actionBar.setDisplayShowCustomEnabled(true);
            // Before onCreateView or after onDestroyView there is no custom view, so only the
            // title is set.
            if (actionBarView != null) {
                actionBar.setCustomView(actionBarView, params);
                ((TextView) actionBarView.findViewById(R.id.tv_month)).
                        setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is passed to ScheduleActionMenu.
        activityResultHandler.onEditResult(requestCode, resultCode, data);
    }

    /**
     * Fixed 1000-page adapter; each page is a new CalendarDayPageFragment for the day at that
     * position.
     */
    public class DayPagerAdapter extends FragmentStatePagerAdapter {

        public DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Reads the enclosing fragment's anchor at call time, so after re-anchoring the pages
            // are built for the new window.
            Calendar calendar = CalendarDayFragment.getDayCalendar(CalendarDayFragment.this, i);
            Fragment fragment = new CalendarDayPageFragment();
            Bundle args = new Bundle();
            // The page gets its day only as epoch milliseconds under date_millis.
            args.putLong("date_millis", calendar.getTimeInMillis());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Matches the 0 to 999 range that is checked before pages are selected directly.
            return 1000;
        }
    }

}
