/*
 * Hosts four child calendar views (today, day, week, month) in one container and switches between
 * them from a segmented button bar, with the static mode field recording which one is shown.
 * bindHolder wires the buttons, then replays the stored mode through onClick. onViewCreated then
 * adds any child fragments still missing. Each switch hides currentFragment, lazily adds the
 * target as hidden, and shows it, each step in its own commitAllowingStateLoss transaction. While
 * resumed, a local "evtdchngd" broadcast moves the day view to the broadcast date. onResume also
 * decides whether the onboarding course banner is visible, using stored preferences or a server
 * request.
 */
package app.client.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.leeloostore.R;

import java.util.Calendar;

import app.api.ApiProvider;
import app.api.callbacks.OnboardingStageCallback;
import app.api.callbacks.RequestManager;
import app.analytics.Analytics;
import app.availability.AvailabilityLoader;
import app.calendar.sync.GoogleCalendarSync;
import app.onboarding.CourseManager;
import app.onboarding.OnboardingCallback;
import app.ui.base.ViewHolder;
import app.ui.base.ViewHolderFragment;
import app.util.AppUtils;
import app.util.FontManager;
import app.util.LocaleHelper;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.GlobalData;

import rx.functions.Action1;

public class CalendarFragment extends ViewHolderFragment<CalendarFragment.CalendarViews> implements View.OnClickListener {
    /**
     * The field is static, so it is shared by every instance and survives recreation of this
     * fragment. Its default of CALENDAR_DAY makes the first display open the day view. The refresh
     * receiver also reads it.
     */
    public static CalendarMode mode = CalendarMode.CALENDAR_DAY;
    /**
     * Each child fragment is built at most once and then kept. Switching hides and shows these
     * instances instead of replacing them, and currentFragment is the visible one (null before the
     * first switch).
     */
    public CalendarTodayFragment todayFragment;
    public CalendarDayFragment dayFragment;
    public CalendarWeekFragment weekFragment;
    public CalendarMonthFragment monthFragment;
    public Fragment currentFragment;

    /**
     * The child fragment manager is assigned only in bindHolder. onViewCreated and every switch
     * path use it, so bindHolder must run first.
     */
    public FragmentManager fragmentManager;

