/*
 * Week-view copy and paste tests. Each test creates an event, opens the week page through
 * weekView, long-clicks the event and taps its first menu row, then long-clicks a target slot and
 * taps a row there. It then reads the target day's events back from the server. tapRow waits for
 * each menu to close before the next step, and friday() picks a day offset so the copy and the
 * paste land on different days. The slot numbers and start times used together here (40 with 10,
 * 44 with 11, 52 with 13) match four slots per hour.
 */
package app.session.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.callbacks.RequestManager;
import app.client.ui.CalendarFragment;
import app.client.ui.CalendarWeekPageFragment;
import app.util.AppUtils;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 31: copy a visit or a busy block from the week view and paste it into another slot. */
@RunWith(AppTestRunner.class)
public class SessionCopyManagerTest {

    /**
     * Depth-first search returning the first fragment of the given type that has a view, looking
     * into child managers only of added fragments, since a detached fragment's child manager
     * throws.
     */
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T child = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /**
     * The mode is set before the activity is built, and the method waits until a week page with a
     * view exists.
     */
    private static CalendarWeekPageFragment weekView() {
        CalendarFragment.mode = CalendarFragment.CalendarMode.CALENDAR_WEEK;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idleUntil(() -> fragment(main.getSupportFragmentManager(), CalendarWeekPageFragment.class) != null);
        return fragment(main.getSupportFragmentManager(), CalendarWeekPageFragment.class);
    }

    /**
     * performItemClick goes through the list's item click listener, with position and id both set
     * to the row index. Waiting for the dialog to close makes sure the row's action has started
     * before the test goes on.
     */
    private static void tapRow(int row) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Ui.idleUntil(() -> !dialog.isShowing());
    }

    private static List<Event> eventsOn(Date day) {
        return Ui.<ArrayList<Event>>call(cb -> RequestManager.getInstance().getEvents(day, day, false, cb));
    }

    /**
     * Counts up from offset 1, so today is never chosen, and returns the first offset whose
     * Visits.day falls on a Friday. For example, if Visits.day(3) is the first Friday, it returns
     * 3.
     */
    private static int friday() {
        int offset = 1;
        while (AppUtils.toCalendar(Visits.day(offset)).get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) offset++;
        return offset;
    }

    @Test
    public void copiedVisitIsPastedOnFridayAt11() {
        Accounts.master(true);
        // The visit sits on the day after Friday, so Friday starts empty and holds exactly one
        // event after the paste.
        Event visit = Visits.haircut(Visits.day(friday() + 1), 10f);
        CalendarWeekPageFragment week = weekView();
        Master me = GlobalData.getInstance().getMaster();
        // Slot 40 is passed as the visit's own position at start 10.
        week.onEventLongClick(visit, me, visit.date, 40);
        tapRow(0);
        Date friday = Visits.day(friday());
        // Slot 44 on Friday becomes start 11 at four slots per hour, which is the start_slot the
        // assertion expects.
        week.onEmptySlotLongClick(me, friday, 44);
        tapRow(1);
        // The paste reaches the server in the background, so the test polls until Friday holds one
        // event.
        Ui.idleUntil(() -> eventsOn(friday).size() == 1);
        Event pasted = eventsOn(friday).get(0);
        assertEquals(11f, pasted.start_slot, 0.001);
        // The pasted copy keeps the client and the service that Visits.haircut gave the original.
        assertEquals("Maria Silva", pasted.contact.getName());
        assertEquals("Haircut", pasted.event_services.get(0).name);
    }

    @Test
    public void pasteOntoABusySlotAsksFirstAndSavesOnNext() {
        Accounts.master(true);
        Event visit = Visits.haircut(Visits.day(1), 10f);
        CalendarWeekPageFragment week = weekView();
        Master me = GlobalData.getInstance().getMaster();
        week.onEventLongClick(visit, me, visit.date, 40);
        tapRow(0);
        // Targets slot 41 on the visit's own day, one quarter after the visit's start at slot 40.
        week.onEmptySlotLongClick(me, visit.date, 41);
        tapRow(0);
        // Waits until a dialog with a positive button is showing. Until it is answered the day
        // must still hold only the original visit, which the next line checks.
        Ui.idleUntil(() -> ShadowAlertDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        assertEquals(1, eventsOn(visit.date).size());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only after the positive answer is a second event saved on that day.
        Ui.idleUntil(() -> eventsOn(visit.date).size() == 2);
    }

    @Test
    public void copiedBusyBlockIsPastedAsBusyTime() {
        Accounts.master(true);
        Event lunch = new Event();
        lunch.date = Visits.day(friday() + 1);
        lunch.start_slot = 13f;
        lunch.duration = 1f;
        lunch.comment = "Lunch";
        // The busy block is posted straight to the server rather than through the UI, and the
        // event it returns is the one the week view long-clicks.
        Event busy = Ui.call(cb -> RequestManager.getInstance().postEventNonWorking(lunch, true, cb));
        CalendarWeekPageFragment week = weekView();
        Master me = GlobalData.getInstance().getMaster();
        // Slot 52 matches the block's start of 13 at four slots per hour.
        week.onEventLongClick(busy, me, busy.date, 52);
        tapRow(0);
        Date friday = Visits.day(friday());
        week.onEmptySlotLongClick(me, friday, 52);
        tapRow(1);
        Ui.idleUntil(() -> eventsOn(friday).size() == 1);
        Event pasted = eventsOn(friday).get(0);
        // The pasted copy keeps the busy kind, the trimmed comment and the start hour of the
        // block, not those of a visit.
        assertEquals(Event.EventType.busy, pasted.kind);
        assertEquals("Lunch", pasted.getTrimmedComment());
        assertEquals(13f, pasted.start_slot, 0.001);
    }
}
