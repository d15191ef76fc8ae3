/*
 * Displays three side-by-side slot lists for consecutive days and forwards a tapped slot to the
 * host activity. onCreate reads the start date and a shift from the arguments. onCreateView builds
 * the three lists with adapters over empty slot lists. onResume sets the column headers and
 * requests each day's slots from the host ThreeDaysActivity's MasterSlotsLoader, swapping in a
 * fresh adapter when they arrive. The host must implement OnSlotSelectedListener, which the
 * adapters call on a tap.
 */
package app.booking.slots;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;
import app.db.ActiveQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.availability.MasterSlotsLoader;
import app.client.ui.BaseFragment;

import ru.dalvetix.model.MasterSlot;
import ru.dalvetix.screens.ThreeDaysActivity;

/**
 * Shows slots for three consecutive days side by side, starting shift days after start_date. Slots
 * come from the host ThreeDaysActivity's loader.
 */
public class ThreeDaysFragment extends BaseFragment {

    public RecyclerView leftList;
    public RecyclerView centerList;
    public RecyclerView rightList;
    public Calendar startCalendar = Calendar.getInstance();
    /**
     * Days to offset the shown columns from startCalendar; onCreate keeps it in the range 0 to 2.
     */
    public int shift = 0;
    public OnSlotSelectedListener listener;
    public SlotsAdapter leftAdapter;
    public SlotsAdapter centerAdapter;
    public SlotsAdapter rightAdapter;

    public ArrayList<MasterSlot> leftSlots = new ArrayList<MasterSlot>();
    public ArrayList<MasterSlot> centerSlots = new ArrayList<MasterSlot>();
    public ArrayList<MasterSlot> rightSlots = new ArrayList<MasterSlot>();

