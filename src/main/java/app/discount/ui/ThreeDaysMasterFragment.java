/*
 * Lists a master's time slots for three consecutive days in three side-by-side columns. onAttach
 * requires the host activity to be the slot-selection listener, and onCreate reads the start date
 * and shift from arguments. onCreateView builds one TimeSlotAdapter per column from the current
 * slot lists. onResume fills the day headers and gets each day's request from the activity's
 * MasterSlotsLoader, applying slots at once when already present and registering a listener. Each
 * listener replaces its column's slot list and adapter, so the fields below are the state shared
 * between view creation and loading.
 */
package app.discount.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.ActiveQuery;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.availability.MasterSlotsLoader;
import app.booking.slots.ThreeDaysFragment;
import app.client.ui.BaseFragment;

import ru.dalvetix.model.DaySlotMap;
import ru.dalvetix.model.MasterSlot;
import ru.dalvetix.screens.discount.ThreeDaysSelectionActivity;

/**
 * Fragment for choosing slot for booking master.
 */
public class ThreeDaysMasterFragment extends BaseFragment {

    /**
     * The three consecutive days whose slots are listed start shift days after it. onCreate replaces
     * it with the "start_date" argument when that is non-zero.
     */
    public Calendar startDate = Calendar.getInstance();
    /**
     * Set in onAttach from the host and cleared in onDetach. It is handed to every adapter so slot
     * taps reach the activity.
     */
    public ThreeDaysFragment.OnSlotSelectedListener listener;

    public RecyclerView leftList, centerList, rightList;
    public TimeSlotAdapter leftAdapter, centerAdapter, rightAdapter;

    /**
     * Day offset for the header and slot dates in onResume, kept in 0..2 by onCreate. For example,
     * shift 2 makes the left column startDate + 2 days.
     */
    public int shift = 0;

