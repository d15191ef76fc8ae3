/*
 * Shows one day of the schedule for one or more employees (Master objects): a time grid, one event
 * column per employee and, for a single employee, free booking slots that can be switched on and
 * off. onCreate picks the employees and their dayoff stores, and onCreateView binds the views.
 * onViewCreated fills the per-master maps from local data, draws once with onDataLoaded and then
 * calls loadData, whose asynchronous callbacks refill the same maps and redraw when a countdown
 * reaches zero. The maps keyed by Master, the events list and the slot index array are the state
 * shared between loading, drawing and the slot delegate. EventBus events received from onAttach to
 * onDetach evict caches or swap the employee list, and a static scroll position plus a local
 * "scroll" broadcast keep every page at the same vertical offset.
 */
package app.client.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.greenrobot.event.EventBus;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.availability.DayoffsStore;
import app.master.EmployeeSelectionHelper;
import app.salon.employeeselect.EmployeeSelectionDialog;
import app.ui.placeholder.Placeholder;
import app.db.ActiveQuery;
import app.schedule.DateHolder;
import app.schedule.MasterListHolder;
import app.schedule.ThreeDayWindow;
import app.session.dialogs.SessionCopyManager;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.DayoffsCache;
import app.util.EventCache;
import app.util.LocaleHelper;
import app.cache.master.MasterRangeCache;
import app.cache.range.DateRangeCache;
import app.cache.range.DateRangeKey;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.AvailableSlots;
import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.model.User;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.screens.sessionwizard.SessionWizardActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import ru.dalvetix.view.CalendarGridView;
import ru.dalvetix.view.CustomScrollView;
import ru.dalvetix.view.DayCalendarView;
import ru.dalvetix.view.FontedTextView;

public class CalendarDayPageFragment extends ScheduleFragmentBase implements DayCalendarView.OnDayClickListener, DayCalendarView.EventLongClickListener {

    /**
     * Shared by every page instance, so all day pages use one vertical offset; -1 means no
     * position has been computed or scrolled yet, which lets getInitialScrollY derive one from the
     * current time.
     */
    public static int scrollPosition = -1;
    public Date selectedDate;
    /**
     * Employees shown as columns; filled in onCreate or replaced by a MasterListHolder event, and
     * every per-master map below is keyed by these objects.
     */
    public List<Master> masters = new ArrayList<>();
    public CustomScrollView scrollView;
    /**
     * Day-offs per employee; a present key whose isDayoff is true for the page date marks that
     * column as a day off in onDataLoaded.
     */
    public HashMap<Master, Dayoffs> dayoffsByMaster = new HashMap<>();
    /**
     * One persistent store per employee, recreated by rebuildDayoffsStores and saved by
     * releaseStores; it is the source of day-offs when isOffline() returns false.
     */
    public HashMap<Master, DayoffsStore> dayoffsStores = new HashMap<>();
    public HashMap<Master, ArrayList<ScheduleSlots>> scheduleSlotsByMaster = new HashMap<>();
    /**
     * Free bookable slot indexes per employee for this day, kept in ascending order; the grid
     * delegate reads only the first master's list.
     */
    public HashMap<Master, ArrayList<Integer>> freeSlotsByMaster = new HashMap<>();
    public DayCalendarView dayView;
    public RelativeLayout namesContainer;
    public EmployeeSelectionDialog.MasterSlotsUploader uploader;

    /**
     * Reused to build the two-line "name, day off" header labels without creating a new builder
     * for each column.
     */
    public StringBuilder labelBuilder = new StringBuilder();

    public CalendarGridView gridView;
    public ProgressBar progressBar;

    public DaySlotsDelegate slotsState = new DaySlotsDelegate();

    /**
     * Answers the grid's slot questions from the fragment's state: whether slot toggles are shown,
     * whether a slot can still be booked, which slots are open, and what a tap or long press on a
     * slot does.
     */
    public class DaySlotsDelegate implements CalendarGridView.SlotsStateDelegate {

        public final Master getFirstMaster() {
            return masters.isEmpty()? null : masters.get(0);
        }

        @Override
        public boolean hasScheduledSlots() {
            // Slot toggles appear only on a single-employee page whose free slots have been loaded
            // and whose date is not earlier than todayCalendar; onDataLoaded also uses this result
            // to pick the wider timeline width.
            return masters.size() == 1 && freeSlotsByMaster.get(masters.get(0)) != null && AppUtils.copyCalendar(getDateCalendar()).getTimeInMillis() - todayCalendar.getTimeInMillis() >= 0;
        }

        @Override
        public boolean isSlotFree(int slot) {

            // First rule: outside the current employee's booking window a slot is never free; the
            // window starts allow_customers_to_book_after hours from now and ends at
            // getBookableUntil.
            Master master = GlobalData.getInstance().resolveCurrentEmployee(true);
            if (master != null) {
                Date slotDate = AppUtils.getSlotDate(getSelectedDate(), slot);
                Calendar calNow = Calendar.getInstance();
                calNow.add(Calendar.HOUR_OF_DAY, master.allow_customers_to_book_after);
                if (slotDate.getTime() < calNow.getTime().getTime() || slotDate.getTime() > master.getBookableUntil().getTime()) {
                    return false;
                }
            }

            Date date = CalendarDayPageFragment.this.getSelectedDate();
            // A slot index times CountryData.ratio gives hours since midnight; with a ratio of
            // 0.5, slot 19 is 9.5 hours, so the calendar is set to 09:30 on the selected date.
            float slotHour = slot * CountryData.ratio;
            // A negative slot keeps past at true and is therefore never free.
            boolean past = true;
            if (slot >= 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, (int) slotHour);
                calendar.set(Calendar.MINUTE, (int)((slotHour - (int)slotHour) * 60));
                past = (calendar.getTimeInMillis() < System.currentTimeMillis());
            }

            if (past) {
                return false;
            }

