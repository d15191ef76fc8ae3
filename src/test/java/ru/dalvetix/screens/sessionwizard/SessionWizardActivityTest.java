/*
 * Tests the day view's visit wizard and busy blocks. Tapping a free slot starts the wizard, and
 * picking a client and a service leads to a session screen whose save stores a visit on the
 * server. Turning on the busy switch instead stores a busy block with a comment. Two further tests
 * post a "Lunch" block through the request manager and find it in the day view. One edits it from
 * a tap, changing the comment and start time; the other cancels it from the long-press menu.
 */
package ru.dalvetix.screens.sessionwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.api.callbacks.RequestManager;
import app.client.ui.CalendarFragment;
import app.ui.service.chooser.ServicesChooserFragment;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.view.DayCalendarView;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Jobs 22 and 24: a visit or a busy block added from a free slot of the day view through the wizard; a busy block edited and removed. */
@RunWith(AppTestRunner.class)
public class SessionWizardActivityTest {

    /** Taps today's day view at the given hour and opens the wizard the tap starts. */
    private static SessionWizardActivity tapFreeSlot(float hour) {
        MainActivity main = Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_DAY).get();
        Ui.idleUntil(() -> Visits.dayView(main.getWindow().getDecorView(), Visits.day(0)) != null);
        DayCalendarView day = Visits.dayView(Visits.layout(main), Visits.day(0));
        // The tap lands near the left edge. The hour becomes a quarter slot (10:00 → 40), minus
        // startSlot, plus 0.5 for the slot's middle, times slotHeight.
        Visits.tap(day, 10, (hour / 0.25f - day.startSlot + 0.5f) * day.slotHeight);
        Ui.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionWizardActivity.class.getName(), intent.getComponent().getClassName());
        // The intent's target is checked before the wizard is built from it.
        return Robolectric.buildActivity(SessionWizardActivity.class, intent).setup().get();
    }

    /**
     * Waits until the list with the given id exists and its adapter has more than two rows, then
     * returns it.
     */
    private static ListView list(SessionWizardActivity wizard, int id) {
        Ui.idleUntil(() -> wizard.findViewById(id) != null && ((ListView) wizard.findViewById(id)).getAdapter() != null
                && ((ListView) wizard.findViewById(id)).getAdapter().getCount() > 2);
        return (ListView) wizard.findViewById(id);
    }

    /**
     * Waits for the wizard to start its next screen and builds a SessionActivity from that intent.
     */
    private static SessionActivity next(SessionWizardActivity wizard) {
        Ui.idleUntil(() -> shadowOf(wizard).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SessionActivity.class, shadowOf(wizard).getNextStartedActivity()).setup().get();
    }

    @Test
    public void visitFromFreeSlotIsHeldByServer() {
        Accounts.master(true);
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        Visits.service("Haircut", 1f, 50);
        SessionWizardActivity wizard = tapFreeSlot(10f);
        ListView clients = list(wizard, R.id.client_list_list_view);
        // The position skips the list's header views, so the first real client row is picked.
        clients.performItemClick(null, clients.getHeaderViewsCount(), 0);
        // The wizard has to reach the services step with its adapter set before the list is used.
        Ui.idleUntil(() -> wizard.currentFragment instanceof ServicesChooserFragment && ((ServicesChooserFragment) wizard.currentFragment).adapter != null);
        ((ServicesChooserFragment) wizard.currentFragment).listView.performItemClick(null, 0, 0);
        SessionActivity session = next(wizard);
        shadowOf(session).clickMenuItem(R.id.action_save);
        // Saving is asynchronous, so the test polls the server until today holds one event for
        // Maria.
        Ui.idleUntil(() -> Visits.onServer(Visits.day(0), maria).size() == 1);
        Event held = Visits.onServer(Visits.day(0), maria).get(0);
        // The stored start_slot is the hour, 10, not the quarter-slot index 40 used to place the
        // tap.
        assertEquals(10f, held.start_slot, 0f);
        assertEquals("Haircut", held.event_services.get(0).name);
    }

    @Test
    public void busyBlockFromFreeSlotIsHeldByServer() {
        Accounts.master(true);
        SessionWizardActivity wizard = tapFreeSlot(13f);
        // The switch turns the wizard's next step into a busy block rather than a visit.
        View busySwitch = wizard.findViewById(R.id.edit_session_switch);
        busySwitch.performClick();
        SessionActivity session = next(wizard);
        // Either the session fragment field or the fragment in the session container counts as
        // ready before the comment field is filled.
        Ui.idleUntil(() -> session.sessionFragment != null || session.getSupportFragmentManager().findFragmentById(R.id.activity_session_container) != null);
        ((EditText) session.findViewById(R.id.edit_session_comment)).setText("Lunch");
        shadowOf(session).clickMenuItem(R.id.action_save);
        // The activity finishing is taken as the end of the save.
        Ui.idleUntil(session::isFinishing);
        List<Event> held = Visits.onServer(Visits.day(0));
        assertEquals(1, held.size());
        // The only event today is the busy block, starting at 13.
        assertEquals(Event.EventType.busy, held.get(0).kind);
        assertEquals(13f, held.get(0).start_slot, 0f);
        assertEquals("Lunch", held.get(0).comment);
    }

    /** A busy block "Lunch" 13:00-14:00 today, and the day view showing it. */
    private static Event lunch() {
        Event lunch = new Event();
        lunch.date = Visits.day(0);
        lunch.start_slot = 13f;
        lunch.duration = 1f;
        lunch.comment = "Lunch";
        // Returns the server's copy of the event, whose id the edit and delete tests use later.
        return Ui.call(cb -> RequestManager.getInstance().postEventNonWorking(lunch, true, cb));
    }

    /** The busy block of the day view with the comment, or null. */
    private static DayCalendarView.BusyEventBlock busyBlock(MainActivity main, String comment) {
        // Gathers every master's blocks from today's view and keeps the first busy block whose
        // event has this comment. It returns null while the view or the block is missing, so it
        // can be polled.
        DayCalendarView day = Visits.dayView(main.getWindow().getDecorView(), Visits.day(0));
        return day == null ? null : day.blocksByMaster.values().stream().flatMap(List::stream)
                .filter(b -> b instanceof DayCalendarView.BusyEventBlock && comment.equals(((DayCalendarView.BusyEventBlock) b).event.comment))
                .map(b -> (DayCalendarView.BusyEventBlock) b).findFirst().orElse(null);
    }

    @Test
    public void busyBlockEditedFromItsTapClosesAndShowsOnCalendar() {
        Accounts.master(true);
        Event busy = lunch();
        MainActivity main = Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_DAY).get();
        Ui.idleUntil(() -> busyBlock(main, "Lunch") != null);
        // The tap lands 5 pixels below the block's top edge, inside the block.
        Visits.tap(Visits.dayView(main.getWindow().getDecorView(), Visits.day(0)), 10, busyBlock(main, "Lunch").getTop() + 5);
        Ui.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent edit = shadowOf(main).getNextStartedActivity();
        // The edit intent carries the "edit_non_working" extra.
        assertTrue(edit.hasExtra("edit_non_working"));
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class, edit).setup().get();
        Ui.idleUntil(() -> session.findViewById(R.id.edit_session_comment) != null);
        ((EditText) session.findViewById(R.id.edit_session_comment)).setText("Almoco");
        session.findViewById(R.id.edit_session_start_time).performClick();
        Ui.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The start moves from 13:00 to 12:00.
        time.updateTime(12, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(session).clickMenuItem(R.id.action_save);
        Ui.idleUntil(session::isFinishing);
        // The saved event is fetched from the server by the id returned when it was posted.
        Event held = Visits.fetch(busy.id);
        assertEquals("Almoco", held.comment);
        assertEquals(12f, held.start_slot, 0f);
        // The day view must redraw and show the renamed block.
        Ui.idleUntil(() -> busyBlock(main, "Almoco") != null);
    }

    @Test
    public void busyBlockDeletedFromItsLongPressMenu() {
        Accounts.master(true);
        Event busy = lunch();
        MainActivity main = Visits.openCalendar(CalendarFragment.CalendarMode.CALENDAR_DAY).get();
        Ui.idleUntil(() -> busyBlock(main, "Lunch") != null);
        DayCalendarView day = Visits.dayView(main.getWindow().getDecorView(), Visits.day(0));
        long now = SystemClock.uptimeMillis();
        // The press lands at 13:30 (13.5 / 0.25 = slot 54, minus startSlot), in the middle of the
        // 13:00–14:00 block. Only a down event is sent; the test then waits for the actions
        // dialog.
        day.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, (13.5f / 0.25f - day.startSlot) * day.slotHeight, 0));
        Ui.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null);
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // The second action is chosen and then confirmed with the positive button.
        actions.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server keeps the event and marks its state as canceled.
        Ui.idleUntil(() -> Visits.fetch(busy.id).state == Event.EventState.canceled);
    }
}
