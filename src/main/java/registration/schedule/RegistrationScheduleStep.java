/*
 * Registration step that shows one row per weekday with its working hours and lets the user open a
 * dialog to change a day's hours or its bookable slots. The constructor chains two loads, and
 * ScheduleBuildCallback builds the rows; refreshDayRows then fills each row from the master in
 * GlobalData and is run again after every save. Continuing marks the registration status and hands
 * navigation to OnboardingCompleteCallback.
 */
package registration.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;
import app.util.CountryData;
import registration.schedule.dialog.ScheduleDayDialog;
import registration.schedule.dialog.SlotsPickerDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;

import ui.registration.fragment.BusBoundView;

/**
 * Registration step where the user sets working hours for each weekday. Work slots load first,
 * then fixed slots, and only then are the rows built; a failed load builds them from the slots at
 * hand.
 */
public class RegistrationScheduleStep extends BusBoundView {

    /**
     * Kept in step with weekDayCodes, so position i names the day whose code is weekDayCodes[i].
     */
    public static final int[] WEEKDAY_NAMES = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};

    public LinearLayout scheduleContainer;

    // Day codes in Calendar numbering, Monday first
    public int[] weekDayCodes = {2,3,4,5,6,7,1};
    /**
     * Filled once by ScheduleBuildCallback in Monday-first order; refreshDayRows reads positions 0
     * to 6 from it.
     */
    public ArrayList<DayRow> dayRows = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_registration_6;
    }

    /**
     * Holds the views of one inflated weekday row; which day it shows is carried in the view tags
     * set by refreshDayRows, not in the row itself.
     */
    public class DayRow {
        public TextView titleView;
        public TextView timeView;
        public ImageView scheduleButton;
        public ImageView addRemoveButton;

        public DayRow(final View itemView, final String title) {
            titleView = (TextView) itemView.findViewById(pro.userx.R.id.text);
            timeView = (TextView) itemView.findViewById(pro.userx.R.id.time);
            scheduleButton = (ImageView) itemView.findViewById(R.id.schedule_button);
            addRemoveButton = (ImageView) itemView.findViewById(R.id.add_remove_button);

            titleView.setText(title);

            // The day code is read from the tag at click time, so a tap before refreshDayRows has
            // set the tag would fail when the null tag is unboxed.
            timeView.setOnClickListener(clicked -> {
                int dayCode = (int) clicked.getTag();
                ScheduleDayDialog.newInstance(fragment, dayCode).showIn(R.id.top_parent_view, fragment.getActivity().getSupportFragmentManager());
            });
            scheduleButton.setOnClickListener(clicked -> {
                int dayCode = (int) clicked.getTag();
                SlotsPickerDialog.newInstance(fragment, dayCode).showIn(R.id.top_parent_view, fragment.getActivity().getSupportFragmentManager());
            });
        }

        public void onAddSlotClick(int dayCode, View view) {
            ScheduleDayDialog.newInstance(fragment, dayCode).showIn(R.id.top_parent_view, fragment.getActivity().getSupportFragmentManager());
        }

        /**
         * Empties the given day list and saves the master's work slots; the rows are redrawn only
         * after the server accepts the save, through DayRefreshCallback.
         */
        public void onRemoveSlotsClick(ArrayList list, View view) {
            list.clear();
            RequestManager.getInstance().saveCurrentWorkSlots(GlobalData.getInstance().getMaster().workSlots, new DayRefreshCallback(RegistrationScheduleStep.this));
        }
    }

    public RegistrationScheduleStep(final Fragment fragment, final ViewGroup container) {
        super(fragment, container);
        // Fixed slots are requested only after work slots load, so the rows are built once both
        // calls succeed, or at once from the slots at hand when one fails.
        RequestManager.getInstance().getCurrentWorkSlots( new Callback<WorkSlots>() {
            @Override public void success(final WorkSlots schedule, final Response response) {
                RequestManager.getInstance().getCurrentFixedSlots(new ScheduleBuildCallback(RegistrationScheduleStep.this));
            }

            @Override
            public void failure(RetrofitError error) {
                new ScheduleBuildCallback(RegistrationScheduleStep.this).failure(error);
            }
        });
    }

    /**
     * The master object in GlobalData is changed before the request, so it keeps status "6" even
     * if putUser fails.
     */
    public void onContinueClick(View view) {
        final Master user = GlobalData.getInstance().getMaster();
        user.registration_status = "6";
        RequestManager.getInstance().putUser(user, new OnboardingCompleteCallback(this));
    }

    /**
     * A new view is made for every call because one view can be added to only one parent.
     */
    public final View createDivider() {
        View view = new View(fragment.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) AppUtils.dpToPx(1, fragment.getContext())
        );
        view.setBackgroundColor(0xFF707070);
        view.setLayoutParams(layoutParams);
        return view;
    }

    public void refreshDayRows() {
        // Requires seven built rows in dayRows; called earlier, get throws. For i = 0 the row
        // shows Monday and gets code 2; for i = 6 it gets code 1.
        for (int i = 0; i < 7; i++) {
            DayRow row = dayRows.get(i);
            int weekDayCode = weekDayCodes[i];

            ArrayList<WeekDay> weekDays = GlobalData.getInstance().getMaster().workSlots.getDayList(weekDayCodes[i]);
            GlobalData.getInstance().getMaster().public_work_slots.getDaySlots(weekDayCodes[i]);

            // Both clickable views get the day code so their listeners know which day to open.
            row.timeView.setTag(weekDayCode);
            row.scheduleButton.setTag(weekDayCode);

            // An empty list means a day off: the button becomes "add" and opens the hours dialog.
            if (weekDays.isEmpty()) {
                row.timeView.setText(R.string.day_off);
                row.addRemoveButton.setImageResource(R.drawable.ic_reg_serv_add);
                row.addRemoveButton.setOnClickListener(view -> row.onAddSlotClick(weekDayCode, view));
            } else {
                // Only the first range of the day is shown; start and end are slot indexes turned
                // into times by multiplying with CountryData.ratio.
                row.timeView.setText(AppUtils.formatTime(weekDays.get(0).start * CountryData.ratio) + " - " + AppUtils.formatTime(weekDays.get(0).end * CountryData.ratio));
                row.addRemoveButton.setImageResource(R.drawable.ic_reg_serv_remove);
                // The lambda keeps this exact list, so removing clears the list that getDayList
                // returned for this day.
                row.addRemoveButton.setOnClickListener(view -> row.onRemoveSlotsClick(weekDays, view));
            }
        }
    }

}