            // Third rule: any active event on the selected date that belongs to the first master
            // blocks the slots it covers; with no master the id is 0 and events of every master
            // count.
            for (Event event: events) {
                int masterId = this.getFirstMaster() != null? this.getFirstMaster().id : 0;
                if (event.isActive() && event.date.equals(getSelectedDate()) && (event.master_id == masterId || masterId == 0)) {
                    float start = event.start_slot;
                    float end = event.end_slot;
                    // Event bounds are in hours; dividing by the ratio and truncating gives slot
                    // indexes with an exclusive end, so with a ratio of 0.5 an event from 9.5 to
                    // 11 blocks slots 19, 20 and 21.
                    int startInt = (int) (start / CountryData.ratio);
                    int endInt = (int) (end / CountryData.ratio);
                    if (slot >= startInt && slot < endInt) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Flips one slot between open and closed in the given list and tells the user with a
         * toast. It then saves the whole sorted list for the first master and page date through
         * AvailableSlots.replaceSlots and redraws the grid.
         */
        public void toggleSlot(ArrayList freeSlotsList, int indexFormula, Integer firstMasterId) {
            if (freeSlotsList.contains(indexFormula)) {
                // The cast to Integer selects remove(Object); without it the int would be taken as
                // a list position and a different element would be removed.
                freeSlotsList.remove( (Integer) indexFormula);
                Toast.makeText(getActivity(), getString(R.string.unavailable_time_for, AppUtils.formatDate(getSelectedDate()) + " "+ AppUtils.formatTime(indexFormula * CountryData.ratio)), Toast.LENGTH_SHORT).show();
            } else {
                freeSlotsList.add(indexFormula);
                Toast.makeText(getActivity(), getString(R.string.available_time_for, AppUtils.formatDate(getSelectedDate()) + " "+ AppUtils.formatTime(indexFormula * CountryData.ratio)), Toast.LENGTH_SHORT).show();
            }
            // Keeps the list ascending, the same order loadData produces, before it is saved.
            Collections.sort(freeSlotsList);
            int masterId = masters.get(0).id;
            Date date = AppUtils.copyCalendar(CalendarDayPageFragment.this.getDateCalendar()).getTime();
            new AvailableSlots(masterId, date, freeSlotsList).replaceSlots();
            gridView.invalidate();
        }

        @Override
        public List<Integer> getOpenedSlots() {
            return freeSlotsByMaster.get(getFirstMaster());
        }

        @Override
        public void onSlotLongClick(int slot) {
            showSlotsDialog(CalendarDayPageFragment.this, getFirstMaster(), getSelectedDate(), slot);
        }

        @Override
        public void toggleSlotWithCheck(int slot) {
            // Works on the first master's list, the only one the grid offers toggles for.
            toggleSlot(freeSlotsByMaster.get(getFirstMaster()), slot, getFirstMaster().id);
        }
    }

    public Calendar dateCalendar;
    public Calendar todayCalendar;

    /**
     * Collects a five-slot window centred on the long-pressed slot, from slot - 2 to slot + 2,
     * drops indexes outside the day, and passes the ones isSlotFree rejects to the schedule menu
     * as taken; for slot 1 the candidates are 0 to 3.
     */
    public static void showSlotsDialog(CalendarDayPageFragment fragment, Master master, Date date, int slots) {
        ArrayList<Integer> scheduledSlots = new ArrayList<>();
        for (int k = 0; k < 5; k++) {
            int scheduledSlot = slots - 2 + k;
            // 24 / ratio is the number of slots in a day, so only indexes from 0 to that count
            // minus one are kept.
            if (scheduledSlot < 0 || scheduledSlot >= 24.0F / CountryData.ratio) {
                continue;
            }
            if (!fragment.slotsState.isSlotFree(scheduledSlot)) {
                scheduledSlots.add(scheduledSlot);
            }
        }
        SessionCopyManager.instance.showScheduleSlotsMenu(fragment.getActivity(),
                master, date, fragment.freeSlotsByMaster.get(master), scheduledSlots, slots,
                new MasterRowListener(fragment, master));
    }

    @Override
    public void loadData() {

        // The result picks the strategy: when true, day-offs, schedule slots and, for one master,
        // free slots come from asynchronous caches; when false they are read synchronously from
        // local storage and only the events load is awaited.
        final boolean offline = isOffline();

        // counts the pending loads and rebuilds the view once all of them have finished
        final Runnable refresh = new Runnable() {

            private int remaining;

            {
                // One count per posted refresh: the events load, a day-off and a schedule fetch
                // per master, and one free-slot fetch for a single master. With one master and
                // isOffline() true that is 1 + 2 + 1 = 4; with isOffline() false it is just 1.
                this.remaining = offline? (1 + (masters.size() * 2)) : 1;
                if (offline && masters.size() == 1) {
                    this.remaining++;
                }
            }

            @Override
            public void run() {
                // Always posted to the view, so it runs on the UI thread and the counter needs no
                // locking; onDataLoaded runs only when the count reaches zero.
                if (--remaining == 0) {
                    onDataLoaded();
                }
            }
        };

        EventCache.getInstance().loadEvents(getDateCalendar(), getEndDate(), !offline, new EventCache.EventsListener() {
            @Override
            public void onEventsLoaded(List<Event> events) {
                // A result that arrives after the fragment is paused, or while no master is signed
                // in, is dropped without counting down.
                if (!isResumed() || GlobalData.getInstance().getMaster() == null) {
                    return;
                }
                CalendarDayPageFragment.this.events = events;
                Collections.sort(events, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        Event first = (Event) lhs;
                        Event second = (Event) rhs;
                        // Sorts by start_slot; signum turns the float difference into -1, 0 or 1,
                        // so a gap smaller than one hour is not truncated to 0 by the int cast.
                        return (int) Math.signum(first.start_slot - second.start_slot);
                    }
                });
                if (getView() != null) {
                    getView().post(refresh);
                }

            }
        });