    @Override
    public String getScreenName() {
        return "ThreeDaysMasterFragment";
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ThreeDaysFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is required: attaching to an activity that does not implement it throws, so
        // the fragment never runs without a tap handler.
        if (activity instanceof OnSlotSelectedListener) {
            listener = (OnSlotSelectedListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A start_date of 0 is treated as absent, leaving startCalendar at the current time it
            // was created with.
            long date = getArguments().getLong("start_date", 0);
            if (date != 0) {
                startCalendar.setTimeInMillis(date);
            }
            getArguments().getInt("contact_id", 0);
            getArguments().getFloat("duration", 0);
            shift = getArguments().getInt("shift", 0);
            // Folds any shift into 0 to 2: 4 % 3 = 1 gives 1, -5 % 3 = -2 gives 2, and 3 gives 0.
            shift = Math.abs(shift % 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_three_days_client, container, false);

        // A clone is advanced one day per column so startCalendar itself is not moved; these dates
        // are not offset by shift.
        Calendar day = (Calendar) startCalendar.clone();
        leftList = (RecyclerView) rootView.findViewById(R.id.left_list);

        // Set the adapter
        leftList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Each adapter starts over its empty column list with loading true, so every column shows
        // the progress bar until onResume's callbacks replace the adapter.
        leftAdapter = new SlotsAdapter(day.getTime(), leftSlots, listener);
        leftList.setAdapter(leftAdapter);
        leftList.requestDisallowInterceptTouchEvent(true);
        day.add(Calendar.DATE, 1);
        centerList = (RecyclerView) rootView.findViewById(R.id.center_list);

        // Set the adapter
        centerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        centerAdapter = new SlotsAdapter(day.getTime(), centerSlots, listener);
        centerList.setAdapter(centerAdapter);
        centerList.requestDisallowInterceptTouchEvent(true);
        day.add(Calendar.DATE, 1);
        rightList = (RecyclerView) rootView.findViewById(R.id.right_list);

        // Set the adapter
        rightList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rightAdapter = new SlotsAdapter(day.getTime(), rightSlots, listener);
        rightList.setAdapter(rightAdapter);
        rightList.requestDisallowInterceptTouchEvent(true);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; an adapter built while it is null ignores taps, because SlotsAdapter
        // checks for a null listener.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The loader comes from the host cast to ThreeDaysActivity, so all header and slot work is
        // skipped for any other host.
        if (getActivity() instanceof ThreeDaysActivity) {
            Calendar day = (Calendar) startCalendar.clone();
            day.add(Calendar.DATE, shift);
            View rootView = getView();
            // Header dates and the slot dates below are both offset by shift days from
            // startCalendar.
            Calendar headerDay = (Calendar) startCalendar.clone();
            headerDay.add(Calendar.DATE, shift);
            TextView view = (TextView) rootView.findViewById(R.id.left_header_date);
            // The left, center and right headers follow headerDay as it advances one day per
            // column; for example, shift 1 from a Monday start covers Tuesday to Thursday.
            TextView dayTextView = (TextView) ActiveQuery.bindDate(headerDay, view, rootView, R.id.left_header_day);
            ActiveQuery.setDisplayName(headerDay, Calendar.DAY_OF_WEEK, Calendar.SHORT, dayTextView);
            headerDay.add(Calendar.DATE, 1);
            view = (TextView) rootView.findViewById(R.id.center_header_date);
            dayTextView = (TextView) ActiveQuery.bindDate(headerDay, view, rootView, R.id.center_header_day);
            ActiveQuery.setDisplayName(headerDay, Calendar.DAY_OF_WEEK, Calendar.SHORT, dayTextView);
            headerDay.add(Calendar.DATE, 1);
            view = (TextView) rootView.findViewById(R.id.right_header_date);
            dayTextView = (TextView) ActiveQuery.bindDate(headerDay, view, rootView, R.id.right_header_day);
            dayTextView.setText(headerDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));

            // Captured as final so the callback below builds its adapter for this exact day,
            // regardless of later changes to day.
            final Date leftDate = day.getTime();
            // Set the adapter
            MasterSlotsLoader.SlotRequest request = getSlotRepository().emptyDaySlots(leftDate);
            MasterSlotsLoader.SlotsListener slotsListener = new MasterSlotsLoader.SlotsListener() {
                @Override
                public void onSlotsLoaded(ArrayList<MasterSlot> slots) {
                    leftSlots = slots;
                    // A new adapter is built rather than updating the old one, so it carries the
                    // delivered list and the captured date.
                    if (leftAdapter != null) {
                        leftAdapter = new SlotsAdapter(leftDate, slots, listener);
                        leftList.setAdapter(leftAdapter);
                    }
                    // Clearing loading makes an empty day's placeholder show the empty text
                    // instead of the progress bar.
                    leftAdapter.loading = false;
                }
            };
            if (request.slots != null) {
                //cache
                slotsListener.onSlotsLoaded(request.slots);
            }
            // The listener is stored after any cached delivery, so cached slots are applied first
            // and the listener then stays on the request for the loader.
            request.listener = slotsListener;
            // Moves day to the next column's date; the center and right blocks repeat the left one
            // with their own list, adapter and date.
            day.add(Calendar.DATE, 1);
            final Date centerDate = day.getTime();
            // Set the adapter
            request = getSlotRepository().emptyDaySlots(centerDate);
            slotsListener = new MasterSlotsLoader.SlotsListener() {
                @Override
                public void onSlotsLoaded(ArrayList<MasterSlot> slots) {
                    centerSlots = slots;
                    if (centerAdapter != null) {
                        centerAdapter = new SlotsAdapter(centerDate, slots, listener);
                        centerList.setAdapter(centerAdapter);
                    }
                    centerAdapter.loading = false;
                }
            };
            if (request.slots != null) {
                //cache
                slotsListener.onSlotsLoaded(request.slots);
            }
            request.listener = slotsListener;
            day.add(Calendar.DATE, 1);
            final Date rightDate = day.getTime();
            // Set the adapter
            request = getSlotRepository().emptyDaySlots(rightDate);
            slotsListener = new MasterSlotsLoader.SlotsListener() {
                @Override
                public void onSlotsLoaded(ArrayList<MasterSlot> slots) {
                    rightSlots = slots;
                    if (rightAdapter != null) {
                        rightAdapter = new SlotsAdapter(rightDate, slots, listener);
                        rightList.setAdapter(rightAdapter);
                    }
                    rightAdapter.loading = false;
                }
            };
            if (request.slots != null) {
                //cache
                slotsListener.onSlotsLoaded(request.slots);
            }
            request.listener = slotsListener;
        }
    }

    /**
     * Requires a ThreeDaysActivity host and returns its contactFilter loader, which onResume
     * queries for each day.
     */
    public final MasterSlotsLoader getSlotRepository() {
        return ((ThreeDaysActivity) getActivity()).contactFilter;
    }

    /**
     * Receives the date of the tapped column and the slot shown in that row.
     */
    public interface OnSlotSelectedListener {
        void onSlotSelected(Date date, MasterSlot slot);
    }

}
