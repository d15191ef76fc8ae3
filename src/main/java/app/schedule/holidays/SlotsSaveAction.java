/*
 * Rx action run after the available slots are saved. It posts the activity's date as a DateHolder,
 * so FlexScheduleFragment refreshes that day, then finishes AvailableSlotsSelectionActivity. The
 * argument must be an Integer or null, or the cast throws.
 */
package app.schedule.holidays;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

import app.schedule.DateHolder;

import ru.dalvetix.screens.schedule.AvailableSlotsSelectionActivity;

public class SlotsSaveAction implements Action1 {
    @Override
    public void call(Object arg) {
        Integer s = (Integer)arg;
        DateHolder holder = new DateHolder(activity.date);
        EventBus.getDefault().post(holder);
        activity.finish();
    }

    public final AvailableSlotsSelectionActivity activity;

    public SlotsSaveAction(AvailableSlotsSelectionActivity activity) {
        this.activity = activity;
    }
}
