/*
 * Exercises the break screen as the working-hours screen opens it. Monday's intervals are first
 * saved to the server, Monday's row's break button produces the intent, and the break screen is
 * built from a parcelled copy of that intent. After saving or deleting, the tests read the week
 * back from the server and check how Monday's intervals were split or joined.
 */
package ru.dalvetix.screens.work_time_break;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.WeekDay;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.screens.OperationTimeChooseActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 38: a Monday break 13:00–14:00 inside the working day. */
@RunWith(AppTestRunner.class)
public class BreakTimeActivityTest {

    /**
     * Clicks the start or end field, then passes the "HH:mm" time to Ui.pickTime.
     */
    private static void pick(BreakTimeActivity breakTime, int field, String time) {
        breakTime.findViewById(field).performClick();
        Ui.pickTime(breakTime, time);
    }

    private static WorkSlots serverWorkSlots() {
        return Ui.call(cb -> RequestManager.getInstance().getCurrentWorkSlots(cb));
    }

    /** Saves Monday's intervals and opens the break screen from Monday's row, as the hours screen does. */
    private static BreakTimeActivity openMondayBreak(WeekDay... monday) {
        Accounts.master(true);
        WorkSlots week = new WorkSlots();
        week.mon.addAll(Arrays.asList(monday));
        Ui.<WorkSlots>call(cb -> RequestManager.getInstance().saveCurrentWorkSlots(week, cb));
        OperationTimeChooseActivity hours = Robolectric.buildActivity(OperationTimeChooseActivity.class).setup().get();
        // Waits for the adapter, which may still be null when setup returns; row 0 can't be built
        // before it exists.
        Ui.idleUntil(() -> hours.adapter != null);
        hours.adapter.getView(0, null, hours.timeList).findViewById(R.id.break_time).performClick();
        // Writing the started intent to a Parcel and reading it back gives the break screen
        // unparcelled extras, as a real hand-over between activities does; the class loader lets
        // the WeekDay extras be read back.
        Parcel parcel = Parcel.obtain();
        shadowOf(hours).getNextStartedActivityForResult().intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent open = Intent.CREATOR.createFromParcel(parcel);
        open.setExtrasClassLoader(WeekDay.class.getClassLoader());
        return Robolectric.buildActivity(BreakTimeActivity.class, open).setup().get();
    }

    @Test
    public void mondayBreakSplitsTheWorkingDay() {
        BreakTimeActivity breakTime = openMondayBreak(new WeekDay(36, 72));
        pick(breakTime, R.id.ll_start_time, "13:00");
        pick(breakTime, R.id.ll_end_time, "14:00");
        breakTime.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Ui.idleUntil(breakTime::isFinishing);
        ArrayList<WeekDay> monday = serverWorkSlots().mon;
        assertEquals(2, monday.size());
        // The expected 52 and 56 match the picked 13:00 and 14:00 at four units per hour, so
        // Monday's 36–72 becomes 36–52 and 56–72.
        assertEquals(Arrays.asList(36, 52, 56, 72), Arrays.asList(monday.get(0).start, monday.get(0).end, monday.get(1).start, monday.get(1).end));
    }

    @Test
    public void deletedMondayBreakLeavesOneWholeInterval() {
        BreakTimeActivity breakTime = openMondayBreak(new WeekDay(36, 52), new WeekDay(56, 72));
        breakTime.deleteButton.performClick();
        Ui.idleUntil(breakTime::isFinishing);
        ArrayList<WeekDay> monday = serverWorkSlots().mon;
        assertEquals(1, monday.size());
        // Deleting the break joins 36–52 and 56–72 back into one interval, 36–72.
        assertEquals(Arrays.asList(36, 72), Arrays.asList(monday.get(0).start, monday.get(0).end));
    }
}