        // The cache keys use the range from getRangeStart and getRangeEnd around the page date;
        // onEvent(DateHolder) evicts with the same bounds, so both must stay in step.
        final Calendar startRange = AppUtils.copyCalendar(AppUtils.getRangeStart(this.getDateCalendar()));
        final Calendar endRange = AppUtils.copyCalendar(AppUtils.getRangeEnd(this.getDateCalendar()));

        for (final Master master: masters) {
            if (offline) {
                DayoffsCache.getInstance().fetchDayoffs(master, startRange.getTime(), endRange.getTime(), new Callback<Dayoffs>() {

                    @Override
                    public void success(Dayoffs dayoffs, Response response) {

                        if (!CalendarDayPageFragment.this.isAdded()) {
                            return;
                        }

                        dayoffsByMaster.put(master, dayoffs);

                        // When a store exists it gets the page date's day-off flag and the fetched
                        // list, so later reads with isOffline() false see the same data.
                        if (dayoffsStores.containsKey(master)) {
                            dayoffsStores.get(master).setDayoff(getDateCalendar().getTime(),
                                    dayoffs.isDayoff(getDateCalendar().getTime()));

                            dayoffsStores.get(master).replaceDayoffs(dayoffs.dayoffs);
                        }

                        if (getView() != null) {
                            getView().post(refresh);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                        if (getView() == null || !isAdded()) {
                            return;
                        }

                        // A failed fetch still counts down, so the page is drawn with whatever
                        // data is present.
                        getView().post(refresh);
                    }
                });
            } else {
                if (dayoffsStores.containsKey(master)) {
                    dayoffsByMaster.put(master, dayoffsStores.get(master).getDayoffs(getDateCalendar().getTime()));
                }
            }
        }

        for (final Master master: masters) {
            if (offline) {
                DateRangeCache.getInstance().fetch(new DateRangeKey(master.id, startRange.getTime(), endRange.getTime()), new Callback<ArrayList<ScheduleSlots>>() {

                    @Override
                    public void success(ArrayList<ScheduleSlots> scheduleSlots, Response response) {

                        // The map is filled before the attachment check, so the data is kept even
                        // when no refresh is posted.
                        scheduleSlotsByMaster.put(master, scheduleSlots);

                        if (getView() == null || !isAdded()) return;
                        getView().post(refresh);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (getView() == null || !isAdded()) return;
                        getView().post(refresh);
                    }
                });
            } else {
                // Local path: schedule slots from the page date to getEndDate, which is the same
                // day.
                scheduleSlotsByMaster.put(master, (ArrayList) SalonUtils.getScheduleSlotsForMaster(this.getDateCalendar().getTime(), getEndDate().getTime(), master.id));
            }
        }

        if (offline && masters.size() == 1) { // getting free times only for single master
            for (final Master master: masters) {
                MasterRangeCache.getInstance().load(master, startRange.getTime(), endRange.getTime(), new Callback<Map<Date, ArrayList<Integer>>>() {
                    @Override
                    public void success(Map<Date, ArrayList<Integer>> dateListHashMap, Response response) {
                        // Map.get compares Dates by their exact instant, so only an entry stored
                        // under the page date's instant is found. A missing day becomes an empty
                        // list, and the result is also saved as AvailableSlots for the local path
                        // and the grid toggles.
                        ArrayList<Integer> freeSlots = (ArrayList<Integer>) dateListHashMap.get(getDateCalendar().getTime());
                        if (freeSlots == null) {
                            freeSlots = new ArrayList<>();
                        }
                        freeSlotsByMaster.put(master, freeSlots);
                        new AvailableSlots(master.id, getSelectedDate(), freeSlots).replaceSlots();

                        if (getView() == null || !isAdded()) return;
                        getView().post(refresh);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (getView() == null || !isAdded()) return;
                        getView().post(refresh);
                    }
                });
            }
        } else {

            // trying to get from AvailableSlots
            for (Master master: masters) {
                // A saved AvailableSlots row for this master and date takes precedence over any
                // computation.
                List<AvailableSlots> slots = AvailableSlots.findSlots(master.id, AppUtils.copyCalendar(this.getDateCalendar()).getTime());
                if (!slots.isEmpty()) {
                    freeSlotsByMaster.put(master, slots.get(0).slots);
                } else {
                    List<ScheduleSlots> scheduleSlots = SalonUtils.getScheduleSlotsForMaster(
                            this.getDateCalendar().getTime(), getEndDate().getTime(), master.id);
                    ScheduleSlots slotsByDate = !scheduleSlots.isEmpty()? scheduleSlots.get(0) : null;

                    // calculating manually
                    ArrayList<Integer> freeSlots = new ArrayList<>();
                    // Without a saved row, free slots are derived in layers: the weekly work day,
                    // narrowed to public_work_slots when present, then the dated ScheduleSlots,
                    // whose work_slots replace that layer, force_free_slots add and closed_slots
                    // remove.
                    WorkSlots workSlots = master.workSlots;
                    FixedSlots fixedSlots = master.public_work_slots;
                    HashMap<Integer, Boolean> booleanHashMap = new HashMap<>();
                    Calendar today = getDateCalendar();
                    // The weekday here comes from the page date.
                    WeekDay wd = workSlots != null? workSlots.getDayFirst(today.get(Calendar.DAY_OF_WEEK)) : new WeekDay();
                    List<Float> weekSlots = fixedSlots != null? fixedSlots.getDaySlots(today.get(Calendar.DAY_OF_WEEK)) : null;

                    for (int k = 0; k < 24.0F / CountryData.ratio; k++) {
                        if (k >= wd.start && k < wd.end) {
                            // Inside the weekly work span a slot is free unless public_work_slots
                            // exists and lacks its start hour, compared as an exact Float such as
                            // 9.5; outside the span it is closed. With start 18 and end 36, slots
                            // 18 to 35 can be free.
                            booleanHashMap.put(k, weekSlots != null? weekSlots.contains(k * CountryData.ratio) : true);
                        } else {
                            booleanHashMap.put(k, false);
                        }
                    }

                    if (slotsByDate != null) {

                        if (slotsByDate.work_slots != null) {

                            // clearing hours which are not in work_slots
                            for (int k = 0; k < 24.0F / CountryData.ratio; k++) {
                                // Every slot is overwritten here, so for a dated entry with
                                // work_slots the weekly and public layers are discarded.
                                booleanHashMap.put(k, slotsByDate.work_slots.contains(k));
                            }
                        }

                        // adding forced slots
                        if (slotsByDate.force_free_slots != null) {
                            for (Integer integer: slotsByDate.force_free_slots) {
                                booleanHashMap.put(integer, true);
                            }
                        }

                        // removing unavailable slots
                        if (slotsByDate.closed_slots != null) {
                            for (Integer integer: slotsByDate.closed_slots) {
                                // Applied after the forced slots, so a slot in both lists ends up
                                // closed.
                                booleanHashMap.put(integer, false);
                            }
                        }
                    }

                    for (Integer k: booleanHashMap.keySet()) {
                        if (booleanHashMap.get(k)) {
                            freeSlots.add(k);
                        }
                    }

                    // HashMap iteration order is unspecified, so the collected indexes are sorted
                    // before they are stored.
                    Collections.sort(freeSlots);
                    freeSlotsByMaster.put(master, freeSlots);
                }
            }
        }
    }

