/*
 * Robolectric test that opens tomorrow's day page in the calendar, long-clicks slot 64, picks a
 * row in the slot menu and confirms it, then checks through the request manager that only that
 * slot left the free list. The master account and the nine-to-six schedule are set up before the
 * activity is built, and the calendar mode is set before the activity too, so the calendar opens
 * in day mode. Saving happens in the background, so the test polls the server until slot 64 drops
 * out before it asserts.
 */
package app.session.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.callbacks.RequestManager;
import app.client.ui.CalendarDayPageFragment;
import app.client.ui.CalendarFragment;
import app.util.CountryData;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 32: close a single slot of a day from the calendar's slot menu. */
@RunWith(AppTestRunner.class)
public class ScheduleSlotsDialogTest {

    /**
     * Depth-first search of the fragment tree that returns the first day page with a view, with
     * tomorrow's date selected and with its opened slots already loaded. It returns null until all
     * three hold, which is the state idleUntil polls for before the page is used.
     */
    private static CalendarDayPageFragment page(FragmentManager manager, Date day) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof CalendarDayPageFragment && f.getView() != null && day.equals(((CalendarDayPageFragment) f).getSelectedDate())
                    && ((CalendarDayPageFragment) f).slotsState.getOpenedSlots() != null) {
                return (CalendarDayPageFragment) f;
            }
            // Child managers are read only for added fragments, because asking a detached fragment
            // for its child fragment manager throws.
            CalendarDayPageFragment child = f.isAdded() ? page(f.getChildFragmentManager(), day) : null;
            if (child != null) return child;
        }
        return null;
    }

    private static ArrayList<Integer> freeSlots(Date day) {
        // Fetches the day's free slot indices through Ui.call, which supplies the callback the
        // request manager answers.
        return Ui.call(cb -> RequestManager.getInstance().getFreeSlots(-1, CountryData.NO_ID, day, cb));
    }

    @Test
    public void closedFourPmTomorrowLeavesTheFreeSlots() {
        Accounts.master(true);
        Visits.nineToSix();
        Date tomorrow = Visits.day(1);
        // Slot 64 must be free at the start, or the later check that it is gone would prove
        // nothing.
        assertTrue(freeSlots(tomorrow).contains(64));
        CalendarFragment.mode = CalendarFragment.CalendarMode.CALENDAR_DAY;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idleUntil(() -> page(main.getSupportFragmentManager(), tomorrow) != null);

        // A long-click on slot 64 opens the slot menu as an AlertDialog, which is then read back
        // as the latest dialog shown.
        page(main.getSupportFragmentManager(), tomorrow).slotsState.onSlotLongClick(64);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The menu's list is the first child of the dialog's custom view container.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Clicks the third row of the menu, then confirms it with the positive button.
        list.getAdapter().getView(2, null, list).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the server to drop slot 64. Slot 63 then still being free shows that only the
        // one slot was closed, not the rest of the day.
        Ui.idleUntil(() -> !freeSlots(tomorrow).contains(64));
        assertTrue(freeSlots(tomorrow).contains(63));
        assertFalse(freeSlots(tomorrow).contains(64));
    }
}
