/*
 * Sets nine-to-six hours, opens the schedule tab of the holidays screen, and long-presses next
 * Wednesday to reach the flexible-schedule editor. There it sets the start to 12:00 and the end to
 * 20:00 and saves. The test then reads that day's schedule back from the server and checks its
 * first and last work slots. Reopening the editor for the same day must show 12:00 and that day's
 * weekday name.
 */
package ru.dalvetix.screens.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;
import ru.dalvetix.model.ScheduleSlots;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 40: a flexible schedule for one date, next Wednesday 12:00–20:00 only. */
@RunWith(AppTestRunner.class)
public class EditFlexScheduleActivityTest {

    /**
     * The offset starts at 1, so today is never returned; if today is Wednesday the result is
     * seven days ahead. The loop takes at most seven steps.
     */
    private static Date nextWednesday() {
        int offset = 1;
        while (AppUtils.toCalendar(Visits.day(offset)).get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) offset++;
        return Visits.day(offset);
    }

    /**
     * Nine-to-six hours are set first; the schedule button then switches the screen to the tab
     * this test works in.
     */
    private static HolidaysActivity flexTab() {
        Visits.nineToSix();
        HolidaysActivity holidays = Robolectric.buildActivity(HolidaysActivity.class).setup().get();
        holidays.scheduleButton.performClick();
        return holidays;
    }

    /**
     * After the long-press, the "adjust schedule" entry is found by its label rather than its
     * position. The editor is built from the intent started for a result, and the method waits
     * until its schedule is loaded before returning it.
     */
    private static EditFlexScheduleActivity adjust(HolidaysActivity holidays, Date day) {
        Visits.cellOf(holidays.flexScheduleFragment.calendarView, day).performLongClick();
        Ui.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String adjust = holidays.getString(R.string.adjust_schedule);
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (adjust.equals(menu.getListView().getItemAtPosition(i))) menu.getListView().performItemClick(null, i, i);
        }
        Intent edit = shadowOf(holidays).getNextStartedActivityForResult().intent;
        EditFlexScheduleActivity flex = Robolectric.buildActivity(EditFlexScheduleActivity.class, edit).setup().get();
        Ui.idleUntil(() -> flex.schedule != null);
        return flex;
    }

    /**
     * Clicks the given row to open its time picker, sets the hour with minutes at 0, and confirms.
     */
    private static void setTime(EditFlexScheduleActivity flex, int row, int hour) {
        flex.findViewById(row).performClick();
        Ui.idleUntil(() -> ShadowAlertDialog.getLatestDialog().findViewById(R.id.custom_time_picker_hours) != null
                && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.custom_time_picker_hours)).setValue(hour);
        ((NumberPicker) picker.findViewById(R.id.custom_time_picker_minutes)).setValue(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close keeps the next call's getLatestDialog from returning
        // this same picker.
        Ui.idleUntil(() -> !picker.isShowing());
    }

    @Test
    public void nextWednesdayNoonToEightOnly() {
        Accounts.master(true);
        HolidaysActivity holidays = flexTab();
        Date wednesday = nextWednesday();
        EditFlexScheduleActivity flex = adjust(holidays, wednesday);
        setTime(flex, R.id.ll_start_time, 12);
        setTime(flex, R.id.ll_end_time, 20);
        // Calls the save handler directly with a fake menu item instead of going through the
        // action bar.
        flex.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Ui.idleUntil(flex::isFinishing);
        ArrayList<ScheduleSlots> saved = Ui.call(cb -> RequestManager.getInstance().getSchedule(wednesday, wednesday, false, cb));
        // With quarter-hour slots, 12:00 is slot 12 × 4 = 48.
        assertEquals(48, (int) saved.get(0).work_slots.get(0));
        // The last work slot is 79 = 20 × 4 − 1, the quarter from 19:45 to 20:00, so the day ends
        // at 20:00.
        assertEquals(79, (int) saved.get(0).work_slots.get(saved.get(0).work_slots.size() - 1));

        // Reopening reads the saved schedule back into the editor's fields.
        EditFlexScheduleActivity again = adjust(holidays, wednesday);
        assertEquals("12:00", ((TextView) again.findViewById(R.id.start_time)).getText().toString());
        assertEquals(AppUtils.formatWeekDay(wednesday), ((TextView) again.findViewById(R.id.tv_name_week_day)).getText().toString());
    }
}