    /**
     * Saves and drops the existing stores before opening one per current master, so no store
     * remains for a master that has left the list.
     */
    public final void rebuildDayoffsStores() {
        releaseStores();
        for (Master master: masters) {
            dayoffsStores.put(master, new DayoffsStore(master.id));
        }
    }

    /**
     * Persists each store before clearing the map; called when the master list changes and in
     * onDetach.
     */
    public void releaseStores() {
        for (Master master: dayoffsStores.keySet()) {
            if (dayoffsStores.containsKey(master)) {
                dayoffsStores.get(master).save();
            }
        }
        dayoffsStores.clear();
    }

    /**
     * Handles a change on one date: if it is this page's day, the day-off, free-slot and schedule
     * caches of every master are evicted over the same range loadData queries, and scheduleRefresh
     * is called.
     */
    public void onEvent(DateHolder dateHolder) {
        if (AppUtils.isSameDay(dateHolder.date, dateCalendar.getTime())) {
            final Date startRange = AppUtils.copyCalendar(AppUtils.getRangeStart(this.getDateCalendar())).getTime();
            final Date endRange = AppUtils.copyCalendar(AppUtils.getRangeEnd(this.getDateCalendar())).getTime();
            for (Master master: masters) {
                DayoffsCache.getInstance().removeDayoffs(master, startRange, endRange);
                MasterRangeCache.getInstance().evict(master, startRange, endRange);
                DateRangeCache.getInstance().evict(master, startRange, endRange);
            }
            scheduleRefresh();
        }
    }

