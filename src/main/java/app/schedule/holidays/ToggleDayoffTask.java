package app.schedule.holidays;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

/**
 * isDayoff true means the day is currently a day off, so it is cleared; false sets it. Either
 * way, DayoffCallback posts the date on success.
 */
public class ToggleDayoffTask implements Runnable {
    public ToggleDayoffTask(ScheduleActionMenu menu, ScheduleActionMenu.DayContext context, boolean isDayoff) {
        this.menu = menu;
        dayContext = context;
        this.isDayoff = isDayoff;
    }

    @Override
    public void run() {
        DayoffCallback callback = new DayoffCallback(menu, dayContext.date);
        RequestManager requestManager = RequestManager.getInstance();
        String dateText = AppUtils.formatDate(dayContext.date);
        if (isDayoff) {
            requestManager.deleteHoliday(dateText, callback);
        } else {
            requestManager.createHoliday(dateText, callback);
        }
    }

    public final ScheduleActionMenu menu;
    public final ScheduleActionMenu.DayContext dayContext;
    public final boolean isDayoff;
}
