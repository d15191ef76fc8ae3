/*
 * Runnable posted through the calendar view after slotStore loads one month. It reads the current
 * employee's stored schedule for that month's range from SalonUtils, then walks every calendar
 * cell and relabels those inside the range. It prefers slotStore's cached slots, then the stored
 * schedule, then ImagePicker's free slots, and a highlighted date from the host's DayoffCalendar
 * always labels as day off.
 */
package app.schedule.holidays;

import app.storage.SalonUtils;

import com.squareup.timessquare.MonthCellDescriptor;
import com.squareup.timessquare.MonthDescriptor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.api.callbacks.ImagePicker;
import app.util.AppUtils;

import com.leeloostore.R;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.ScheduleSlots;

/**
 * Posted after one month's slots load. It relabels only that month's cells, from the day after
 * month.date to one month later minus a day.
 */
public class SlotsRefreshTask implements Runnable {
    /**
     * slotsMap is the month's loaded result, and below it is only tested for emptiness.
     */
    public SlotsRefreshTask(FlexScheduleFragment parent, MonthDescriptor month, Map<Date, ArrayList<Integer>> slotsMap) {
        fragment = parent;
        this.month = month;
        this.slotsByDate = slotsMap;
    }

    @Override
    public void run() {
        // A detached fragment skips relabelling, because getString and slotCacheOf both need the
        // activity.
        if (fragment.getActivity() == null) {
            return;
        }
        Calendar rangeStart = Calendar.getInstance();
        Calendar rangeEnd = Calendar.getInstance();
        rangeStart.setTime(month.date);
        rangeStart = AppUtils.startOfDay(rangeStart);
        rangeStart.add(Calendar.DAY_OF_YEAR, 1);
        rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
        rangeEnd.add(Calendar.MONTH, 1);
        // Example: date on 31 January gives a range of 1 to 28 February in a non-leap year. Both
        // ends are inclusive in the checks below.
        rangeEnd.add(Calendar.DAY_OF_YEAR, -1);
        // With no current employee, workSlots stays empty, so every uncached day falls back to
        // ImagePicker's slots.
        List<ScheduleSlots> workSlots = new ArrayList<>();
        if (GlobalData.getInstance().getCurrentEmployee() != null) {
            workSlots = SalonUtils.getScheduleSlotsForMaster(rangeStart.getTime(), rangeEnd.getTime(), GlobalData.getInstance().getCurrentEmployee().id);
        }

        Calendar cellDate = Calendar.getInstance();
        Set<Date> highlightedDates = FlexScheduleFragment.slotCacheOf(fragment).getHighlightedDates();
        for (List<List<MonthCellDescriptor>> wk: fragment.calendarView.getRawCells()) {
            for (List<MonthCellDescriptor> row: wk) {
                for (MonthCellDescriptor item: row) {
                    // Cells with isCurrentMonth false keep their existing label.
                    if (!item.isCurrentMonth) {
                        continue;
                    }
                    // item.date is compared as it stands, before normalising to start of day.
                    if (item.date.compareTo(rangeStart.getTime()) < 0) {
                        continue;
                    }
                    if (item.date.compareTo(rangeEnd.getTime()) > 0) {
                        continue;
                    }
                    cellDate.setTime(item.date);
                    cellDate = AppUtils.startOfDay(cellDate);

                    String itemLabel = null;
                    Date day = cellDate.getTime();
                    // date from cache
                    if (fragment.slotStore.hasSlots(day) && fragment.slotStore.getSlots(day) != null) {
                        // A cached day shows its inclusive range unless it is highlighted or the
                        // loaded month map is empty, in which case it shows day off.
                        if (!highlightedDates.contains(day) && !slotsByDate.isEmpty()) {
                            itemLabel = ScheduleSlots.formatSlotRangeInclusive(fragment.getActivity(), fragment.slotStore.getSlots(day));
                        } else {
                            itemLabel = fragment.getString(R.string.day_off);
                        }
                    } else {
                        List<ScheduleSlots> slots = workSlots;
                        // Requires exact Date equality with the unnormalised item.date.
                        final ScheduleSlots itemSlot = AppUtils.findFirst(slots, slot -> slot.day.equals(item.date));
                        ArrayList<Integer> daySlots;
                        boolean isRegularDay = true;
                        // A stored ScheduleSlots with work slots marks a regular day and uses the
                        // inclusive formatter. Otherwise ImagePicker's one-day map supplies free
                        // slots, which use formatSlotRange.
                        if (itemSlot != null && !itemSlot.isWorkSlotsEmpty()) {
                            daySlots = itemSlot.work_slots;
                        } else {
                            final ArrayList<Integer> freeSlots = ImagePicker.loadSlotMap(null, day, day).get(day);
                            isRegularDay = false;
                            daySlots = freeSlots;
                        }
                        // A day missing from ImagePicker's map gives null here and, like an empty
                        // list or a highlighted date, labels as day off.
                        if (highlightedDates.contains(day) || daySlots == null || daySlots.isEmpty()) {
                            itemLabel = fragment.getString(R.string.day_off);
                        } else {
                            if (isRegularDay) {
                                itemLabel = ScheduleSlots.formatSlotRangeInclusive(fragment.getActivity(), daySlots);
                            } else {
                                itemLabel = ScheduleSlots.formatSlotRange(fragment.getActivity(), daySlots);
                            }
                        }
                    }
                    item.label = itemLabel;

                }
            }
            // The adapter is notified once after each outer list's cells are relabelled.
            fragment.calendarView.adapter.notifyDataSetChanged();
        }
    }

    public final FlexScheduleFragment fragment;
    public final MonthDescriptor month;
    public final Map<Date, ArrayList<Integer>> slotsByDate;
}