    @Override
    public void onDataLoaded() {

        // Also reached from the delayed refresh; it returns once the view is gone or onDestroyView
        // has cleared scrollView.
        if (getView() == null || scrollView == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);

        if (!masters.isEmpty() && isAdded()) {

            if (this.events == null) {
                this.events = new ArrayList<>();
            }

            // The timeline column is wider when slot toggles show, and the names row and day
            // columns are shifted right by the same width.
            int timelineWidth = (int) (slotsState.hasScheduledSlots()? getResources().getDimension(R.dimen.calendar_day_timeline_width_with_slot_state) : getResources().getDimension(R.dimen.calendar_day_timeline_width));

            ((RelativeLayout.LayoutParams) namesContainer.getLayoutParams()).setMargins(timelineWidth, 0, 0, 0);
            ((RelativeLayout.LayoutParams) dayView.getLayoutParams()).setMargins(timelineWidth, 0, 0, 0);

            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWaitListener(this));

            // Union of the visible slot range over all masters as {first, last}; stays null while
            // no master contributes a range.
            int[] maxSlots = null;
            for (Master master: masters) {

                final ArrayList<Event> eventsByMaster = Event.filterByMaster(events, master);

                Calendar calendar = this.getDateCalendar();
                // Number of slots in a day. slotIndexes has one entry per slot: -2 outside working
                // time, -1 for working but empty, otherwise the index of the covering event in
                // eventsByMaster.
                int eventsCount = Math.round(24.0F / CountryData.ratio);
                int[] slotIndexes = new int[eventsCount];
                Arrays.fill(slotIndexes, -2);

                WorkSlots workSlots = master.workSlots;
                if (workSlots != null) {

                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // Working time is marked only on a day that is not a day off for this master;
                    // events are placed below in either case.
                    if (!dayoffsByMaster.containsKey(master) || !dayoffsByMaster.get(master).isDayoff(calendar.getTime())) {

                        ArrayList<WeekDay> daySlotsList = workSlots.getDayList(calendar.get(Calendar.DAY_OF_WEEK));
                        ArrayList<WeekDay> notWorkSlotsList = new ArrayList<>();
                        if (daySlotsList.isEmpty() || (daySlotsList.size() == 1 && daySlotsList.get(0).start == 0 && daySlotsList.get(0).end == 0)) {
                            // empty work slots (got to be a day off, just a safety measure)
                            notWorkSlotsList.add(new WeekDay(0, 24 * 4));

                        } else {

                            boolean[] bits = new boolean[(int) (24.0F / CountryData.ratio) + 1];
                            for (WeekDay daySlots: daySlotsList) {
                                for (int i = daySlots.start; i < daySlots.end; i++) {
                                    bits[i] = true;
                                }
                            }
                            for (int i = 0; i < bits.length; i++) {
                                if (!bits[i]) {
                                    WeekDay slots = new WeekDay();
                                    slots.start = i;
                                    while (i < bits.length && !bits[i]) i++;
                                    slots.end = i;
                                    notWorkSlotsList.add(slots);
                                }
                            }
                        }

                        // slotsMinSecondAll ends as the earliest start and slotsMinFirstAll as the
                        // latest end over the day's work spans, so breaks between spans still
                        // count as working: spans 36-52 and 56-72 give 36 to 72. An empty list
                        // leaves 96 above 0, which yields the empty range {0, 0}.
                        int slotsMinFirstAll = 0;
                        int slotsMinSecondAll = 24 * 4;

                        for (WeekDay wd: daySlotsList) {
                            slotsMinSecondAll = Math.min(slotsMinSecondAll, wd.start);
                            slotsMinFirstAll = Math.max(slotsMinFirstAll, wd.end);
                        }

                        int[] slotsMinMax = new int[]{0, 0};
                        if (slotsMinSecondAll > slotsMinFirstAll) {
                            slotsMinMax[0] = 0;
                            slotsMinMax[1] = 0;
                        } else {
                            slotsMinMax[0] = slotsMinSecondAll;
                            slotsMinMax[1] = slotsMinFirstAll;
                        }

                        WeekDay wd = new WeekDay();
                        wd.start = slotsMinMax[0]; wd.end = slotsMinMax[1];

                        ScheduleSlots daySlots = findScheduleSlots(master);

                        // A dated schedule with work slots overrides the weekly range, with its
                        // end clamped to the number of slots in a day.
                        if (daySlots != null && !daySlots.isWorkSlotsEmpty()) {
                            wd.start = daySlots.getWorkStartSlot();
                            wd.end = Math.min(daySlots.getWorkEndSlot(), Math.round(24.0F / CountryData.ratio));
                        }

                        int startTimeSlot = wd.start;
                        int endTimeSlot = wd.end;

                        // Arrays.fill takes an exclusive end, so slot endTimeSlot itself stays -2.
                        Arrays.fill(slotIndexes, startTimeSlot, endTimeSlot, -1);
                    }

                    // Events are written in list order, so where two overlap the later one in
                    // eventsByMaster owns the shared slots.
                    for (int i = 0; i < eventsByMaster.size(); i++) {
                        final Event event = eventsByMaster.get(i);
                        if (event.isOnDate(calendar)) {
                            if (event.getKindOrDefault() == Event.EventType.invalid) {
                                continue;
                            }
                            if (event.getKindOrDefault() == Event.EventType.event && event.contact == null) {
                                continue; // invalid event
                            }
                            // Only waiting, accepted, done and not_sync events occupy slots.
                            if (event.state != Event.EventState.waiting && event.state != Event.EventState.accepted && event.state != Event.EventState.done && event.state != Event.EventState.not_sync) {
                                continue;
                            }
                            // The start is clamped to 0 and the loop stops at the array end, so an
                            // event reaching before midnight or past the day stays inside the
                            // array.
                            int startSlot = (int) (event.start_slot / CountryData.ratio);
                            int endSlot = (int) (event.getEndSlot() / CountryData.ratio);
                            if (startSlot < 0) {
                                startSlot = 0;
                            }
                            for (int k = startSlot; k < endSlot && k < slotIndexes.length; k++) {
                                slotIndexes[k] = i;
                            }
                        }
                    }
                }
                // After the loop this holds the array of the last master in masters.
                this.slotIndexes = slotIndexes;

                int dayOfWeek = dateCalendar.get(Calendar.DAY_OF_WEEK);
                int slotIndex = 0;

                // A day off changes the range logic only when a single master is shown; with two
                // or more columns the normal path is used.
                final boolean dayOff = dayoffsByMaster.containsKey(master) && dayoffsByMaster.get(master).isDayoff(getSelectedDate()) && masters.size() < 2;

                if (!dayOff) {
                    // Normal path: slotIndex becomes the first slot not marked -2 and eventsCount
                    // the last such slot; when nothing is marked both end at 0. Marks from 36 to
                    // 71 give 36 and 71.
                    for (slotIndex = 0; slotIndex < eventsCount; slotIndex++) {
                        if (slotIndexes[slotIndex] != -2) {
                            break;
                        }
                    }
                    if (slotIndex >= eventsCount) {
                        slotIndex = 0;
                    }
                    eventsCount--;
                    for (; eventsCount > -1; eventsCount--) {
                        if (slotIndexes[eventsCount] != -2) {
                            break;
                        }
                    }
                    if (eventsCount <= -1) {
                        eventsCount = 0;
                    }
                    if (eventsCount == 0) {
                        slotIndex = 0;
                    }
                } else {
                    // Day-off path: the range is the weekly work day, widened to cover every
                    // marked slot; when events exist but no slot is marked, the end becomes 96 and
                    // covers the whole day.
                    WeekDay wd = master.workSlots != null? master.workSlots.getDayFirst(dayOfWeek) : new WeekDay();
                    int startWorkSlot = wd.start;
                    int endWorkSlot = wd.end;
                    if (!eventsByMaster.isEmpty()) {
                        for (slotIndex = 0; slotIndex < eventsCount; slotIndex++) {
                            if (slotIndexes[slotIndex] != -2) {
                                break;
                            }
                        }
                        if (slotIndex >= eventsCount) {
                            slotIndex = 0;
                        }
                        eventsCount--;
                        for (; eventsCount > -1; eventsCount--) {
                            if (slotIndexes[eventsCount] != -2) {
                                break;
                            }
                        }
                        if (eventsCount <= -1) {
                            eventsCount = 24 * 4;
                        }
                        slotIndex = Math.min(startWorkSlot, slotIndex);
                        eventsCount = Math.max(endWorkSlot, eventsCount);
                    } else {
                        slotIndex = startWorkSlot;
                        eventsCount = endWorkSlot;
                    }
                }
                // One slot of padding on each side when anything is shown, so 36 to 71 becomes 35
                // to 72; the end grows only while it is below the last slot index, so it never
                // passes it.
                if (eventsCount > 0 || eventsByMaster.size() > 0) {
                    if (slotIndex > 0) {
                        slotIndex--;
                    }
                    if (eventsCount > 0 && eventsCount < (int) (24.0F / CountryData.ratio) - 1) {
                        eventsCount++;
                    }
                }
                // A day off with nothing to show still gets the whole day.
                if (eventsCount == 0 && dayOff) {
                    eventsCount = (int) (24.0F / CountryData.ratio) - 1;
                }

                int[] slotsMinMax = new int[]{slotIndex, eventsCount};

                // for a single master, the range is widened to the free slots plus one slot above the first one
                if (freeSlotsByMaster.containsKey(master) && !freeSlotsByMaster.get(master).isEmpty() && masters.size() < 2) {
                    ArrayList<Integer> freeSlots = freeSlotsByMaster.get(master);
                    int minSlot = (int) (24.0F / CountryData.ratio);
                    int maxSlot = 0;
                    for (Integer i: freeSlots) {
                        if (i < minSlot) {
                            minSlot = i;
                        }
                        if (i > maxSlot) {
                            maxSlot = i;
                        }
                    }
                    minSlot = Math.max(0, minSlot - 1);
                    int[] minMax = new int[] {minSlot, maxSlot};
                    slotsMinMax[0] = Math.min(slotsMinMax[0], minMax[0]);
                    slotsMinMax[1] = Math.max(slotsMinMax[1], minMax[1]);
                }

                // A {0, 0} pair means no range and is left out; otherwise the pairs are merged by
                // keeping the smaller start and the larger end.
                if (slotsMinMax[0] != 0 || slotsMinMax[1] != 0) {
                    if (maxSlots == null) {
                        maxSlots = slotsMinMax;
                    } else {
                        int[] slots = slotsMinMax;
                        slotsMinMax = maxSlots;
                        maxSlots = slots;
                        maxSlots = new int[] {
                                slotsMinMax[0] < maxSlots[0]? slotsMinMax[0] : maxSlots[0],
                                slotsMinMax[1] > maxSlots[1]? slotsMinMax[1] : maxSlots[1]
                        };
                    }
                }
            }

            if (maxSlots == null) {
                // Fallback when no master contributed a range: the whole day.
                maxSlots = new int[]{ 0, (int) (24.0F / CountryData.ratio) - 1 };
            }

            gridView.startHour = maxSlots[0];
            // endHour is exclusive. A union of [8, 20] gives a grid from 8 up to 21, which is 13
            // rows; the height below uses the same count.
            gridView.endHour = maxSlots[1] > 0? maxSlots[1] + 1 : 0;
            gridView.showGrid = true;
            gridView.requestLayout();
            gridView.setSlotsStateDelegate(this.slotsState);

            ViewGroup.LayoutParams dayViewLayoutParams = dayView.getLayoutParams();
            // The same row count as endHour - startHour. getDimension already returns pixels and
            // applyDimension with the pixel unit leaves the value unchanged, so the height is rows
            // times the item height.
            float totalSlots = (maxSlots[1] > 0? maxSlots[1] + 1 : 0) - maxSlots[0];
            float slotHeightDp = getResources().getDimension(R.dimen.calendar_day_timeline_time_item_height);
            float slotHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, slotHeightDp, getResources().getDisplayMetrics());

