package app.schedule.holidays;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

/**
 * available true means the day is currently a day off, so it is cleared; false sets it. Either
 * way, DayoffCallback posts the date on success.
 */
public class ClearDayoffTask implements Runnable {
    public ClearDayoffTask(ScheduleActionMenu menu, ScheduleActionMenu.DayContext context, boolean available) {
        this.menu = menu;
        dayContext = context;
        this.available = available;
    }

    @Override
    public void run() {
        DayoffCallback callback = new DayoffCallback(menu, dayContext.date);
        RequestManager requestManager = RequestManager.getInstance();
        String dateText = AppUtils.formatDate(dayContext.date);
        if (available) {
            requestManager.deleteHoliday(dateText, callback);
        } else {
            requestManager.createHoliday(dateText, callback);
        }
    }

    public final ScheduleActionMenu menu;
    public final ScheduleActionMenu.DayContext dayContext;
    public final boolean available;
}
