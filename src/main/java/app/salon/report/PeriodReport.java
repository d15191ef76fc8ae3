/*
 * Base for reports over a date range; subclasses implement compute and draw their events from
 * loadEvents. loadEvents takes the masters chosen in the employee selection, or the current master
 * when none are chosen. For each one it runs a single query for events whose master or customer id
 * matches, dated from the start of the start day to the last millisecond of the end day, in one of
 * four states, ordered by date. Each batch is passed to ImagePicker.prepare and then merged into
 * one HashSet, so the result does not keep the date order.
 */
package app.salon.report;

import com.activeandroid.query.From;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.api.callbacks.ImagePicker;
import app.master.EmployeeSelectionHelper;
import app.util.AppUtils;
import app.util.LocaleHelper;

import app.db.ActiveQuery;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Customer;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;

public abstract class PeriodReport<T> {
    /**
     * Public and mutable; loadEvents reads both fields on each call.
     */
    public Date startDate;
    public Date endDate;

    public abstract T compute();

    public HashSet<Event> loadEvents() {
        List<Master> masters = new ArrayList<>();
        masters.addAll(EmployeeSelectionHelper.loadSelectedMasters(SalonApp.instance));
        // Falls back to the current master when nobody is selected
        if (masters.isEmpty()) {
            masters.add(GlobalData.getInstance().getMaster());
        }

        HashSet<Event> events = new HashSet<Event>();
        for (Master master : masters) {
            // The list always holds exactly one id, so the IN clause matches a single user.
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(master.getUserId());
            Calendar start = LocaleHelper.instance.getLocaleCalendar();
            Calendar end = LocaleHelper.instance.getLocaleCalendar();
            start.setTime(startDate);
            end.setTime(endDate);
            // Both bounds are cut to the start of their day in the locale calendar. The end then
            // moves one day forward and one millisecond back, so the whole end day is included: a
            // range ending at 10:15 on some day reaches 23:59:59.999 of that day.
            Calendar rangeStart = AppUtils.startOfDay(start);
            Calendar rangeEnd = AppUtils.startOfDay(end);
            rangeEnd.add(Calendar.DAY_OF_MONTH, 1);
            rangeEnd.add(Calendar.MILLISECOND, -1);
            From query = ActiveQuery.from(Event.class);
            // Customers are matched by their own column, everybody else as master
            String idColumn = Customer.class.isInstance(master) ? "CustomerId IN (" : "MasterId IN (";
            List<Event> masterEvents = query.where(idColumn + AppUtils.join(ids) + ")")
                    .and("(Date >= ? AND Date <= ?)",
                            rangeStart.getTimeInMillis(),
                            rangeEnd.getTimeInMillis())
                    .and("(State = ? OR State = ? OR State = ? OR State = ?)",
                            Event.EventState.accepted,
                            Event.EventState.done,
                            Event.EventState.waiting,
                            Event.EventState.not_sync)
                    .orderBy("Date ASC")
                    .execute();
            ImagePicker.prepare(masterEvents);
            events.addAll(masterEvents);
        }
        return events;
    }

    public PeriodReport(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