            dayViewLayoutParams.height = (int) (totalSlots * slotHeightPx);

            // Name headers are built only in employer mode with a signed-in master; each column
            // gets an equal share of the screen width left over after the timeline.
            if (getActivity() != null && GlobalData.getInstance().getMaster() != null && ActiveQuery.isEmployer() && isAdded() && namesContainer != null) {
                int fullWidth = getResources().getDisplayMetrics().widthPixels;
                int columnWidth = (int) ((fullWidth - (slotsState.hasScheduledSlots()? getResources().getDimension(R.dimen.calendar_day_timeline_width_with_slot_state) : getResources().getDimension(R.dimen.calendar_day_timeline_width))) / masters.size());
                namesContainer.removeAllViews();
                int viewId = 0;
                for (Master master: masters) {
                    if (master == null) continue;
                    FontedTextView counterText = new FontedTextView(getActivity());
                    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(columnWidth - 1, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Label ids start at 1 so RelativeLayout rules can refer to them, and each
                    // label is offset by its column index times the column width.
                    layoutParams.setMargins(1 + (viewId * columnWidth), 0, 0, 0);
                    counterText.setLayoutParams(layoutParams);
                    counterText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    counterText.setLines(2);
                    counterText.setId(++viewId);
                    counterText.setEllipsize(TextUtils.TruncateAt.END);
                    String name = master.getName();

                    // A column is labelled as a day off when the day-off data says so, or when no
                    // dated schedule exists and the weekly work day ends at slot 0.
                    final boolean dayOff = (dayoffsByMaster.containsKey(master) && dayoffsByMaster.get(master).isDayoff(getSelectedDate())) || (findScheduleSlots(master) == null && master.workSlots != null && master.workSlots.getDayFirst(getDateCalendar().get(Calendar.DAY_OF_WEEK)).end == 0);
                    if (dayOff) {
                        labelBuilder.setLength(0);
                        labelBuilder.append(name).append("\n").append(getString(R.string.day_off));
                        name = labelBuilder.toString();
                    }

                    counterText.setText(name);

                    if (viewId - 1 < masters.size()) {
                        // A one-pixel divider, 20dp high, at the column's left edge and aligned to
                        // the label's bottom through the label id.
                        View delimiter = new View(getActivity());
                        delimiter.setBackgroundColor(getResources().getColor(R.color.delimeter_color));
                        RelativeLayout.LayoutParams delimiterParams = new RelativeLayout.LayoutParams(1, (int) AppUtils.dpToPx(20.0F, getActivity()));
                        delimiterParams.addRule(RelativeLayout.ALIGN_BOTTOM, viewId);
                        delimiterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        delimiterParams.setMargins((viewId - 1) * columnWidth, 0, 0, 0);
                        delimiter.setLayoutParams(delimiterParams);
                        namesContainer.addView(delimiter);
                    }

                    namesContainer.addView(counterText);
                }
            }

            // Passes the merged range along with the data, so the day view works over the same
            // slots as the grid.
            dayView.setData(this.getSelectedDate(), events, masters, dayoffsByMaster, scheduleSlotsByMaster, maxSlots);
        }

