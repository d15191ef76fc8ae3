/*
 * Drives the visit card screen through Robolectric against the server fake in the test helpers,
 * then reads the result back from that server. Each test sets up a master account and a visit or
 * booking, opens the card, and waits until the state label shows the expected text before touching
 * anything. The private helpers wrap the common moves: open and wait, click and idle, confirm the
 * latest alert, and set the start hour in the time picker. Booking, rejection and the client-card
 * flow hand control to a child activity by building it from the intent the card started, then feed
 * its result back with receiveResult.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.discount.ServiceChooserActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Jobs 23 and 25–28: book from a client card, open a visit card, accept/reject a booking, move a visit, cancel it. */
@RunWith(AppTestRunner.class)
public class SessionActivityTest {

    /**
     * Opens the card for an event id and returns only once the state view exists and its text
     * equals the string resource passed in, so callers can rely on the card's data having loaded.
     */
    private static SessionActivity openCard(int eventId, int stateText) {
        SessionActivity activity = Visits.card(eventId);
        String state = activity.getString(stateText);
        // The null check comes first because the state view may not be inflated yet while the card
        // is still loading.
        Ui.idleUntil(() -> activity.findViewById(R.id.view_session_state) != null
                && state.equals(((TextView) activity.findViewById(R.id.view_session_state)).getText().toString()));
        return activity;
    }

    /**
     * Clicks a view by id, then idles once so the work posted by the click has a chance to run
     * before the caller looks at dialogs or started activities.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Ui.idleUntil(() -> true);
    }

    /**
     * Presses OK on the most recent dialog; it must follow a click that opened an AlertDialog, or
     * the cast fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the start-time picker from the card and commits a whole hour with zero minutes, so 15
     * gives 15:00.
     */
    private static void setStartTime(SessionActivity activity, int hour) {
        click(activity, R.id.edit_session_start_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's own positive button is pressed after updateTime, so the chosen time reaches
        // the card through the dialog's normal callback.
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Creates a master account, then a haircut visit on Visits.day(1) at the given start slot,
     * which the state assertions below expect to be accepted.
     */
    private static Event mariasVisit(float start) {
        Accounts.master(true);
        return Visits.haircut(Visits.day(1), start);
    }

    @Test
    public void cardShowsClientServiceAndAcceptedState() {
        Event visit = mariasVisit(10f);
        SessionActivity activity = openCard(visit.id, R.string.session_state_accepted);
        assertEquals("Maria Silva", ((TextView) activity.findViewById(R.id.view_session_client_name)).getText().toString());
        assertEquals("Haircut", ((TextView) activity.findViewById(R.id.service_view_title)).getText().toString());
    }

    @Test
    public void cancelFromCardIsHeldByServer() {
        Event visit = mariasVisit(10f);
        SessionActivity activity = openCard(visit.id, R.string.session_state_accepted);
        // On an accepted visit the first button is the cancel action; confirm() answers the
        // question dialog it raises.
        click(activity, R.id.view_session_first_button);
        confirm();
        // The card finishes after the cancel, and only then is the server state checked.
        Ui.idleUntil(activity::isFinishing);
        assertEquals(Event.EventState.canceled, Visits.fetch(visit.id).state);
    }

    @Test
    public void moveToThreePmIsHeldByServer() {
        Event visit = mariasVisit(10f);
        SessionActivity activity = openCard(visit.id, R.string.session_state_accepted);
        // The edit menu item swaps in the editing fragment, which is ready only once its content
        // view exists.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Ui.idleUntil(() -> activity.sessionFragment != null && activity.sessionFragment.contentView != null);
        setStartTime(activity, 15);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Polls the server until the start slot reads 15, then checks that the duration stayed at
        // 1, so moving from 10 to 15 shifts the visit without stretching it.
        Ui.idleUntil(() -> Visits.fetch(visit.id).start_slot == 15f);
        assertEquals(1f, Visits.fetch(visit.id).duration, 0f);
    }

    @Test
    public void marketplaceBookingRejectedWithReason() {
        Master master = Accounts.master(true);
        Service haircut = Visits.service("Haircut", 1f, 50);
        int booking = Visits.booking(master, haircut, Visits.day(1), 10f);
        // A marketplace booking opens in the accept-required state, unlike the visits above, which
        // open as accepted.
        SessionActivity activity = openCard(booking, R.string.session_state_accept_required);
        // Here the second button is reject, and it launches the reason screen for a result.
        click(activity, R.id.view_session_second_button);
        Intent reasonIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Builds the reason screen from the exact intent the card started, so its extras match
        // what the card sent.
        EventRejectReasonActivity reason = Robolectric.buildActivity(EventRejectReasonActivity.class, reasonIntent).setup().get();
        ((EditText) reason.findViewById(R.id.session_reject_comment)).setText("Sick day");
        shadowOf(reason).clickMenuItem(R.id.action_save);
        Ui.idleUntil(reason::isFinishing);
        // Hands the reason screen's result code and data back to the card, which then sends the
        // rejection with the comment.
        shadowOf(activity).receiveResult(reasonIntent, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
        Ui.idleUntil(() -> Visits.fetch(booking).state == Event.EventState.rejected);
        // Checks with contains, so the server comment only has to include the typed reason.
        assertTrue(Visits.fetch(booking).comment.contains("Sick day"));
    }

    @Test
    public void acceptBookingIsHeldByServer() {
        Master master = Accounts.master(true);
        int booking = Visits.booking(master, Visits.service("Haircut", 1f, 50), Visits.day(1), 10f);
        SessionActivity activity = openCard(booking, R.string.session_state_accept_required);
        // On a booking awaiting acceptance the first button accepts it; the test ends once the
        // server shows accepted.
        click(activity, R.id.view_session_first_button);
        Ui.idleUntil(() -> Visits.fetch(booking).state == Event.EventState.accepted);
    }

    @Test
    public void bookingFromClientCardIsHeldByServer() {
        Accounts.master(true);
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        Visits.service("Haircut", 1f, 50);
        // The new_from_contact and contact_id extras start the card in create mode for Maria, with
        // no existing event.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class).putExtra("new_from_contact", true).putExtra("contact_id", maria.id);
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        Ui.idleUntil(() -> activity.sessionFragment != null && activity.sessionFragment.contentView != null);
        click(activity, R.id.edit_session_add_service);
        Intent chooserIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ServiceChooserActivity chooser = Robolectric.buildActivity(ServiceChooserActivity.class, chooserIntent).setup().get();
        // Clicks row 0, so the haircut created above must be the first service the chooser lists.
        chooser.listView.performItemClick(null, 0, 0);
        // RESULT_OK is passed explicitly with the chooser's result data, which carries the picked
        // service back to the card.
        shadowOf(activity).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        setStartTime(activity, 10);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Waits until exactly one visit for Maria exists on Visits.day(0), then checks its 10:00
        // start and haircut service.
        Ui.idleUntil(() -> Visits.onServer(Visits.day(0), maria).size() == 1);
        Event held = Visits.onServer(Visits.day(0), maria).get(0);
        assertEquals(10f, held.start_slot, 0f);
        assertEquals("Haircut", held.event_services.get(0).name);
    }

    @Test
    public void homeOnBookingForMissingClientClosesTheScreen() {
        Accounts.master(true);
        // Contact id 999999 is never created, so the card opens in create mode for a client that
        // does not exist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class).putExtra("new_from_contact", true).putExtra("contact_id", 999999);
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        // Pressing home must finish the card at once; no idling happens before the check.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
