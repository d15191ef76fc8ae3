/*
 * Menu action that opens the flexible schedule editor for the day's master and date, and does
 * nothing once the fragment is no longer attached to an activity.
 */
package app.schedule.holidays;

import ru.dalvetix.model.Master;
import ru.dalvetix.screens.schedule.EditFlexScheduleActivity;

public class AdjustScheduleTask implements Runnable {
    @Override
    public void run() {
        if (menu.fragment.getActivity() != null) {
            Master cur = dayContext.master;
            // A null master passes id 0. The request code is the one that
            // ScheduleActionMenu.onEditResult matches.
            EditFlexScheduleActivity.startEditForMaster(menu.fragment, cur != null ? cur.id : 0, dayContext.date, 9827);
        }
    }

    public AdjustScheduleTask(ScheduleActionMenu menu, ScheduleActionMenu.DayContext context) {
        this.menu = menu;
        this.dayContext = context;
    }

    public final ScheduleActionMenu menu;
    public final ScheduleActionMenu.DayContext dayContext;
}