    /**
     * The lists start empty, so the first adapters show nothing until onResume's listeners store
     * the loaded lists here.
     */
    public ArrayList<MasterSlot> leftSlots = new ArrayList<>();
    public ArrayList<MasterSlot> centerSlots = new ArrayList<>();
    public ArrayList<MasterSlot> rightSlots = new ArrayList<>();

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_three_days_client, container, false);

        // Cloning keeps startDate unchanged while this calendar steps one day per column:
        // startDate, then +1, then +2.
        final Calendar calendar = (Calendar) startDate.clone();
        // The host must be a ThreeDaysSelectionActivity, and its day slot map is shared by all
        // three adapters.
        final DaySlotMap slotMap = ((ThreeDaysSelectionActivity) getActivity()).daySlotMap;

        leftList = (RecyclerView) rootView.findViewById(R.id.left_list);
        leftList.setLayoutManager(new LinearLayoutManager(getActivity()));

        final Date date1 = calendar.getTime();
        leftAdapter = new TimeSlotAdapter(date1, leftSlots, slotMap, listener);
        leftList.setAdapter(leftAdapter);

        leftList.requestDisallowInterceptTouchEvent(true);

        calendar.add(Calendar.DATE, 1);
        centerList = (RecyclerView) rootView.findViewById(R.id.center_list);
        centerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        final Date date2 = calendar.getTime();
        centerAdapter = new TimeSlotAdapter(date2, centerSlots, slotMap, listener);
        centerList.setAdapter(centerAdapter);

        centerList.requestDisallowInterceptTouchEvent(true);

        calendar.add(Calendar.DATE, 1);
        rightList = (RecyclerView) rootView.findViewById(R.id.right_list);
        rightList.setLayoutManager(new LinearLayoutManager(getActivity()));

        final Date date3 = calendar.getTime();
        rightAdapter = new TimeSlotAdapter(date3, rightSlots, slotMap, listener);
        rightList.setAdapter(rightAdapter);

        rightList.requestDisallowInterceptTouchEvent(true);

        return rootView;
    }

    public final MasterSlotsLoader getSlotCache() {
        // Slot loading belongs to the host activity, so the fragment holds no loader of its own.
        return ((ThreeDaysSelectionActivity) getActivity()).dataObserver;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With any other host, the headers and slot lists stay as onCreateView built them.
        if (getActivity() instanceof ThreeDaysSelectionActivity) {

            // This clone steps through the slot dates, which start at startDate + shift.
            final Calendar calendar = (Calendar) startDate.clone();
            // With startDate on a Monday and shift 1, the slot dates are Tuesday, Wednesday and
            // Thursday.
            calendar.add(Calendar.DATE, shift);
            final View root = getView();

            // This separate clone steps through the header dates, which also start at startDate +
            // shift.
            Calendar headerDay = (Calendar) startDate.clone();
            headerDay.add(Calendar.DATE, shift);
            // fills the date header and returns the day header of the same column
            TextView day = (TextView) ActiveQuery.bindDate(headerDay,
                    (TextView) root.findViewById(R.id.left_header_date), root, R.id.left_header_day);
            ActiveQuery.setDisplayName(headerDay, Calendar.DAY_OF_WEEK, Calendar.SHORT, day);
            headerDay.add(Calendar.DATE, 1);
            day = (TextView) ActiveQuery.bindDate(headerDay,
                    (TextView) root.findViewById(R.id.center_header_date), root, R.id.center_header_day);
            ActiveQuery.setDisplayName(headerDay, Calendar.DAY_OF_WEEK, Calendar.SHORT, day);
            headerDay.add(Calendar.DATE, 1);
            day = (TextView) ActiveQuery.bindDate(headerDay,
                    (TextView) root.findViewById(R.id.right_header_date), root, R.id.right_header_day);
            // The right column sets its short weekday name directly in the default locale, for
            // example "Wed" in English.
            day.setText(headerDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));

            final DaySlotMap slotMap = ((ThreeDaysSelectionActivity) getActivity()).daySlotMap;

            final Date date1 = calendar.getTime();
            // If the request already holds slots, the listener is called at once. The listener is
            // then stored on the request for the loader to call.
            MasterSlotsLoader.SlotRequest request1 = getSlotCache().emptyDaySlots(date1);
            MasterSlotsLoader.SlotsListener listener1 = new MasterSlotsLoader.SlotsListener() {
                @Override
                public void onSlotsLoaded(ArrayList<MasterSlot> all) {
                    // Keeping the list in the field lets onCreateView reuse it if the view is
                    // recreated.
                    leftSlots = all;
                    if (leftAdapter != null) {
                        // A new adapter bound to the shifted date replaces the one built in
                        // onCreateView.
                        leftAdapter = new TimeSlotAdapter(date1, all, slotMap, listener);
                        leftList.setAdapter(leftAdapter);
                    }
                    leftAdapter.loading = false;
                }
            };
            if (request1.slots != null) {
                listener1.onSlotsLoaded(request1.slots);
            }

            // The listener is stored after the immediate call, so cached slots are applied once
            // here and any later delivery goes through the same listener.
            request1.listener = listener1;

            // Centre column: date2 is startDate + shift + 1.
            calendar.add(Calendar.DATE, 1);
            final Date date2 = calendar.getTime();
            MasterSlotsLoader.SlotRequest request2 = getSlotCache().emptyDaySlots(date2);
            MasterSlotsLoader.SlotsListener listener2 = new MasterSlotsLoader.SlotsListener() {
                @Override
                public void onSlotsLoaded(ArrayList<MasterSlot> all) {
                    centerSlots = all;
                    if (centerAdapter != null) {
                        centerAdapter = new TimeSlotAdapter(date2, all, slotMap, listener);
                        centerList.setAdapter(centerAdapter);
                    }
                    centerAdapter.loading = false;
                }
            };
            if (request2.slots != null)
                listener2.onSlotsLoaded(request2.slots);
            request2.listener = listener2;

            // Right column: date3 is startDate + shift + 2.
            calendar.add(Calendar.DATE, 1);
            final Date date3 = calendar.getTime();
            MasterSlotsLoader.SlotRequest request3 = getSlotCache().emptyDaySlots(date3);
            MasterSlotsLoader.SlotsListener listener3 = new MasterSlotsLoader.SlotsListener() {
                @Override
                public void onSlotsLoaded(ArrayList<MasterSlot> all) {
                    rightSlots = all;
                    if (rightAdapter != null) {
                        rightAdapter = new TimeSlotAdapter(date3, all, slotMap, listener);
                        rightList.setAdapter(rightAdapter);
                    }
                    rightAdapter.loading = false;
                }
            };
            if (request3.slots != null) {
                listener3.onSlotsLoaded(request3.slots);
            }
            request3.listener = listener3;
        }
    }

    @Override
    public String getScreenName() {
        return "ThreeDaysSelectionMasterFragment";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that the container activity implement the callback interface
        if (activity instanceof ThreeDaysFragment.OnSlotSelectedListener) {
            listener = (ThreeDaysFragment.OnSlotSelectedListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing or zero start_date keeps the current time set when the field was created.
            long time = getArguments().getLong("start_date", 0);
            if (time != 0) {
                startDate.setTimeInMillis(time);
            }
            getArguments().getInt("contact_id", 0);
            getArguments().getFloat("duration", 0);

            // The modulo comes first and then the absolute value. For example, -4 % 3 gives -1 and
            // then 1, and 5 gives 2.
            shift = getArguments().getInt("shift", 0) % 3;
            shift = Math.abs(shift);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the detached activity.
        listener = null;
    }
}
