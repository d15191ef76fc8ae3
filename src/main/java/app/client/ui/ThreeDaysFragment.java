/*
 * Shows three side-by-side columns of free time slots for consecutive days, starting dayOffset
 * days after startDate, inside a host that receives slot picks. onCreate reads the start date and
 * shift from arguments, and onCreateView builds the three lists with first adapters. onResume
 * fills the headers and gets slot data from the ThreeDaysActivity's SlotLoader: cached per day,
 * loaded with one server request, or built locally when offline. Each column registers a listener
 * on its day's cache entry, so slots that arrive later rebuild that column's adapter.
 */
package app.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.api.callbacks.RequestManager;
import app.availability.RangeCallback;
import app.availability.SlotLoader;
import app.connection.ConnectionManager;
import app.ui.adapter.DayTimeSlotAdapter;

import app.db.ActiveQuery;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import ru.dalvetix.screens.ThreeDaysActivity;

public class ThreeDaysFragment extends BaseFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; each column's adapter is given it.
     */
    public OnDaySelectedListener listener;
    /**
     * Now by default, or the non-zero "start_date" argument.
     */
    public Calendar startDate = Calendar.getInstance();
    public RecyclerView leftList;
    public RecyclerView centerList;
    public RecyclerView rightList;
    /**
     * Slot values shown by each column, replaced whenever that column's slots load.
     */
    public ArrayList<Integer> leftSelection = new ArrayList<>();
    public ArrayList<Integer> centerSelection = new ArrayList<>();
    public ArrayList<Integer> rightSelection = new ArrayList<>();
    /**
     * Range is 0 to 2, from the "shift" argument. The header and slot dates in onResume use it.
     */
    public int dayOffset = 0;
    public DayTimeSlotAdapter leftAdapter;
    public DayTimeSlotAdapter centerAdapter;
    public DayTimeSlotAdapter rightAdapter;

    @Override
    public void onResume() {
        super.onResume();
        Activity parentActivity = getActivity();
        // Only a ThreeDaysActivity host supplies the SlotLoader; with any other host the columns
        // stay as onCreateView built them.
        if (parentActivity instanceof ThreeDaysActivity) {
            SlotLoader slotFinder = ((ThreeDaysActivity) parentActivity).slotFinder;

            // Slot dates are startDate plus dayOffset, plus 0, 1 and 2 days, like the headers.
            Calendar calendar = (Calendar) startDate.clone();
            calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
            View view = getView();

            // With startDate on a Monday and dayOffset 1, the three dates are Tuesday, Wednesday
            // and Thursday at startDate's time of day.
            Date[] dates = new Date[3];
            for (int i = 0; i < dates.length; i++) {
                dates[i] = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            TextView tempView;
            {
                // The headers restart from startDate plus dayOffset; for each column, bindDate
                // returns a view that then gets the short weekday name.
                calendar = (Calendar) startDate.clone();
                calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
                tempView = (TextView) view.findViewById(R.id.left_header_date);
                tempView = (TextView) ActiveQuery.bindDate(calendar, tempView, view, R.id.left_header_day);
                ActiveQuery.setDisplayName(calendar, Calendar.DAY_OF_WEEK, Calendar.SHORT, tempView);
                calendar.add(Calendar.DAY_OF_MONTH, 1);

                tempView = (TextView) view.findViewById(R.id.center_header_date);
                tempView = (TextView) ActiveQuery.bindDate(calendar, tempView, view, R.id.center_header_day);
                ActiveQuery.setDisplayName(calendar, Calendar.DAY_OF_WEEK, Calendar.SHORT, tempView);
                calendar.add(Calendar.DAY_OF_MONTH, 1);

                tempView = (TextView) view.findViewById(R.id.right_header_date);
                tempView = (TextView) ActiveQuery.bindDate(calendar, tempView, view, R.id.right_header_day);
                ActiveQuery.setDisplayName(calendar, Calendar.DAY_OF_WEEK, Calendar.SHORT, tempView);
            }

            // Column data keyed by day, filled by one of the three paths below.
            TreeMap<Date, SlotLoader.CachedDaySlots> slotsByDate = new TreeMap<>();
            // A fresh load starts only when the loader has nothing queued, cached or requested and
            // is not already loading; otherwise each day comes from loadDay.
            if (slotFinder.queuedDates.isEmpty()
                    && slotFinder.cachedSlots.isEmpty()
                    && slotFinder.requestedDates.isEmpty()) {
                slotsByDate = new TreeMap<>();
                if (!slotFinder.loading) {
                    // Setting loading first keeps a second onResume from starting another fetch in
                    // the meantime.
                    slotFinder.loading = true;
                    for (int i = 0; i < dates.length; i++) {
                        Date date = dates[i];
                        // Each date goes through its own calendar, so resetTime changes only that
                        // copy.
                        Calendar dayCalendar = Calendar.getInstance();
                        dayCalendar.setTime(date);
                        // Keys of a fresh load carry the time set by resetTime, while loadDay
                        // entries keep the raw dates.
                        slotFinder.resetTime(dayCalendar);
                        date = dayCalendar.getTime();
                        slotsByDate.put(date, new SlotLoader.CachedDaySlots(date));
                    }

                    // When offline, each day gets the locally built hour list from buildHours
                    // instead of server slots, and any listener already on its entry is told.
                    if (!ConnectionManager.instance.isOnline()) {
                        Iterator<SlotLoader.CachedDaySlots> iterator = slotsByDate.values().iterator();
                        while (iterator.hasNext()) {
                            SlotLoader.CachedDaySlots cachedDaySlots = iterator.next();
                            if (cachedDaySlots != null) {
                                ArrayList<Integer> slots = slotFinder.buildHours();
                                cachedDaySlots.slots = slots;
                                SlotLoader.SlotsListener eventsListener = cachedDaySlots.listener;
                                if (eventsListener != null) {
                                    eventsListener.onLoaded(slots);
                                }
                            }
                        }
                    } else {
                        // One request covers the first through the last date, and
                        // RangeCallback fills the map.
                        RequestManager.getInstance().getFreeSlotsByDuration(slotFinder.salonId, 0, slotFinder.serviceId, dates[0], dates[dates.length - 1],
                            slotFinder.interval, null, new RangeCallback(slotFinder, slotsByDate));
                    }
                } else {
                    // Already loading: the loader's per-day entries are reused.
                    for (int i = 0; i < dates.length; i++) {
                        slotsByDate.put(dates[i], slotFinder.loadDay(dates[i]));
                    }
                }
            } else {
                // The loader already holds data, so each day is served by loadDay.
                for (int i = 0; i < dates.length; i++) {
                    slotsByDate.put(dates[i], slotFinder.loadDay(dates[i]));
                }
            }

            // TreeMap keeps its keys in ascending date order and both iterators walk that same
            // order, so the three next() calls pair left, center and right with their own dates.
            Iterator<SlotLoader.CachedDaySlots> slotsIterator = slotsByDate.values().iterator();
            Iterator<Date> dateIterator = slotsByDate.keySet().iterator();

            // Three entries are expected, one per date; fewer would make next() throw
            // NoSuchElementException.
            SlotLoader.CachedDaySlots cachedDaySlots = slotsIterator.next();
            final Date leftDate = dateIterator.next();
            SlotLoader.SlotsListener eventsListener = new SlotLoader.SlotsListener() {
                @Override
                public void onLoaded(ArrayList<Integer> newEvents) {
                    // Each column listener swaps in the new slots and rebuilds its adapter on the
                    // captured date with the host listener, then clears the adapter's loading
                    // mark.
                    leftSelection = newEvents;
                    if (leftAdapter != null) {
                        leftAdapter = new DayTimeSlotAdapter(
                                leftDate,
                                leftSelection,
                                listener);
                        leftList.setAdapter(leftAdapter);
                    }
                    leftAdapter.loading = false;
                }
            };
            // Slots already cached are shown at once; the listener is stored afterwards, so a
            // later load on this entry can reach the column.
            if (cachedDaySlots.slots != null) {
                eventsListener.onLoaded(cachedDaySlots.slots);
            }
            cachedDaySlots.listener = eventsListener;

            // Center column: the same steps with the second date.
            cachedDaySlots = slotsIterator.next();
            final Date centerDate = dateIterator.next();
            eventsListener = new SlotLoader.SlotsListener() {
                @Override
                public void onLoaded(ArrayList<Integer> newEvents) {
                    centerSelection = newEvents;
                    if (centerAdapter != null) {
                        centerAdapter = new DayTimeSlotAdapter(
                                centerDate,
                                centerSelection,
                                listener);
                        centerList.setAdapter(centerAdapter);
                    }
                    centerAdapter.loading = false;
                }
            };
            if (cachedDaySlots.slots != null) {
                eventsListener.onLoaded(cachedDaySlots.slots);
            }
            cachedDaySlots.listener = eventsListener;

            // Right column: the same steps with the third date.
            cachedDaySlots = slotsIterator.next();
            final Date rightDate = dateIterator.next();
            eventsListener = new SlotLoader.SlotsListener() {
                @Override
                public void onLoaded(ArrayList<Integer> newEvents) {
                    rightSelection = newEvents;
                    if (rightAdapter != null) {
                        rightAdapter = new DayTimeSlotAdapter(
                                rightDate,
                                rightSelection,
                                listener);
                        rightList.setAdapter(rightAdapter);
                    }
                    rightAdapter.loading = false;
                }
            };
            if (cachedDaySlots.slots != null) {
                eventsListener.onLoaded(cachedDaySlots.slots);
            }
            cachedDaySlots.listener = eventsListener;

        }
    }

    @Override
    public String getScreenName() {
        return "ThreeDaysFragment";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching fails with a RuntimeException unless the host implements
        // OnDaySelectedListener.
        if (activity instanceof OnDaySelectedListener) {
            listener = (OnDaySelectedListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            long mStartMillis = getArguments().getLong("start_date", 0);
            // Zero means the argument is absent, so startDate keeps the current time.
            if (mStartMillis != 0) {
                startDate.setTimeInMillis(mStartMillis);
            }
            getArguments().getInt("contact_id", 0);
            getArguments().getFloat("duration", 0);
            int shift = getArguments().getInt("shift", 0);
            // Folded into 0..2 and made non-negative: shift 4 gives 1, and shift −5 gives −5 % 3 =
            // −2, so 2.
            dayOffset = Math.abs(shift % 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three_days_client, container, false);
        // Cloned so the day steps below leave startDate untouched.
        Calendar calendar = (Calendar) startDate.clone();

        // Initialize left list
        leftList = (RecyclerView) view.findViewById(R.id.left_list);
        leftList.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL,false));

        // The first adapters use startDate, the next day and the one after, each with its column's
        // selection list; onResume's listeners replace them when slots load.
        leftAdapter = new DayTimeSlotAdapter(
                calendar.getTime(),
                leftSelection,
                listener
        );
        leftList.setAdapter(leftAdapter);
        // Asks the list's parent not to intercept touches, so vertical scrolling stays with this
        // column.
        leftList.requestDisallowInterceptTouchEvent(true);

        // The next column's date is one day later.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Initialize center list
        centerList = (RecyclerView) view.findViewById(R.id.center_list);
        centerList.setLayoutManager(new LinearLayoutManager(getActivity(),OrientationHelper.VERTICAL,false));

        centerAdapter = new DayTimeSlotAdapter(
                calendar.getTime(),
                centerSelection,
                listener
        );
        centerList.setAdapter(centerAdapter);
        centerList.requestDisallowInterceptTouchEvent(true);

        calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Initialize right list
        rightList = (RecyclerView) view.findViewById(R.id.right_list);
        rightList.setLayoutManager(new LinearLayoutManager(ThreeDaysFragment.this.getActivity(),OrientationHelper.VERTICAL,false));

        rightAdapter = new DayTimeSlotAdapter(
                calendar.getTime(),
                rightSelection,
                listener
        );
        rightList.setAdapter(rightAdapter);
        rightList.requestDisallowInterceptTouchEvent(true);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached activity is not kept.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnDaySelectedListener {

        /**
         * The host implements this; onAttach stores it, and the three adapters are given it.
         */
        void onDaySelected(Date date, Integer data);
    }
}
