/*
 * Fills the three-column reminder screen with today, tomorrow and the day after once the slot
 * request succeeds. For each day it takes the requested work slots from requestedDays, adds any of
 * the server's force-free slots that are missing, and sorts the list. It then passes that list and
 * the day's closed slots to the left, center or right adapter. Finally it posts a scroll to the
 * current position and wires the confirm button to send the schedule. If the activity is finishing
 * or the request fails, nothing changes.
 */
package app.schedule.reminder;

import android.view.View;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import app.util.AppUtils;
import app.util.LocaleHelper;
import app.util.option.Predicate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.screens.schedule_reminder.ScheduleRemindActivity;

public class ReminderSlotsCallback implements Callback<ArrayList<ScheduleSlots>> {

    public final ScheduleRemindActivity.Owner activityOwner;

    /**
     * Raw map from start-of-day Date to ArrayList<Integer> work slots. The lists are changed in
     * place when forced slots are merged.
     */
    public final Map requestedDays;

    public ReminderSlotsCallback(ScheduleRemindActivity.Owner activityOwner, Map requestedDays) {
        this.activityOwner = activityOwner;
        this.requestedDays = requestedDays;
    }

    @Override
    public void success(final ArrayList<ScheduleSlots> slots, Response response) {
        // A finishing activity is left untouched, so a late response does not touch views that are
        // being torn down.
        if (activityOwner.activity.isFinishing()) {
            return;
        }
        activityOwner.activity.slots = slots;

        // All three adapters stop loading before any slots are set.
        activityOwner.activity.leftAdapter.loading =
                activityOwner.activity.centerAdapter.loading =
                        activityOwner.activity.rightAdapter.loading = false;

        // Lookups use Date.equals, which compares milliseconds, so server days and requestedDays
        // keys must both be exactly at start of day.
        final Calendar dayCalendar = AppUtils.startOfDay(LocaleHelper.instance.getLocaleCalendar());
        ScheduleSlots slot = AppUtils.findFirst(slots, new Predicate<ScheduleSlots>() {
            @Override
            public boolean apply(ScheduleSlots slot) {
                return slot.day.equals(dayCalendar.getTime());
            }
        });
        ArrayList<Integer> workSlots = (ArrayList<Integer>) requestedDays.get(dayCalendar.getTime());
        if (slot != null) {
            // Merge example: work slots [3, 5] with force-free slots [1, 5] become [3, 5, 1], then
            // sort to [1, 3, 5].
            for (Integer forcedSlot : slot.force_free_slots) {
                if (!workSlots.contains(forcedSlot))
                    workSlots.add(forcedSlot);
            }
            Collections.sort(workSlots);
        }
        // Closed slots are passed as a new list; a day with no server entry gets an empty one.
        activityOwner.activity.leftAdapter.updateTimes(workSlots, slot != null ? new ArrayList<>(slot.closed_slots) : new ArrayList<Integer>());

        // DAY_OF_MONTH rolls into the next month, so the columns still cover three consecutive
        // days at a month's end.
        dayCalendar.add(Calendar.DAY_OF_MONTH, 1);
        slot = AppUtils.findFirst(slots, new Predicate<ScheduleSlots>() {
            @Override
            public boolean apply(ScheduleSlots slot) {
                return slot.day.equals(dayCalendar.getTime());
            }
        });
        workSlots = (ArrayList<Integer>) requestedDays.get(dayCalendar.getTime());
        if (slot != null) {
            for (Integer forcedSlot : slot.force_free_slots) {
                if (!workSlots.contains(forcedSlot))
                    workSlots.add(forcedSlot);
            }
            Collections.sort(workSlots);
        }
        activityOwner.activity.centerAdapter.updateTimes(workSlots, slot != null ? new ArrayList<>(slot.closed_slots) : new ArrayList<Integer>());

        dayCalendar.add(Calendar.DAY_OF_MONTH, 1);
        slot = AppUtils.findFirst(slots, new Predicate<ScheduleSlots>() {
            @Override
            public boolean apply(ScheduleSlots slot) {
                return slot.day.equals(dayCalendar.getTime());
            }
        });
        workSlots = (ArrayList<Integer>) requestedDays.get(dayCalendar.getTime());
        if (slot != null) {
            for (Integer forcedSlot : slot.force_free_slots) {
                if (!workSlots.contains(forcedSlot))
                    workSlots.add(forcedSlot);
            }
            Collections.sort(workSlots);
        }
        activityOwner.activity.rightAdapter.updateTimes(workSlots, slot != null ? new ArrayList<>(slot.closed_slots) : new ArrayList<Integer>());

        // Posted to the list so the scroll runs after the adapters' updates are laid out.
        activityOwner.activity.leftList.post(new ScrollToCurrentRunnable(this));
        activityOwner.activity.findViewById(R.id.schedule_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleRemindActivity.sendReminderSchedule(activityOwner.activity);
            }
        });
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
