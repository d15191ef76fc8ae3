/*
 * Checks the actions on a visit card. The card helper opens the card for an event and waits until
 * a chosen view is visible and the client name has text, so clicks land on a filled card. Two
 * tests use an ordinary visit made by Visits and two use a marketplace booking added on the
 * backend for the signed-in master. For that booking the call button opens a dialog titled for
 * calling the customer instead of dialing.
 */
package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.AppUtils;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.ContactActivity;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.screens.chat.ChatActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.Ui;
import testing.Visits;

/** Job 36: from the visit card, call the client, chat with a marketplace client, or open the client card. */
@RunWith(AppTestRunner.class)
public class SessionViewFragmentTest {

    /**
     * Both conditions are needed: the action view can exist while hidden, and the client name
     * fills in only after loading.
     */
    private static SessionActivity card(int eventId, int shownView) {
        SessionActivity card = Visits.card(eventId);
        Ui.idleUntil(() -> card.findViewById(shownView) != null && card.findViewById(shownView).getVisibility() == View.VISIBLE
                && ((android.widget.TextView) card.findViewById(R.id.view_session_client_name)).getText().length() > 0);
        return card;
    }

    /**
     * Adds a booking on the backend for the signed-in master's e-mail on the date formatted from
     * Visits.day(2). The id it returns is passed to card like any visit id.
     */
    private static int marketplaceBooking() {
        return Backend.get().addMarketplaceBooking(GlobalData.getInstance().getMaster().email, "Ana Costa", "+5511900000002",
                AppUtils.formatDate(Visits.day(2)), 15f, 1f);
    }

    @Test
    public void callDialsTheClientOnceAllowed() {
        Accounts.master(true);
        int visit = Visits.haircut(Visits.day(1), 10f).id;
        SessionActivity card = card(visit, R.id.view_session_call);
        Application app = RuntimeEnvironment.getApplication();
        card.findViewById(R.id.view_session_call).performClick();
        // Without the CALL_PHONE grant the tap asks for permission, and the shadow records that
        // request as a started activity with the request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant the same tap starts ACTION_CALL with a tel: URI for the client's phone,
        // the number the visit helper gave the client.
        card.findViewById(R.id.view_session_call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+5511900000001", dial.getDataString());
    }

    @Test
    public void clientNameOpensTheClientCard() {
        Accounts.master(true);
        int visit = Visits.haircut(Visits.day(1), 10f).id;
        SessionActivity card = card(visit, R.id.view_session_client_name);
        card.findViewById(R.id.view_session_client_name).performClick();
        // The client name opens the contact screen.
        assertEquals(ContactActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatOpensTheConversationWithAMarketplaceClient() {
        Accounts.master(true);
        SessionActivity card = card(marketplaceBooking(), R.id.client_open_chat);
        card.findViewById(R.id.client_open_chat).performClick();
        // The chat screen starts after an asynchronous step. peek leaves the intent queued while
        // the test waits, and get then takes it.
        Ui.idleUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callToUnapprovedMarketplaceBookingOffersChat() {
        Accounts.master(true);
        SessionActivity card = card(marketplaceBooking(), R.id.view_session_call);
        card.findViewById(R.id.view_session_call).performClick();
        Ui.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        // The latest dialog is cast to the framework AlertDialog so its title can be read through
        // the matching shadow.
        assertEquals(card.getString(R.string.view_session_call_customer),
                shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }
}