        this.getView().post(new Runnable() {
            public void run() {
                if (isAdded() && getActivity() != null && scrollView != null) {
                    // A sticky Placeholder event on the bus scrolls the page to the bottom after
                    // the layout pass.
                    if (EventBus.getDefault().getStickyEvent(Placeholder.class) != null) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }

                    getActivity();
                    getActivity().getSupportFragmentManager();
                    CalendarDayPageFragment.this.getSelectedDate();
                }
            }
        });
    }

    /**
     * When the content has a height and no position exists yet, the offset is the time of day
     * elapsed as a fraction of the content height. At 06:00 with content 2000px high, progress is
     * 0.25 and the position is 500.
     */
    public final int getInitialScrollY() {
        if ((scrollView.getChildAt(0).getHeight() > 0) && scrollPosition < 0) {
            Calendar cal = LocaleHelper.instance.getLocaleCalendar();
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            float progress = ((float)(System.currentTimeMillis() - cal.getTimeInMillis())) / (1000 * 60 * 60 * 24);
            scrollPosition = Math.round(scrollView.getChildAt(0).getHeight() * progress);
        }
        return scrollPosition;
    }

    /**
     * Applies a new employee list only when the holder's flag is set: cached events for the date
     * are invalidated, the own master fills an empty list, and the dayoff stores are rebuilt for
     * the new keys.
     */
    public void onEvent(MasterListHolder holder) {
        if (holder.flag) {
            EventCache.getInstance().invalidateCache(getSelectedDate());
            this.masters = holder.masters;
            if (this.masters.isEmpty() && GlobalData.getInstance().getMaster() != null) {
                this.masters.add(GlobalData.getInstance().getMaster());
            }
            this.rebuildDayoffsStores();
        }
    }

    /**
     * Returns the first schedule entry of this master whose day matches the selected date, or null
     * when the list is missing, empty or has no match.
     */
    public final ScheduleSlots findScheduleSlots(Master master) {
        if (scheduleSlotsByMaster.get(master) != null && !scheduleSlotsByMaster.get(master).isEmpty()) {
            for (ScheduleSlots scheduleSlots: scheduleSlotsByMaster.get(master)) {
                if (AppUtils.isSameDay(scheduleSlots.day, this.getSelectedDate())) {
                    return scheduleSlots;
                }
            }
        }

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Seeds the maps synchronously from local data so the first draw has content; free slots
        // are taken only from saved AvailableSlots here.
        for (Master master: masters) {
            if (dayoffsStores.containsKey(master)) {
                dayoffsByMaster.put(master, dayoffsStores.get(master).getDayoffs(getDateCalendar().getTime()));
            }

            scheduleSlotsByMaster.put(master, (ArrayList) SalonUtils.getScheduleSlotsForMaster(AppUtils.copyCalendar(getDateCalendar()).getTime(), AppUtils.copyCalendar(getEndDate()).getTime(), master.id));

            // trying to get from AvailableSlots
            List<AvailableSlots> slots = AvailableSlots.findSlots(master.id, AppUtils.copyCalendar(getDateCalendar()).getTime());
            if (!slots.isEmpty()) {
                freeSlotsByMaster.put(master, slots.get(0).slots);
            }
        }

        final User user = GlobalData.getInstance().getCurrentUser();
        Calendar dateStart = getDateCalendar();
        Calendar dateEnd = (Calendar) getDateCalendar().clone();
        dateEnd.add(Calendar.DAY_OF_YEAR, 1);
        // Events from the page date up to the next day, read locally for the first draw; the
        // events callback in loadData replaces them.
        this.events = SalonUtils.getEventsBetween(user, dateStart, dateEnd);
        onDataLoaded();

        // Called after the first draw, so the page shows local data while the loadData callbacks
        // fetch the rest.
        loadData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the shared offset, which another page may have changed while this one was
        // paused.
        this.scrollView.setScrollY(getInitialScrollY());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved selection is used only in employee mode. The list falls back to the
        // own master, and it stays empty when there is none.
        if (GlobalData.getInstance().getMaster() != null && ActiveQuery.isEmployer()) {
            masters = EmployeeSelectionHelper.loadSelectedMasters(getActivity(), true);
            if (masters.isEmpty()) {
                masters.add(GlobalData.getInstance().getMaster());
            }
        } else {
            masters = new ArrayList<>();
            if (GlobalData.getInstance().getMaster() != null) {
                masters.add(GlobalData.getInstance().getMaster());
            }
        }

        this.rebuildDayoffsStores();
        this.uploader = new EmployeeSelectionDialog.MasterSlotsUploader();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so the onEvent handlers can run while no
        // view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SessionCopyManager.instance.onActivityResult(requestCode, resultCode, data);
        // Every result goes both to the session copy manager and to the slot uploader.
        this.uploader.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_calendar_day_page, container, false);

        // Captured when the view is created; hasScheduledSlots compares the page date against it.
        this.todayCalendar = AppUtils.copyCalendar(LocaleHelper.instance.getLocaleCalendar());

        this.dayView = (DayCalendarView) rootView.findViewById(R.id.employee_calendar_day_view);
        this.gridView = (CalendarGridView) rootView.findViewById(R.id.calendar_day_lines);
        this.namesContainer = (RelativeLayout) rootView.findViewById(R.id.employee_calendar_names_container);

        this.progressBar = (ProgressBar) rootView.findViewById(com.facebook.R.id.progress_bar);
        this.dayView.setOnDayCalendarClickListener(this);
        this.dayView.setEventLongClickListener(this);
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) this.namesContainer.getLayoutParams();
        scrollParams.setMargins(scrollParams.leftMargin, scrollParams.topMargin, scrollParams.rightMargin, scrollParams.bottomMargin);
        // Name headers exist only in employer mode with a signed-in master.
        if (GlobalData.getInstance().getMaster() == null || !ActiveQuery.isEmployer()) {
            this.namesContainer.setVisibility(View.GONE);
        }
        this.scrollView = (CustomScrollView) rootView.findViewById(R.id.calendar_day_scroll_view);
        this.scrollView.setScrollY(getInitialScrollY());
        // Every scroll stores the offset in the static field and broadcasts "scroll", so other
        // pages move to it through scrollReceiver.
        this.scrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
            @Override
            public void onScrolled(CustomScrollView scrollView, int x, int y, int oldX, int oldY) {
                CalendarDayPageFragment.scrollPosition = y;
                Intent intent = new Intent("scroll");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scrollReceiver, new IntentFilter("scroll"));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that onDataLoaded, the posted runnables and scrollReceiver stop touching the
        // old view.
        this.scrollView = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.scrollReceiver);
    }

    @Override
    public void onDetach() {
        // Saves the stores before leaving and drops the bus registration made in onAttach.
        this.releaseStores();
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Builds the page date on first use from the "date_millis" argument in a locale calendar,
     * defaulting to GlobalData's calendar; every call returns it through AppUtils.copyCalendar.
     */
    public final Calendar getDateCalendar() {
        if (dateCalendar == null) {
            long timeInMillis = getArguments().getLong("date_millis", GlobalData.getInstance().getCalendar().getTimeInMillis());
            dateCalendar = LocaleHelper.instance.getLocaleCalendar();
            dateCalendar.setTimeInMillis(timeInMillis);
        }
        return AppUtils.copyCalendar(dateCalendar);
    }

    @Override
    public Calendar getEndDate() {
        // The page covers one day, so the end date is a clone of the start, and ranges built from
        // both describe that single day.
        return (Calendar) getDateCalendar().clone();
    }

    @Override
    public Calendar getStartDate() {
        return getDateCalendar();
    }

    /**
     * Cached on first use, so equals checks such as event.date.equals in isSlotFree keep comparing
     * against the same Date.
     */
    public final Date getSelectedDate() {
        if (selectedDate == null) {
            selectedDate = getDateCalendar().getTime();
        }
        return selectedDate;
    }

    public BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Moves only when the offset differs, which keeps the page that sent the broadcast
            // from scrolling itself again.
            if (scrollView != null && scrollView.getScrollY() != scrollPosition) {
                scrollView.setScrollY(scrollPosition);
            }
        }
    };

    /**
     * Refreshes when the announced dates include this page's date; contains uses Date.equals, so
     * the instant must match exactly.
     */
    public void onEvent(ThreeDayWindow dayWindow) {
        Calendar selectedDay = getDateCalendar();
        if (dayWindow.dates.contains(AppUtils.copyCalendar(selectedDay).getTime())) {
            scheduleRefresh();
        }
    }

    @Override
    public String getScreenName() {
        return "CalendarDayPageFragment";
    }

    @Override
    public void onDayClick(final Event event, final Master master, final int timeSlot, final boolean freeTime) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                GlobalData.getInstance().setCurrentEmployee(master);
                if (event == null) {
                    int slotsCount = Math.round((24.0F / CountryData.ratio));
                    // Converts the slot index to an hour: with 48 slots a day, slot 19 becomes 19
                    // / 48 * 24 = 9.5.
                    float from = (float) timeSlot / slotsCount * 24.0F;
                    SessionWizardActivity.start(getDateCalendar().getTimeInMillis(), from, freeTime, getActivity());
                } else if (event.getKindOrDefault() != Event.EventType.busy) {
                    Intent sessionIntent = new Intent(getActivity(), SessionActivity.class);
                    sessionIntent.putExtra("view", true);
                    sessionIntent.putExtra("event_id", event.id);
                    startActivity(sessionIntent);
                } else if (!isOffline()) {
                    AppUtils.showToast(getActivity(), R.string.not_available_offline);
                } else {
                    Intent sessionIntent = new Intent(getActivity(), SessionActivity.class);
                    sessionIntent.putExtra("edit_non_working", true);
                    sessionIntent.putExtra("event_id", event.id);
                    startActivity(sessionIntent);
                }
                gridView.invalidate();
            }
        };

        if (master.id == GlobalData.getInstance().getMaster().id) {
            runnable.run();
        } else {
            getActivity();
            SalonUtils.checkSubscription(allowed -> {
                if (!isResumed()) {
                    return;
                }
                if (allowed) {
                    runnable.run();
                } else if (getActivity() != null) {
                    SubscriptionDialogActivity.start(getActivity(), "can_be_employer");
                }
            });
        }
    }

    @Override
    public void onEmptySlotLongClick(final Master employee, final Date date, final int slots) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (getActivity() != null && SessionCopyManager.instance.hasCopiedEvent()) {
                    SessionCopyManager.instance.showInsertSlotsMenu(getActivity(), employee, getSelectedDate(), slots);
                }
            }
        };

        if (employee.id == GlobalData.getInstance().getMaster().id) {
            runnable.run();
        } else {
            getActivity();
            SalonUtils.checkSubscription(allowed -> {
                if (!isResumed()) {
                    return;
                }
                if (allowed) {
                    runnable.run();
                } else if (getActivity() != null) {
                    SubscriptionDialogActivity.start(getActivity(), "can_be_employer");
                }
            });
        }

    }

    @Override
    public void onEventLongClick(final Event event, final Master master, final Date date, final int position) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                SessionCopyManager.instance.showSessionMenu(CalendarDayPageFragment.this, event, new BookSlotTask(CalendarDayPageFragment.this, master, date, position));
            }
        };

        if (master.id == GlobalData.getInstance().getMaster().id) {
            runnable.run();
        } else {
            getActivity();
            SalonUtils.checkSubscription(allowed -> {
                if (!isResumed()) {
                    return;
                }
                if (allowed) {
                    runnable.run();
                } else if (getActivity() != null) {
                    SubscriptionDialogActivity.start(getActivity(), "can_be_employer");
                }
            });
        }

    }
}
