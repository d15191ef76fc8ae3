package app.timeselect;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leeloostore.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.client.ui.BaseFragment;

/**
 * Shows three days of time slots side by side.
 */
public class ThreeDaysTimeSelectionFragment extends BaseFragment {

    public TimeSlotAdapter leftAdapter;
    public TimeSlotAdapter centerAdapter;
    public TimeSlotAdapter rightAdapter;

    public RecyclerView leftList;
    public RecyclerView centerList;
    public RecyclerView rightList;

    /**
     * Base day for the three columns. onCreate moves it to start_date when that argument is
     * non-zero.
     */
    public Calendar calendar = Calendar.getInstance();

    /**
     * Always 0 to 2. It shifts the header dates and the slot columns alike.
     */
    public int dayOffset = 0;

    public OnTimeSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_three_days_client, container, false);

        // Works on a clone so that moving it one day per column leaves calendar unchanged. The
        // columns start dayOffset days after calendar, like the headers.
        Calendar tempCals = (Calendar) calendar.clone();
        tempCals.add(Calendar.DATE, dayOffset);

        // Set up the left column
        leftList = (RecyclerView) view.findViewById(R.id.left_list);
        leftList.setLayoutManager(new LinearLayoutManager(getActivity()));
        leftAdapter = new TimeSlotAdapter(tempCals.getTime(), listener);
        leftList.setAdapter(leftAdapter);
        // Asks the parent views not to take over touch events from this list.
        leftList.requestDisallowInterceptTouchEvent(true);
        // set up the center column
        tempCals.add(Calendar.DATE, 1);
        centerList = (RecyclerView) view.findViewById(R.id.center_list);
        centerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        centerAdapter = new TimeSlotAdapter(tempCals.getTime(), listener);
        centerList.setAdapter(centerAdapter);
        centerList.requestDisallowInterceptTouchEvent(true);
        // Set up the Right column
        tempCals.add(Calendar.DATE, 1);
        rightList = (RecyclerView) view.findViewById(R.id.right_list);
        rightList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rightAdapter = new TimeSlotAdapter(tempCals.getTime(), listener);
        rightList.setAdapter(rightAdapter);
        rightList.requestDisallowInterceptTouchEvent(true);

        // set up the headers with dates and names of the days
        Calendar headerCal = (Calendar)calendar.clone();
        // The headers start dayOffset days after calendar, then step one day per column.
        headerCal.add(Calendar.DATE, dayOffset);
        TextView headerDateTv = (TextView) view.findViewById(R.id.left_header_date);
        TextView headerDayTv = (TextView) view.findViewById(R.id.left_header_day);
        // Shown as day/month. Calendar months are zero-based, hence the +1, so 5 March shows as
        // "5/3".
        headerDateTv.setText(headerCal.get(Calendar.DATE) + "/" + (headerCal.get(Calendar.MONTH) + 1));
        headerDayTv.setText(headerCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
        headerCal.add(Calendar.DATE, 1);
        headerDateTv = (TextView) view.findViewById(R.id.center_header_date);
        headerDayTv = (TextView) view.findViewById(R.id.center_header_day);
        headerDateTv.setText(headerCal.get(Calendar.DATE) + "/" + (headerCal.get(Calendar.MONTH) + 1));
        headerDayTv.setText(headerCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
        headerCal.add(Calendar.DATE, 1);
        headerDateTv = (TextView) view.findViewById(R.id.right_header_date);
        headerDayTv = (TextView) view.findViewById(R.id.right_header_day);
        headerDateTv.setText(headerCal.get(Calendar.DATE) + "/" + (headerCal.get(Calendar.MONTH) + 1));
        headerDayTv.setText(headerCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));

        // Posted so the scroll runs after the view is attached and laid out.
        view.post(new Runnable() {
                      @Override
                      public void run() {
                          // Scroll each column to slot 48 once the lists are laid out
                          leftList.scrollToPosition(Math.min(48, leftAdapter.getItemCount()));
                          centerList.scrollToPosition(Math.min(48, centerAdapter.getItemCount()));
                          rightList.scrollToPosition(Math.min(48, rightAdapter.getItemCount()));
                      }
                  }
        );

        return view;
    }

    @Override
    public String getScreenName() {
      return "ThreeDaysTimeSelectionFragment";
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        if (context instanceof OnTimeSelectedListener) {
            // Every adapter built in onCreateView receives this activity as its click listener.
            listener = (OnTimeSelectedListener) context;
        } else {
            // A host activity that does not implement OnTimeSelectedListener fails as soon as the
            // fragment attaches.
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            long date = getArguments().getLong("start_date", 0);
            // A missing or zero start_date keeps the current time.
            if (date != 0) calendar.setTimeInMillis(date);
            int contact = getArguments().getInt("contact_id", 0);
            float duration = getArguments().getFloat("duration", 0);
            // Reduced to 0 to 2. A shift of -4 gives -4 % 3 = -1, and abs makes that 1.
            dayOffset = Math.abs(getArguments().getInt("shift", 0) % 3);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the fragment's reference to the detached activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnTimeSelectedListener {
        /**
         * Gives the day the column starts from and the slot index within that day.
         */
        void onSlotSelected(Date date, int slot);
    }
}
