/*
 * Slide-up dialog that lists every slot index inside the day's first working range as a toggle,
 * split into morning, day and evening groups. Tapping a toggle adds or removes that slot's value,
 * the index times CountryData.ratio, in the master's public slot list for the day; saving sends
 * all public slots to the server, and SlotsSaveCallback closes the dialog on success.
 */
package registration.schedule.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.List;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.WeekDay;

import ui.dialog.SlideUpDialog;

public class SlotsPickerDialog extends SlideUpDialog {

    public LinearLayout morningContainer, dayContainer, eveningContainer;

    /**
     * Day code read from the arguments, matching the codes in
     * RegistrationScheduleStep.weekDayCodes.
     */
    public int weekDayIndex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reg_schedule_slots;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        weekDayIndex = getArguments().getInt(ARG_WEEK_DAY_INDEX);

        morningContainer = (LinearLayout) getView().findViewById(R.id.reg_slots_morning);
        dayContainer = (LinearLayout) getView().findViewById(R.id.reg_slots_day);
        eveningContainer = (LinearLayout) getView().findViewById(R.id.reg_slots_evening);

        View closeView = getView().findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(v -> { dismiss(); });
        }

        getView().findViewById(R.id.save).setOnClickListener(v -> {
            RequestManager.getInstance().saveCurrentFixedSlots(GlobalData.getInstance().getMaster().public_work_slots, new SlotsSaveCallback(this));
        });

        // Only the first working range is offered; slots outside it cannot be picked here.
        WeekDay workDay = GlobalData.getInstance().getMaster().workSlots.getDayFirst(weekDayIndex);
        List<Float> daySlots = GlobalData.getInstance().getMaster().public_work_slots.getDaySlots(weekDayIndex);

        View.OnClickListener slotClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The selected state is read before it flips, so an unselected slot is added and a
                // selected one removed.
                if (!view.isSelected()) {
                    daySlots.add(((int) view.getTag()) * CountryData.ratio);
                }
                else {
                    // The float value boxes to Float, so remove drops the matching value rather
                    // than an entry at that position.
                    daySlots.remove(((int) view.getTag()) * CountryData.ratio);
                }
                view.setSelected(!view.isSelected());
            }
        };
        // Morning slots end before index 52, day slots before 76, the rest go to the evening
        for (int i = workDay.start; i < Math.min(52, workDay.end); i++) {
            TextView slotView = (TextView) LayoutInflater.from(getView().getContext()).inflate(R.layout.item_reg_slot, morningContainer, false);
            slotView.setText(AppUtils.formatTime(i * CountryData.ratio));
            // The toggle starts selected when its value is already in the day's public slots.
            slotView.setSelected(daySlots.contains(i * CountryData.ratio));
            // The tag holds the slot index, not its time value; the click listener multiplies it
            // by the ratio.
            slotView.setTag(i);
            slotView.setOnClickListener(slotClickListener);
            morningContainer.addView(slotView);
        }
        // Starting at the later of 52 and the range start keeps a slot from appearing in two
        // groups.
        for (int i = Math.max(52, workDay.start); i < Math.min(76, workDay.end); i++) {
            TextView slotView = (TextView) LayoutInflater.from(getView().getContext()).inflate(R.layout.item_reg_slot, morningContainer, false);
            slotView.setText(AppUtils.formatTime(i * CountryData.ratio));
            slotView.setSelected(daySlots.contains(i * CountryData.ratio));
            slotView.setTag(i);
            slotView.setOnClickListener(slotClickListener);
            dayContainer.addView(slotView);
        }
        // Slots from 76, or from the range start if later, up to the range end go to the evening
        // group.
        for (int i = Math.max(76, workDay.start); i < workDay.end; i++) {
            TextView slotView = (TextView) LayoutInflater.from(getView().getContext()).inflate(R.layout.item_reg_slot, morningContainer, false);
            slotView.setText(AppUtils.formatTime(i * CountryData.ratio));
            slotView.setSelected(daySlots.contains(i * CountryData.ratio));
            slotView.setTag(i);
            slotView.setOnClickListener(slotClickListener);
            eveningContainer.addView(slotView);
        }
    }

    private static final String ARG_WEEK_DAY_INDEX = "RegScheduleDialog.ARG_WEEK_DAY_INDEX";
    /**
     * The day code travels in the arguments bundle and is read back in onViewCreated.
     */
    public static SlotsPickerDialog newInstance(final Fragment parent, int weekDayIndex) {
        final Bundle args = new Bundle();
        args.putInt(ARG_WEEK_DAY_INDEX, weekDayIndex);

        final SlotsPickerDialog fragment = new SlotsPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }
}
