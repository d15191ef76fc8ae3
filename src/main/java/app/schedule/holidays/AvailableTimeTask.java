/*
 * Runnable behind the available-time menu entry. It reads the master and date from the DayContext
 * that ScheduleActionMenu built, and it does nothing once the fragment has no activity.
 */
package app.schedule.holidays;

import java.util.Calendar;
import java.util.Date;

import app.util.AppUtils;
import app.cache.master.MasterRangeCache;

import ru.dalvetix.model.Master;

/**
 * Drops the master's cached range covering the day's period, then reloads it, so the load fetches
 * fresh data. The result goes to DaySlotsCallback.
 */
public class AvailableTimeTask implements Runnable {
    @Override
    public void run() {
        if (menu.fragment.getActivity() != null) {
            Master master = dayContext.master;
            Date date = dayContext.date;
            // Progress is shown before the asynchronous load starts, and this task never hides it.
            AppUtils.showProgress(false);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Both bounds are cut to start of day. The same two Dates go to evict and then to
            // load, so both calls address the same range.
            Calendar rangeStart = AppUtils.startOfDay(AppUtils.getRangeStart(calendar));
            Calendar rangeEnd = AppUtils.startOfDay(AppUtils.getRangeEnd(calendar));
            MasterRangeCache.getInstance().evict(master, rangeStart.getTime(), rangeEnd.getTime());
            MasterRangeCache.getInstance().load(master, rangeStart.getTime(), rangeEnd.getTime(), new DaySlotsCallback(menu, date));
        }
    }

    public AvailableTimeTask(ScheduleActionMenu menu, ScheduleActionMenu.DayContext context) {
        this.menu = menu;
        this.dayContext = context;
    }

    public final ScheduleActionMenu menu;
    public final ScheduleActionMenu.DayContext dayContext;
}