    @Override
    public CalendarViews createHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new CalendarViews(inflater.inflate(R.layout.fragment_calendar, container, false));
    }

    @Override
    public void bindHolder(View view) {
        holder.todayButton.setOnClickListener(this);
        holder.dayButton.setOnClickListener(this);
        holder.weekButton.setOnClickListener(this);
        holder.monthButton.setOnClickListener(this);
        holder.onboardingCourseView.setOnClickListener(this);
        holder.closeButton.setOnClickListener(this);

        fragmentManager = getChildFragmentManager();

        // Resetting mode to CALENDAR_UNSET before calling onClick defeats each branch's "mode !=
        // target" guard. Without the reset, the stored mode would equal the target and nothing
        // would be added or shown. CALENDAR_UNSET has no case here, so an unset mode shows no
        // child.
        switch (mode) {
            case CALENDAR_DAY:
                mode = CalendarMode.CALENDAR_UNSET;
                onClick(holder.dayButton);
                break;
            case CALENDAR_MONTH:
                mode = CalendarMode.CALENDAR_UNSET;
                onClick(holder.monthButton);
                break;
            case CALENDAR_WEEK:
                mode = CalendarMode.CALENDAR_UNSET;
                onClick(holder.weekButton);
                break;
            case CALENDAR_TODAY:
                mode = CalendarMode.CALENDAR_UNSET;
                onClick(holder.todayButton);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click requests a sync before dispatching by view id, including clicks on the
        // banner and its close button.
        GoogleCalendarSync.sharedInstance.requestSync();
        switch (v.getId()) {
            // The selection state is set before the guard, so tapping the already active segment
            // still fixes the highlight without switching again.
            case R.id.btn_segment_today:
                holder.todayButton.setSelected(true);
                holder.dayButton.setSelected(false);
                holder.weekButton.setSelected(false);
                holder.monthButton.setSelected(false);

                if (mode != CalendarMode.CALENDAR_TODAY) {
                    // The today, week and day paths set loading to true, while the month path sets
                    // it to false.
                    AvailabilityLoader.instance.setLoading(true);

                    // The hide goes in its own transaction. It is skipped on the very first
                    // switch, when nothing is shown yet.
                    if (currentFragment != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        transaction.commitAllowingStateLoss();
                    }

                    AppUtils.startOfDay(Calendar.getInstance());

                    // created records whether this call builds the fragment. A new fragment gets
                    // its lifecycle from being added. An existing one is only re-shown, so
                    // onResume is called by hand further down to refresh it.
                    boolean created = todayFragment == null;
                    if (todayFragment == null) {
                        todayFragment = new CalendarTodayFragment();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // A new fragment is added hidden and then shown in a later transaction.
                        // This makes the show step the same for new and existing fragments.
                        transaction.add(R.id.fragments_container, todayFragment);
                        transaction.hide(todayFragment);
                        transaction.commitAllowingStateLoss();
                    }

                    currentFragment = todayFragment;
                    // The listener is copied onto the child on every switch, not only at creation.
                    todayFragment.clickListener = clickListener;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(todayFragment);
                    transaction.commitAllowingStateLoss();

                    mode = CalendarMode.CALENDAR_TODAY;

                    holder.todayButton.setSelected(true);
                    holder.dayButton.setSelected(false);
                    holder.weekButton.setSelected(false);
                    holder.monthButton.setSelected(false);
                    if (!created) {
                        currentFragment.onResume();
                    }
                    // The analytics event is sent only when the view actually changes, not on a
                    // repeated tap.
                    Analytics.instance.trackEvent("CalendarTodayFragment.start");
                }
                break;
            case R.id.btn_segment_day:
                holder.todayButton.setSelected(false);
                holder.dayButton.setSelected(true);
                holder.weekButton.setSelected(false);
                holder.monthButton.setSelected(false);

                if (mode != CalendarMode.CALENDAR_DAY) {
                    showDayFragment();
                }
                break;
            case R.id.btn_segment_week:
                holder.todayButton.setSelected(false);
                holder.dayButton.setSelected(false);
                holder.weekButton.setSelected(true);
                holder.monthButton.setSelected(false);

                if (mode != CalendarMode.CALENDAR_WEEK) {
                    // The week switch follows the same hide, lazy add, show and manual onResume
                    // sequence as the today switch.
                    AvailabilityLoader.instance.setLoading(true);
                    if (currentFragment != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        transaction.commitAllowingStateLoss();
                    }

                    boolean created = weekFragment == null;
                    if (weekFragment == null) {
                        weekFragment = new CalendarWeekFragment();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.fragments_container, weekFragment);
                        transaction.hide(weekFragment);
                        transaction.commitAllowingStateLoss();
                    }

                    currentFragment = weekFragment;
                    weekFragment.clickListener = clickListener;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(weekFragment);
                    transaction.commitAllowingStateLoss();

                    mode = CalendarMode.CALENDAR_WEEK;
                    if (!created) {
                        currentFragment.onResume();
                    }
                    Analytics.instance.trackEvent("CalendarWeekFragment.start");
                }
                break;
            case R.id.btn_segment_month:
                holder.todayButton.setSelected(false);
                holder.dayButton.setSelected(false);
                holder.weekButton.setSelected(false);
                holder.monthButton.setSelected(true);

                if (mode != CalendarMode.CALENDAR_MONTH) {
                    // Unlike the other views, the month view turns loading off.
                    AvailabilityLoader.instance.setLoading(false);
                    if (currentFragment != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        transaction.commitAllowingStateLoss();
                    }

                    boolean created = monthFragment == null;
                    if (monthFragment == null) {
                        monthFragment = new CalendarMonthFragment();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.fragments_container, monthFragment);
                        transaction.hide(monthFragment);
                        transaction.commitAllowingStateLoss();
                    }

                    currentFragment = monthFragment;
                    // The "disable_past" argument is set only on a month fragment created by this
                    // call.
                    if (created) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("disable_past", false);
                        monthFragment.setArguments(bundle);
                    }
                    monthFragment.clickListener = clickListener;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(monthFragment);
                    transaction.commitAllowingStateLoss();

                    mode = CalendarMode.CALENDAR_MONTH;

                    if (!created) {
                        currentFragment.onResume();
                    }
                    Analytics.instance.trackEvent("CalendarMonthFragment.start");
                }
                break;
            case R.id.onboarding_course:
                // Passes this fragment to the course manager to start the onboarding course.
                CourseManager.instance.startCourse(this);
                break;
            case R.id.close: {
                // remember the day on which the onboarding course banner was closed
                Calendar today = AppUtils.startOfDay(Calendar.getInstance());
                // Stores the start-of-today timestamp under the prefixed close-day key. onResume
                // hides the banner only while that value equals the start of the current day, so
                // it reappears the next day.
                CourseManager.instance.context.getSharedPreferences("salon_preferences", 0).edit()
                        .putLong(CourseManager.prefixedKey("CourseManager.KEY_CLOSED_FOR_DAY"), today.getTimeInMillis())
                        .apply();
                holder.onboardingCourseView.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Public because the refresh receiver also calls it. It has no mode guard, so a broadcast
     * re-shows the day view and realigns its pager even when the day view is already displayed.
     */
    public void showDayFragment() {
        AvailabilityLoader.instance.setLoading(true);

        if (currentFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(currentFragment);
            transaction.commitAllowingStateLoss();
        }

        // Same lazy creation as the other views. The child is added hidden and then shown in a
        // separate transaction.
        boolean created = dayFragment == null;
        if (dayFragment == null) {
            dayFragment = new CalendarDayFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragments_container, dayFragment);
            transaction.hide(dayFragment);
            transaction.commitAllowingStateLoss();
        }

        dayFragment.clickListener = clickListener;
        currentFragment = dayFragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(dayFragment);
        transaction.commitAllowingStateLoss();

        mode = CalendarMode.CALENDAR_DAY;

        holder.todayButton.setSelected(false);
        holder.dayButton.setSelected(true);
        holder.weekButton.setSelected(false);
        holder.monthButton.setSelected(false);

        // Only an existing pager is moved here; a newly created day fragment is left to its own
        // setup. The global calendar holds the target date, set by the receiver or by other
        // screens.
        if (!created) {
            // move the existing day pager to the selected date
            Calendar calendar = GlobalData.getInstance().getCalendar();
            // Positions are offset by 500 from selectedDay. For example, a selected date 3 days after
            // selectedDay gives 503, and 2 days before gives 498.
            int position = AppUtils.daysBetween(dayFragment.selectedDay, calendar) + 500;
            // Posting postDayEvent to the pager's message queue delays it until after the current
            // work on the main thread, which includes this page change.
            dayFragment.dayPager.setCurrentItem(position, false);
            dayFragment.dayPager.post(CalendarDayFragment::postDayEvent);
        }
        Analytics.instance.trackEvent("CalendarDayFragment.start");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (todayFragment == null) {
            todayFragment = new CalendarTodayFragment();
            transaction.add(R.id.fragments_container, todayFragment);
            transaction.hide(todayFragment);
        }
        if (dayFragment == null) {
            dayFragment = new CalendarDayFragment();
            transaction.add(R.id.fragments_container, dayFragment);
            transaction.hide(dayFragment);
        }
        if (weekFragment == null) {
            weekFragment = new CalendarWeekFragment();
            transaction.add(R.id.fragments_container, weekFragment);
            transaction.hide(weekFragment);
        }
        if (monthFragment == null) {
            monthFragment = new CalendarMonthFragment();
            transaction.add(R.id.fragments_container, monthFragment);
            transaction.hide(monthFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        // Hides the new-session button in the action bar's custom view when leaving. Each link is
        // null-checked because the activity, its action bar or the custom view may be absent.
        if (getActivity()!= null && getActivity().getActionBar() != null && getActivity().getActionBar().getCustomView() != null) {
            View viewById = getActivity().getActionBar().getCustomView().findViewById(R.id.new_session_button);
            if (viewById != null) {
                viewById.setVisibility(View.GONE);
            }
        }
        AvailabilityLoader.instance.setLoading(true);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleCalendarSync.sharedInstance.requestSync();
        // The receiver is registered here and unregistered in onPause, so date broadcasts reach
        // the fragment only while it is resumed.
        IntentFilter intentFilter = new IntentFilter("evtdchngd");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, intentFilter);
        CourseManager courseManager = CourseManager.instance;
        // With closed false the banner becomes visible; with closed true it is removed from the
        // layout.
        Action1<Boolean> callback = closed -> holder.onboardingCourseView.setVisibility(closed ? View.GONE : View.VISIBLE);
        SharedPreferences preferences = courseManager.context.getSharedPreferences("salon_preferences", 0);
        boolean hidden;
        // The banner is hidden for the rest of a day on which it was closed. When no close day is
        // stored, the default 0 is compared instead.
        if (preferences.getLong(CourseManager.prefixedKey("CourseManager.KEY_CLOSED_FOR_DAY"), 0L)
                == AppUtils.startOfDay(Calendar.getInstance()).getTimeInMillis()) {
            hidden = true;
        } else {
            // With no stored course stage, the callback is handed to OnboardingCallback for the
            // server response, and this method returns without calling it.
            if (!preferences.contains(CourseManager.prefixedKey("CourseManager.KEY_CURRENT_STAGE"))) {
                // no stored stage yet: load the master's settings from the server
                RequestManager requestManager = RequestManager.getInstance();
                OnboardingCallback onboardingCallback = new OnboardingCallback(courseManager, callback);
                SalonsAPI api = ApiProvider.getApi();
                OnboardingStageCallback stageCallback = new OnboardingStageCallback(requestManager, onboardingCallback);
                api.getMasterCustomSettings(requestManager.getToken(), stageCallback);
                return;
            }
            // Otherwise the banner stays hidden once the stored stage marks the course as ended.
            hidden = courseManager.loadStage().endCourse;
        }
        callback.call(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public String getScreenName() {
        return "CalendarFragment";
    }

    /**
     * Reacts to the local "evtdchngd" broadcast by storing the broadcast date as the global
     * calendar and switching to the day view.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("evtdchngd")) {
                // The check passes for every mode except CALENDAR_UNSET.
                if (mode == CalendarMode.CALENDAR_MONTH || mode == CalendarMode.CALENDAR_DAY ||
                        mode == CalendarMode.CALENDAR_WEEK || mode == CalendarMode.CALENDAR_TODAY) {
                    Calendar calendar = LocaleHelper.instance.getLocaleCalendar();
                    // Missing extras fall back to the current fields of a locale calendar, and
                    // month uses Calendar's zero-based numbering. For example, an intent carrying
                    // only day 5 selects the 5th of the current month and year.
                    int day = intent.getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
                    int month = intent.getIntExtra("month", calendar.get(Calendar.MONTH));
                    int year = intent.getIntExtra("year", calendar.get(Calendar.YEAR));

                    Calendar newCalendar = LocaleHelper.instance.getLocaleCalendar();
                    // set(year, month, day) changes only the date, so the time fields of the fresh
                    // calendar remain.
                    newCalendar.set(year, month, day);
                    GlobalData.getInstance().setCalendar(newCalendar);

                    // The global date is updated in any case, but the view switch happens only
                    // while the host activity is alive.
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        showDayFragment();
                    }
                }
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item from the menu passed in, including items added earlier in the same
        // menu creation.
        menu.clear();
    }

    /**
     * Looks up the segment buttons, banner and close button once, when the holder is created.
     */
    public class CalendarViews extends ViewHolder {
        public Button todayButton;
        public Button dayButton;
        public Button weekButton;
        public Button monthButton;
        public View onboardingCourseView;
        public View closeButton;

        public CalendarViews(View view) {
            super(view);
            todayButton = (Button) view.findViewById(R.id.btn_segment_today);
            dayButton = (Button) view.findViewById(R.id.btn_segment_day);
            weekButton = (Button) view.findViewById(R.id.btn_segment_week);
            monthButton = (Button) view.findViewById(R.id.btn_segment_month);
            // The banner's text view gets the bold font at lookup time.
            onboardingCourseView = view.findViewById(R.id.onboarding_course);
            ((TextView) onboardingCourseView.findViewById(R.id.onboarding_course_text)).setTypeface(FontManager.fontBoldAlt);
            closeButton = view.findViewById(R.id.close);
        }
    }

    /**
     * CALENDAR_UNSET acts only as a transient marker, set in bindHolder just before the stored
     * mode is replayed.
     */
    public enum CalendarMode {
        CALENDAR_TODAY,
        CALENDAR_DAY,
        CALENDAR_WEEK,
        CALENDAR_MONTH,
        CALENDAR_UNSET
    }
}
