/*
 * Slide-up dialog for choosing one working range for a weekday with two number pickers, start and
 * end, counted in slot indexes from 0 to 96. Each picker's range is rebuilt whenever the other
 * changes, so start always stays below end. Saving replaces the day's ranges in the master's work
 * slots with the chosen one and sends all work slots to the server; DayDialogSaveCallback then
 * closes the dialog.
 */
package registration.schedule.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.facebook.R;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.WeekDay;

import ui.dialog.SlideUpDialog;

public class ScheduleDayDialog extends SlideUpDialog {

    public NumberPicker startPicker;
    public NumberPicker endPicker;

    /**
     * Raised while a picker is rebuilt, so a value change during rebuilding is not taken as a user
     * edit that would start the other picker's rebuild in turn.
     */
    public boolean ignoreStartChange = false;
    public boolean ignoreEndChange = false;

    /**
     * A copy of the stored range, so picker edits touch the master's data only on save.
     */
    public WeekDay selectedDay;
    public int weekDayIndex;

    public final void updateEndRange() {
        // Offers end values from start + 1 to 96. For start 40 that is 41 to 96, 56 labels, index
        // 0 showing slot 41.
        String[] displayedValues = new String[96 - selectedDay.start];
        for (int i = selectedDay.start + 1; i <= 96; i++) {
            displayedValues[i - selectedDay.start - 1] = AppUtils.formatTime(i * CountryData.ratio);
        }
        ignoreEndChange = true;
        // Labels are cleared first so the range can change without the old label array, sized for
        // the previous range, being applied to the new one.
        endPicker.setDisplayedValues(null);
        endPicker.setMinValue(selectedDay.start + 1);
        endPicker.setMaxValue(96);
        endPicker.setValue(selectedDay.end);
        endPicker.setDisplayedValues(displayedValues);
        ignoreEndChange = false;
    }

    public final void updateStartRange() {
        // Offers start values from 0 to end - 1. For end 90 that is 0 to 89, 90 labels.
        String[] displayedValues = new String[selectedDay.end];
        for (int i = 0; i < selectedDay.end; i++) {
            displayedValues[i] = AppUtils.formatTime(i * CountryData.ratio);
        }
        ignoreStartChange = true;
        startPicker.setDisplayedValues(null);
        startPicker.setMinValue(0);
        startPicker.setMaxValue(selectedDay.end - 1);
        startPicker.setValue(selectedDay.start);
        startPicker.setDisplayedValues(displayedValues);
        ignoreStartChange = false;
    }

    @Override
    public int getLayoutId() {
        return com.leeloostore.R.layout.fragment_reg_schedule;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The value is a day code in the numbering used by weekDayCodes, given by newInstance.
        weekDayIndex = getArguments().getInt(ARG_WEEK_DAY_INDEX);

        NumberPicker startNumberPicker = (NumberPicker) getView().findViewById(R.id.start);
        startPicker = startNumberPicker;
        NumberPicker endNumberPicker = (NumberPicker) getView().findViewById(R.id.end);
        endPicker = endNumberPicker;
        View closeView = getView().findViewById(com.leeloostore.R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(v -> { dismiss(); });
        }

        WeekDay existingDay = null;
        // A day with no range, or whose first range ends at 0, starts from the default 40 to 90.
        if (!GlobalData.getInstance().getMaster().workSlots.getDayList(weekDayIndex).isEmpty()) {
            existingDay = GlobalData.getInstance().getMaster().workSlots.getDayList(weekDayIndex).get(0);
        }
        if (existingDay == null) {
            selectedDay = new WeekDay(40, 90);
        } else if (existingDay.end > 0) {
            selectedDay = new WeekDay(existingDay.start, existingDay.end);
        } else {
            selectedDay = new WeekDay(40, 90);
        }

        // Start is built first, but both ranges depend only on selectedDay, so either order gives
        // the same pickers.
        updateStartRange();
        updateEndRange();

        startNumberPicker.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {
            @Override public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Moving start to 50 with end 90 rebuilds end as 51 to 96 and keeps 90 selected.
                if (!ignoreStartChange) {
                    selectedDay.start = newVal;
                    updateEndRange();
                }
            }
        } );
        endNumberPicker.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {
            @Override public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Moving end to 60 rebuilds start as 0 to 59 and keeps the current start selected.
                if (!ignoreEndChange) {
                    selectedDay.end = newVal;
                    updateStartRange();
                }
            }
        } );
        getView().findViewById(com.leeloostore.R.id.save).setOnClickListener(v -> {
            // All ranges of the day are replaced by the single chosen one before the whole
            // schedule is sent.
            GlobalData.getInstance().getMaster().workSlots.getDayList(weekDayIndex).clear();
            GlobalData.getInstance().getMaster().workSlots.getDayList(weekDayIndex).add(selectedDay);
            RequestManager.getInstance().saveCurrentWorkSlots(GlobalData.getInstance().getMaster().workSlots, new DayDialogSaveCallback(this));
        });
    }

    private static final String ARG_WEEK_DAY_INDEX = "RegScheduleDialog.ARG_WEEK_DAY_INDEX";
    /**
     * The day code travels in the arguments bundle so it is read back in onViewCreated.
     */
    public static ScheduleDayDialog newInstance(final Fragment parent, int weekDayIndex) {
        final Bundle args = new Bundle();
        args.putInt(ARG_WEEK_DAY_INDEX, weekDayIndex);

        final ScheduleDayDialog fragment = new ScheduleDayDialog();
        fragment.setArguments(args);
        return fragment;
    }

}
