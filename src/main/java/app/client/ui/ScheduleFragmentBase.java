/*
 * Base class for schedule screens. A subclass supplies the date range and reacts in onDataLoaded.
 * loadData fills the shared events, dayOffs and scheduleSlots fields from event, day-off and slot
 * sources, and a countdown runnable calls onDataLoaded once every asynchronous source has posted
 * back to the view. onResume requests a reload shortly after the fragment resumes, if an employee
 * is selected.
 */
package app.client.ui;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.availability.DayoffsStore;
import app.cache.range.DateRangeCache;
import app.cache.range.DateRangeKey;
import app.connection.OnlineAwareFragment;
import app.storage.SalonUtils;
import app.util.ApiDateConverter;
import app.util.DayoffsCache;
import app.util.EventCache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.ScheduleSlots;

public abstract class ScheduleFragmentBase extends OnlineAwareFragment {

    /**
     * Only the asynchronous success path clears this set. The other path adds to it, and
     * scheduleSlots is never cleared, only overwritten per day.
     */
    public HashSet<Date> dayOffs = new HashSet<>();
    public HashMap<Date, ScheduleSlots> scheduleSlots = new HashMap<>();
    public List<Event> events;
    public int[] slotIndexes;
    /**
     * Skips the reload once the view is gone, for example when it fires after the view has been
     * destroyed.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                loadData();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // loadData reads the current employee's id, so the refresh is only scheduled when one is
        // set.
        if (GlobalData.getInstance().getCurrentEmployee() != null) {
            scheduleRefresh();
        }
    }

    /**
     * Loads data in background, displaying it after that.
     */
    public void loadData() {
        final boolean isOffline = isOffline();

        // Counts the asynchronous sources expected to post back. When isOffline() is true, the
        // events, day-off and slot callbacks each post once, so the count goes 3, 2, 1, 0 and
        // onDataLoaded runs on the third post. Otherwise only the events callback posts. Posting
        // to the view keeps every decrement on the main thread.
        final Runnable completion = new Runnable() {
            public int remaining = isOffline ? 3 : 1;
            @Override
            public void run() {
                if (--remaining == 0) {
                    onDataLoaded();
                }
            }
        };

        // The third argument is the negation of isOffline().
        EventCache.getInstance().loadEvents(getStartDate(), getEndDate(), !isOffline, new EventCache.EventsListener() {
            @Override
            public void onEventsLoaded(List<Event> loadedEvents) {
                // When the fragment is not resumed or there is no master, the result is dropped,
                // so completion never runs for this load.
                if (!isResumed() || GlobalData.getInstance().getMaster() == null) {
                    return;
                }
                events = loadedEvents;
                Collections.sort(events, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        Event leftEvent = (Event) lhs;
                        Event rightEvent = (Event) rhs;
                        // Sorts events by start_slot, earliest first, and signum turns the
                        // difference into -1, 0 or 1 before the int cast.
                        return (int) Math.signum(leftEvent.start_slot - rightEvent.start_slot);
                    }
                });
                if (getView() != null) {
                    getView().post(completion);
                }
            }
        });

        // A copy of the end date is passed, so the day-off fetch cannot change the calendar that
        // getEndDate returns.
        final Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(getEndDate().getTimeInMillis());

        // The day-off store is keyed by the current employee, and this is where loadData needs
        // that employee to be non-null.
        final DayoffsStore store = new DayoffsStore(GlobalData.getInstance().getCurrentEmployee().id);

        if (isOffline) {
            DayoffsCache.getInstance().fetchDayoffs(
                    GlobalData.getInstance().getCurrentEmployee(),
                    getStartDate().getTime(), endCalendar.getTime(),
                    new Callback<Dayoffs>() {
                        @Override
                        public void success(Dayoffs dayoffs, Response response) {
                            // The set is cleared before filling, so after success it matches the
                            // fetched list exactly. That list is also saved to the store for the
                            // other path.
                            dayOffs.clear();
                            for (String dayOff : dayoffs.dayoffs) {
                                dayOffs.add(new ApiDateConverter(dayOff).toDate());
                            }

                            store.replaceDayoffs(dayoffs.dayoffs);
                            store.save();

                            if (getView() != null) {
                                getView().post(completion);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Failure still posts completion, so one failed source does not stop
                            // onDataLoaded from running.
                            if (getView() != null) {
                                getView().post(completion);
                            }
                        }
                    }
            );
        } else {
            // This path reads day-offs from the store, looked up by the start date only.
            for (String date : store.getDayoffs(getStartDate().getTime()).dayoffs) {
                dayOffs.add(ApiDateConverter.parse(date));
            }
        }

        if (isOffline) {
            DateRangeCache.getInstance().fetch(
                    new DateRangeKey(
                            GlobalData.getInstance().getCurrentEmployee().id,
                            getStartDate().getTime(),
                            getEndDate().getTime()),
                    new Callback<ArrayList<ScheduleSlots>>() {
                        @Override
                        public void success(ArrayList<ScheduleSlots> loadedSlots, Response response) {
                            for (ScheduleSlots daySlots : loadedSlots) {
                                // Slots are keyed by their day, so a later load replaces the entry
                                // for the same day.
                                scheduleSlots.put(daySlots.day, daySlots);
                            }
                            // Completion is posted only when the fragment is still attached and
                            // has a view.
                            if (isAdded() && getView() != null) {
                                getView().post(completion);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (isAdded() && getView() != null) {
                                getView().post(completion);
                            }
                        }
                    }
            );
        } else {
            for (ScheduleSlots slots : (ArrayList<ScheduleSlots>) ((SalonUtils) null)
                    .getScheduleSlots(getStartDate().getTime(), getEndDate().getTime())) {
                scheduleSlots.put(slots.day, slots);
            }
        }
    }

    public void scheduleRefresh() {
        if (getView() != null) {
            // Removing the pending runnable first means repeated calls leave a single refresh, 30
            // ms after the last call.
            getView().removeCallbacks(refreshRunnable);
            getView().postDelayed(refreshRunnable, 30);
        }
    }

    public abstract Calendar getStartDate();

    public abstract Calendar getEndDate();

    public abstract void onDataLoaded();
}
