/*
 * Sets weekly working hours through the rows of the hours screen and checks what the server then
 * stores. Row 5 is Saturday's and row 6 Sunday's. After each change the test reads the work slots
 * back through a blocking call.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.WorkSlots;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 37: set the weekly working hours: Saturday 10:00–14:00, Sunday a day off. */
@RunWith(AppTestRunner.class)
public class OperationTimeChooseActivityTest {

    /**
     * Builds a fresh row view for the given position, taps its start or end field and answers the
     * time picker with the given text. The row view is not attached to the list.
     */
    private static void choose(OperationTimeChooseActivity week, int row, int field, String time) {
        View line = week.adapter.getView(row, null, week.timeList);
        line.findViewById(field).performClick();
        Ui.pickTime(week, time);
    }

    @Test
    public void saturdayTenToTwoAndSundayOff() {
        Accounts.master(true);
        OperationTimeChooseActivity week = Robolectric.buildActivity(OperationTimeChooseActivity.class).setup().get();
        Ui.idleUntil(() -> week.adapter != null);
        choose(week, 5, R.id.ll_start_time, "10:00");
        choose(week, 5, R.id.ll_end_time, "14:00");
        // Waits until Saturday holds a single slot ending at 56, the stored form of 14:00. The
        // start of 40 asserted next is the stored form of 10:00.
        Ui.idleUntil(() -> serverWorkSlots().sat.size() == 1 && serverWorkSlots().sat.get(0).end == 56);
        assertEquals(40, serverWorkSlots().sat.get(0).start);
        choose(week, 6, R.id.ll_start_time, "9:00");
        // Setting only a start time gives Sunday a slot, so choosing a day off has something to
        // remove.
        Ui.idleUntil(() -> !serverWorkSlots().sun.isEmpty());
        // The day off is picked in the same time picker, by its text.
        choose(week, 6, R.id.ll_start_time, week.getString(R.string.day_off));
        Ui.idleUntil(() -> serverWorkSlots().sun.isEmpty());
        // Clearing Sunday must leave Saturday's single slot in place.
        assertEquals(1, serverWorkSlots().sat.size());
    }

    /**
     * Asks the server each time it is called, so every poll sees the latest slots.
     */
    private static WorkSlots serverWorkSlots() {
        return Ui.call(cb -> RequestManager.getInstance().getCurrentWorkSlots(cb));
    }
}
