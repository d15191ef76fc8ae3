/*
 * Shows one week of an employee's schedule as a scrollable page, one of several pages that keep
 * the same vertical scroll. The base class loads events, days off and schedule slots for the seven
 * days from the selected date. onDataLoaded then narrows the visible slot range to working hours
 * and relevant sessions, scales the grid to fill the viewport and binds everything to the week
 * view. The scroll offset lives in a static field that all pages share, and each page picks up
 * changes through a local "scroll" broadcast. Taps and long presses open the session wizard, the
 * session screen or copy and paste menus. EventBus posts about a changed date or master evict this
 * week's cached data and reload it.
 */
package app.client.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.connection.ConnectionManager;
import app.session.dialogs.SessionCopyManager;
import app.schedule.DateHolder;
import app.schedule.MasterListHolder;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.DayoffsCache;
import app.util.LocaleHelper;
import app.cache.range.DateRangeCache;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.Event.EventState;
import ru.dalvetix.model.Event.EventType;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.screens.sessionwizard.SessionWizardActivity;
import ru.dalvetix.view.CalendarGridView;
import ru.dalvetix.view.CustomScrollView;
import ru.dalvetix.view.DayCalendarView;
import ru.dalvetix.view.WeekCalendarView;

public class CalendarWeekPageFragment extends ScheduleFragmentBase
        implements WeekCalendarView.OnSlotClickListener, DayCalendarView.EventLongClickListener {
    /**
     * Week start at midnight, filled lazily by getSelectedDate from the fragment arguments, so
     * read it through that method rather than directly.
     */
    public Calendar selectedDate;
    public CustomScrollView scrollView;
    public WeekCalendarView weekCalendar;
    public CalendarGridView calendarDayLines;

    /**
     * Visible from view creation until onDataLoaded finishes binding.
     */
    public ProgressBar progressBar;

    /**
     * Scroll offset shared by every page instance; -1 means not yet chosen, in which case
     * computeScrollY derives it from the time of day.
     */
    public static int savedScrollY = -1;
    /**
     * Runs on each "scroll" broadcast, including the one this page sent itself; the inequality
     * check leaves the sending page alone, and if a jump here fires onScrolled again, that
     * broadcast finds every page already at savedScrollY and changes nothing.
     */
    public BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // follow the scroll position shared by the other pages
            if (scrollView != null && scrollView.getScrollY() != savedScrollY) {
                scrollView.setScrollY(savedScrollY);
            }
        }
    };

    /**
     * The start time goes into the arguments bundle as milliseconds so a fragment recreated by the
     * system still finds its week; getSelectedDate reads it back and trims it to the start of day.
     */
    public static CalendarWeekPageFragment newInstance(Calendar date) {
        Bundle args = new Bundle();
        args.putLong("date_millis", date.getTimeInMillis());

        CalendarWeekPageFragment fragment = new CalendarWeekPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getScreenName() {
        return "CalendarWeekPageFragment";
    }

    @Override
    public Calendar getStartDate() {
        return getSelectedDate();
    }

    @Override
    public Calendar getEndDate() {
        // Cloned so adding days does not move selectedDate itself; adding 6 to DAY_OF_WEEK
        // advances six days, giving an inclusive seven-day span such as Monday to Sunday.
        Calendar date =  (Calendar) getSelectedDate().clone();
        date.add(Calendar.DAY_OF_WEEK, 6);
        return date;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_calendar_week_page, container, false);

        progressBar = (ProgressBar) root.findViewById(com.facebook.R.id.progress_bar);
        weekCalendar = (WeekCalendarView) root.findViewById(R.id.week_calendar);
        calendarDayLines = (CalendarGridView) root.findViewById(R.id.calendar_day_lines);

        scrollView = (CustomScrollView) root.findViewById(R.id.calendar_day_scroll_view);
        // Until the content has a height, computeScrollY can only return the stored value, so
        // onDataLoaded applies it again after layout.
        scrollView.setScrollY(computeScrollY());
        scrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
            @Override
            public void onScrolled(CustomScrollView view, int x, int y, int oldX, int oldY) {
                // The new offset is published before broadcasting because receivers read the
                // static field, not the intent.
                savedScrollY = y;
                // sync all other
                Intent scrollIntent = new Intent("scroll");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(scrollIntent);
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        // Registered here and unregistered in onDestroyView, so only pages with a live view follow
        // the shared scroll.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scrollReceiver, new IntentFilter("scroll"));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are nulled so that onDataLoaded, the scroll receiver and the posted scroll
        // runnable, which all check scrollView, do nothing once the view is gone.
        progressBar = null;
        scrollView = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scrollReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the base-class load; its results arrive in events, dayOffs and scheduleSlots for
        // onDataLoaded.
        scheduleRefresh();
    }

    @Override
    public void onDataLoaded() {
        // Data can arrive after onDestroyView has cleared the view, so binding is skipped then.
        if (scrollView == null) {
            return;
        }

        events = Event.filterByCurrentMaster(events);

        // structure modification by range
        final int totalRange = toSlotIndex(24);
        // startSlot begins at the whole-day slot count and endSlot at 0 so any real minimum or
        // maximum replaces them; an untouched pair later means nothing was found.
        int startSlot = totalRange;
        int endSlot = 0;

        // get range
        Calendar startDay = LocaleHelper.instance.getLocaleCalendar();
        startDay.setTime(getSelectedDate().getTime());
        startDay.set(Calendar.MILLISECOND, 0);
        startDay.set(Calendar.SECOND, 0);
        startDay.set(Calendar.MINUTE, 0);
        startDay.set(Calendar.HOUR_OF_DAY, 0);

        // today holds the week's first midnight, not the current date; together with endOfWeek,
        // one week later, it bounds which events can widen the range.
        Calendar endOfWeek = LocaleHelper.instance.getLocaleCalendar();
        Calendar today = LocaleHelper.instance.getLocaleCalendar();
        endOfWeek.setTime(startDay.getTime());
        today.setTime(startDay.getTime());
        endOfWeek.add(Calendar.WEEK_OF_YEAR, 1);

        // check every working day of the week and choose max and min
        for (int i = 0; i < 7; i++) {
            // check only if not day off
            if(!dayOffs.contains(startDay.getTime()) && GlobalData.getInstance().resolveCurrentEmployee(true).workSlots != null) {
                // Reached only for days not listed in dayOffs and only when the employee has a
                // weekly schedule.
                int dayOfWeek = startDay.get(Calendar.DAY_OF_WEEK);

                // get work hours for today
                ArrayList<WeekDay> workPeriod = GlobalData.getInstance().resolveCurrentEmployee(true).workSlots.getDayList(dayOfWeek);
                // A dated schedule for this day takes priority; the weekday pattern is consulted
                // only when that entry is absent or has no work slots.
                if (scheduleSlots.containsKey(startDay.getTime()) && !scheduleSlots.get(startDay.getTime()).isWorkSlotsEmpty()) {
                    // check if master has schedule for today
                    ScheduleSlots slots = scheduleSlots.get(startDay.getTime());
                    startSlot = Math.min(startSlot, slots.getWorkStartSlot());
                    endSlot = Math.max(endSlot, slots.getWorkEndSlot());
                } else if (!workPeriod.isEmpty() && workPeriod.get(0).end > 0) {
                    ArrayList<WeekDay> hoursOfWork = new ArrayList<>();
                    // prepare work hours list from work slots
                    // an empty list or a single 0-0 entry means a day off
                    if (workPeriod.isEmpty() || (workPeriod.size() == 1 && workPeriod.get(0).start == 0 && workPeriod.get(0).end == 0)) {
                        // day off
                        hoursOfWork.add(new WeekDay(0, 96));
                    } else {
                        // have to convert dayList to dayVacationsList
                        // n - is the number of slots in a day
                        // [1 -> work time, 0 -> vacation]
                        final int n = (int) (24 / CountryData.ratio) + 1;
                        int[] query = new int[n];
                        // fill all slots
                        for (WeekDay dayTime : workPeriod) {
                            for (int start = dayTime.start; start < dayTime.end; start++) {
                                query[start] = 1;
                            }
                        }
                        // collect the gaps between work periods
                        for (int start = 0; start < n; start++) {
                            if (query[start] == 0) {
                                WeekDay vacation = new WeekDay();
                                vacation.start = start;
                                // find end time
                                while (start < n) {
                                    if (query[start] != 0) {
                                        break;
                                    }
                                    start++;
                                }
                                vacation.end = start;
                                // add vacation to list
                                hoursOfWork.add(vacation);
                            }
                        }
                    }

                    // get screen range to fill
                    int startHour = 96;
                    // Earliest start and latest end across the weekday's periods; for example,
                    // periods 18-24 and 28-36 give 18 and 36.
                    int endHour = 0;
                    for (WeekDay dayTime : workPeriod) {
                        startHour = Math.min(startHour, dayTime.start);
                        endHour = Math.max(endHour, dayTime.end);
                    }
                    // works only in special cases
                    if (startHour > endHour) {
                        startHour = 0;
                        endHour = 0;
                    }
                    int[] workSlots = new int[] {startHour, endHour};
                    startSlot = Math.min(startSlot, workSlots[0]);
                    endSlot = Math.max(endSlot, workSlots[1]);
                }
            }
            // startDay is the loop cursor, so the dated lookups above see each of the seven days
            // in turn.
            startDay.add(Calendar.DAY_OF_YEAR, 1);
        }

        // check for window size.
        for (Event event : events) {
            // Only events with a valid kind, excluding plain events without a contact, in the
            // waiting, accepted, done or not_sync state, can widen the range.
            if (event.getKindOrDefault() != EventType.invalid &&
                    !(event.getKindOrDefault() == EventType.event && event.contact == null) &&
                    (event.state == EventState.waiting
                            || event.state == EventState.accepted
                            || event.state == EventState.done
                            || event.state == EventState.not_sync)) {

                // Bounds are inclusive on both ends, from the week's first midnight to the same
                // time one week later.
                if (event.date.getTime() >= today.getTimeInMillis()
                        && event.date.getTime() <= endOfWeek.getTimeInMillis()) {
                    // Both ends pass through toSlotIndex; with a ratio of 0.5, values 9 and 11 map
                    // to slots 18 and 22.
                    startSlot = Math.min(startSlot, toSlotIndex(event.start_slot));
                    endSlot = Math.max(endSlot, toSlotIndex(event.start_slot + event.duration));
                }
            }
        }

        // make some area
        if (endSlot > 0 || !events.isEmpty()) {
            // Pads one slot on each side while staying inside the day; a 36-72 range becomes
            // 35-73, and a range already starting at 0 keeps 0.
            if (startSlot > 0) {
                startSlot--;
            }
            if (endSlot < toSlotIndex(24) - 1) {
                endSlot++;
            }
        }

        int[] range = new int[] {startSlot, endSlot};

        // Nothing narrowed the range, so the whole day is shown.
        if(startSlot == totalRange && endSlot == 0) {
            // show all lines 0 - totalRange
            range[0] = 0;
            range[1] = totalRange;
        }

        calendarDayLines.startHour = range[0];
        // A negative end is clamped to 0 before the grid lays out again.
        calendarDayLines.endHour = range[1] > 0 ? range[1] : 0;
        calendarDayLines.showGrid = false;
        calendarDayLines.requestLayout();

        // init work slots
        WorkSlots workSlots = null;
        if(GlobalData.getInstance().resolveCurrentEmployee(true) != null) {
            workSlots = GlobalData.getInstance().resolveCurrentEmployee(true).workSlots;
        }

        // without a work schedule every day is fully working
        if(workSlots == null) {
            // Each weekday gets one period covering the whole day; with a ratio of 0.5 that is
            // 0-48.
            workSlots = new WorkSlots();
            workSlots.mon.add(new WeekDay(0, (int) (24 / CountryData.ratio)));
            workSlots.tue.add(new WeekDay(0, (int) (24 / CountryData.ratio)));
            workSlots.wed.add(new WeekDay(0, (int) (24 / CountryData.ratio)));
            workSlots.thu.add(new WeekDay(0, (int) (24 / CountryData.ratio)));
            workSlots.fri.add(new WeekDay(0, (int) (24 / CountryData.ratio)));
            workSlots.sat.add(new WeekDay(0, (int) (24 / CountryData.ratio)));
            workSlots.sun.add(new WeekDay(0, (int) (24 / CountryData.ratio)));
        }
        // set initial scale

        float slots = range[1] - range[0];
        // Visible slot count times the per-slot height gives the unscaled content height.
        float dayHeight = getResources().getDimension(R.dimen.calendar_day_timeline_time_item_height_week) * slots;
        /*
            scrollView -> 1.0f
            dayHeight -> x
        */
        float scale = 1f / Math.min(1f, dayHeight / (float)scrollView.getHeight());
        if(scale != 1f) {
            weekCalendar.setScale(scale);
            calendarDayLines.setScale(scale);
        }

        // update info on controls
        weekCalendar.bindData(getSelectedDate().getTime(), events, dayOffs, scheduleSlots, workSlots, range);
        // This fragment handles both slot clicks and event long clicks from the week view.
        weekCalendar.setListener(this);
        weekCalendar.setEventLongClickListener(this);
        weekCalendar.postInvalidate();

        // hide progress
        progressBar.setVisibility(View.INVISIBLE);
        // Posted so it runs after layout, when computeScrollY can read the content height; the
        // null check covers a view destroyed before the post runs.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (CalendarWeekPageFragment.this.scrollView == null) return;
                CalendarWeekPageFragment.this.scrollView.setScrollY(computeScrollY());
            }
        });
    }

    /**
     * Returns savedScrollY unless it is still negative and the content has a height; in that case
     * it stores and returns the offset for the time of day, so at 06:00 with 2000 px of content
     * the fraction is 0.25 and the offset 500.
     */
    public final int computeScrollY() {
        int scrollY = savedScrollY;
        if (this.scrollView.getChildAt(0).getHeight() > 0 && scrollY < 0) {
            // initial scrollY follows the current time of day
            Calendar pool = LocaleHelper.instance.getLocaleCalendar();
            pool.set(Calendar.MILLISECOND, 0);
            pool.set(Calendar.MINUTE, 0);
            pool.set(Calendar.HOUR_OF_DAY, 0);
            float currentProgress = (System.currentTimeMillis() - pool.getTimeInMillis()) / (float) (DateUtils.DAY_IN_MILLIS);
            scrollY = savedScrollY = Math.round(this.scrollView.getChildAt(0).getHeight() * currentProgress);
        }
        return scrollY;
    }

    /**
     * Divides hours by CountryData.ratio and truncates; with a ratio of 0.5, 7.75 hours gives slot
     * 15.
     */
    public int toSlotIndex(float hour) {
        return (int) (hour / CountryData.ratio);
    }

    @Override
    public void onSlotClick(final Event event, final int weekNum, final int slot, boolean timeIsFree) {
        // The action is built as a runnable so it can run at once or be deferred by
        // runIfSubscribed; the getActivity check covers a deferred run after the fragment has left
        // its activity.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                // slot number to hours (24 * slot / numOfSlots)
                if (event == null) {
                    final int numOfSlots = Math.round(24 / CountryData.ratio);
                    SessionWizardActivity.start(getSelectedDate().getTimeInMillis() + weekNum * DateUtils.DAY_IN_MILLIS,
                            24 * ((float) slot / numOfSlots), timeIsFree, getActivity());
                } else {
                    Intent intent;
                    // Non-busy events open for viewing; busy entries open for editing only while
                    // online, and offline one of two toasts is shown instead.
                    if (event.getKindOrDefault() != EventType.busy) {
                        intent = new Intent(getActivity(), SessionActivity.class);
                        intent.putExtra("view", true);
                    } else {
                        if (ConnectionManager.instance.isOnline()) {
                            intent = new Intent(getActivity(), SessionActivity.class);
                            intent.putExtra("edit_non_working", true);
                        } else if (ConnectionManager.instance.isOfflineAllowed()) {
                            AppUtils.showToast(getContext(), R.string.available_online_only);
                            return;
                        } else {
                            AppUtils.showToast(getContext(), R.string.not_available_offline);
                            return;
                        }
                    }

                    intent.putExtra("event_id", event.id);
                    startActivity(intent);
                }
            }
        };

        // Acts directly when the shown employee is the master from GlobalData; otherwise the
        // action goes through runIfSubscribed with the can_be_employer key.
        if (GlobalData.getInstance().resolveCurrentEmployee(true).id == GlobalData.getInstance().getMaster().id) {
            runnable.run();
        } else {
            runIfSubscribed("can_be_employer", runnable);
        }
    }

    @Override
    public void onEmptySlotLongClick(final Master master, final Date date, final int slot) {
        if (GlobalData.getInstance().resolveCurrentEmployee(true).id == GlobalData.getInstance().getMaster().id) {
            // The paste menu appears only when SessionCopyManager holds a copied event; otherwise
            // the long press does nothing.
            if (SessionCopyManager.instance.hasCopiedEvent()) {
                SessionCopyManager.instance.showInsertSlotsMenu(getActivity(), master, date, slot);
            }
        } else {
            runIfSubscribed("can_be_employer", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }

                    if (SessionCopyManager.instance.hasCopiedEvent()) {
                        SessionCopyManager.instance.showInsertSlotsMenu(getActivity(), master, date, slot);
                    }
                }
            });
        }
    }

    @Override
    public void onEventLongClick(final Event event, final Master master, final Date date, final int slot) {
        if (GlobalData.getInstance().resolveCurrentEmployee(true).id == GlobalData.getInstance().getMaster().id) {
            // The same session menu opens on both paths, with this fragment as host; only the
            // subscription check differs.
            SessionCopyManager.instance.showSessionMenu(this, event, null);
        } else {
            runIfSubscribed("can_be_employer", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }

                    SessionCopyManager.instance.showSessionMenu(CalendarWeekPageFragment.this, event, null);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, whatever its request code, also goes to SessionCopyManager, which receives
        // this fragment as host in showSessionMenu.
        SessionCopyManager.instance.onActivityResult(requestCode, resultCode, data);
    }

    public final Calendar getSelectedDate() {
        // The first call reads date_millis, falling back to the GlobalData calendar when it is
        // absent, and caches the start-of-day Calendar. Later calls return that same instance, so
        // callers that change it must clone it, as getEndDate does.
        if (selectedDate == null) {
            Bundle args = getArguments();
            long dateMillis = args.getLong("date_millis", GlobalData.getInstance().getCalendar().getTimeInMillis());
            selectedDate = LocaleHelper.instance.getLocaleCalendar();
            selectedDate.setTimeInMillis(dateMillis);
            selectedDate = AppUtils.startOfDay(selectedDate);
        }

        return selectedDate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered for the whole attached lifetime so that DateHolder and MasterListHolder posts
        // reach the handlers below; onDetach unregisters before calling super.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressWarnings("unused")
    public void onEvent(DateHolder event) {
        // EventBus delivers this on the posting thread.
        Calendar selectedDate = LocaleHelper.instance.getLocaleCalendar();
        selectedDate.setTime(event.date);
        selectedDate = AppUtils.startOfDay(selectedDate);

        // Reloads when the start-of-day date is before the week's last day or equals it; for a
        // week starting on the 3rd, dates on the 5th or 9th match and a date on the 10th does not.
        if(selectedDate.before(getEndDate()) ||
                (selectedDate.getTimeInMillis() == getEndDate().getTimeInMillis() &&
                        (selectedDate.after(getSelectedDate()) || selectedDate.getTimeInMillis() == getSelectedDate().getTimeInMillis()))){
            // Both caches are cleared for this week's span before loadData, so the reload fetches
            // fresh days off and ranges.
            DayoffsCache.getInstance().removeDayoffs(GlobalData.getInstance().resolveCurrentEmployee(true), getSelectedDate().getTime(), getEndDate().getTime());
            DateRangeCache.getInstance().evict(GlobalData.getInstance().resolveCurrentEmployee(true), getSelectedDate().getTime(), getEndDate().getTime());
            loadData();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MasterListHolder holder) {
        // Delivered on the main thread. The holder must carry at least one master, since the
        // caches are evicted for the first one before reloading.
        scheduleSlots.clear();
        dayOffs.clear();
        DateRangeCache.getInstance().evict(holder.masters.get(0), getSelectedDate().getTime(), getEndDate().getTime());
        DayoffsCache.getInstance().removeDayoffs(holder.masters.get(0), getSelectedDate().getTime(), getEndDate().getTime());
        loadData();
    }
}
