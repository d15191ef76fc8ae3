/*
 * Covers the client screens hosted by ContactActivity, which picks one according to the intent
 * extras. With no extra it shows the create form, with "contact_id" the client card, and with
 * "edit_contact_id" the edit form. Clients are created either through the form or through the
 * Visits helpers. Local copies are checked with SalonUtils.searchContacts, and server copies
 * through RequestManager.getContact, whose callback Ui.call turns into a return value. The
 * invitation test connects FakeSmsModule before anything else so that it captures each sent SMS as
 * "phone: text".
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.callbacks.RequestManager;
import app.client.ui.ClientViewFragment;
import app.client.ui.CustomerCreateFragment;
import app.client.ui.CustomerEditFragment;
import app.storage.SalonUtils;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Service;
import testing.Accounts;
import testing.AppTestRunner;
import testing.FakeSmsModule;
import testing.Ui;
import testing.Visits;

/** Jobs 45–47 and 49: add a client (a phone already taken is refused), open the card with visits, edit, note, delete, invite by SMS. */
@RunWith(AppTestRunner.class)
public class ContactActivityTest {

    @Test
    public void addClientKeepsItLocallyAndSendsItToServer() {
        Accounts.master(true);
        // An explicit intent with no extras opens the create form.
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)).setup().get();
        CustomerCreateFragment form = (CustomerCreateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_contact_container);
        form.nameField.setText("Maria Silva");
        form.phoneView.setCountryLetterCode("BR");
        form.phoneView.phoneNumberField.setText("11900000001");
        // Calling onDateChosen directly sets the birthday as if it had been picked, without
        // opening a date dialog.
        form.onDateChosen(new GregorianCalendar(1990, Calendar.MAY, 1));
        activity.findViewById(R.id.create_client_add).performClick();
        // Finishing is checked right after the click, with no wait, so the form must close before
        // any server reply.
        assertTrue(activity.isFinishing());
        // The wait treats a positive id on the found contact as the sign that the server copy has
        // been created.
        Ui.idleUntil(() -> SalonUtils.searchContacts(GlobalData.getInstance().getCurrentUser(), "maria").get(0).id > 0);
        Contact synced = SalonUtils.searchContacts(GlobalData.getInstance().getCurrentUser(), "maria").get(0);
        // Country BR plus the national digits "11900000001" is expected to be stored as
        // "+5511900000001".
        assertEquals("+5511900000001", synced.phone);
        // The birthday is compared as a Date at local midnight on 1 May 1990, the same value the
        // form was given.
        assertEquals(new GregorianCalendar(1990, Calendar.MAY, 1).getTime(), synced.birthday);
    }

    @Test
    public void addClientWithPhoneOfAnotherClientIsRefused() {
        Accounts.master(true);
        // The existing client holds the full +55 number, while the form is given only the national
        // digits with BR. The refusal shows that the two are treated as the same number.
        Visits.contact("Maria Silva", "+5511900000001");
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)).setup().get();
        CustomerCreateFragment form = (CustomerCreateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_contact_container);
        form.nameField.setText("Ana Lima");
        form.phoneView.setCountryLetterCode("BR");
        form.phoneView.phoneNumberField.setText("11900000001");
        activity.findViewById(R.id.create_client_add).performClick();
        // The refusal takes the form of a dialog; the screen stays open and no "ana" contact is
        // saved locally.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(SalonUtils.searchContacts(GlobalData.getInstance().getCurrentUser(), "ana").isEmpty());
    }

    @Test
    public void clientCardListsPastAndFutureVisits() {
        Accounts.master(true);
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        Service haircut = Visits.service("Haircut", 1, 50);
        // One visit ten days in the past and one five days ahead. The checks below need both sides
        // of "now".
        Visits.visit(maria, haircut, Visits.day(-10), 10);
        Visits.visit(maria, haircut, Visits.day(5), 11);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("contact_id", maria.id);
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        ClientViewFragment card = (ClientViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_contact_container);
        assertEquals("Maria Silva", card.nameView.getText().toString());
        // The visits load later, so the test waits until exactly two have arrived before checking
        // that they include one before now and one after.
        Ui.idleUntil(() -> card.sessionAdapter.allEvents != null && card.sessionAdapter.allEvents.size() == 2);
        Date now = new Date();
        assertTrue(card.sessionAdapter.allEvents.stream().anyMatch(e -> e.date.before(now)));
        assertTrue(card.sessionAdapter.allEvents.stream().anyMatch(e -> e.date.after(now)));
    }

    @Test
    public void editPhoneThenDeleteClient() {
        Accounts.master(true);
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("edit_contact_id", maria.id);
        ContactActivity edit = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        CustomerEditFragment form = (CustomerEditFragment) edit.getSupportFragmentManager().findFragmentById(R.id.activity_contact_container);
        // The new phone is set directly on the phone view, bypassing typed input.
        form.phoneView.setPhone("+5511900000002", null);
        // The OK button lives in the action bar's custom view, not in the activity layout, so it
        // is looked up there.
        edit.getActionBar().getCustomView().findViewById(R.id.action_bar_button_ok).performClick();
        Ui.idleUntil(edit::isFinishing);
        assertEquals("+5511900000002", Ui.<Contact>call(cb -> RequestManager.getInstance().getContact(maria.id, cb)).phone);

        // The same edit intent opens a fresh edit screen, whose remove button asks for
        // confirmation through a dialog. Its positive button is clicked on the next lines.
        ContactActivity delete = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        delete.findViewById(R.id.edit_client_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(delete::isFinishing);
        assertTrue(SalonUtils.searchContacts(GlobalData.getInstance().getCurrentUser(), "maria").isEmpty());
        // After the delete, the client is gone from local search, while the server copy is still
        // fetchable but has active set to false.
        Ui.idleUntil(() -> !Ui.<Contact>call(cb -> RequestManager.getInstance().getContact(maria.id, cb)).active);
    }

    @Test
    public void noteEditedFromCardIsSavedToServer() {
        Accounts.master(true);
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("contact_id", maria.id);
        ContactActivity cardActivity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        ClientViewFragment card = (ClientViewFragment) cardActivity.getSupportFragmentManager().findFragmentById(R.id.activity_contact_container);
        card.noteView.performClick();
        // The note editor is another ContactActivity started for a result from the card.
        Intent noteIntent = shadowOf(cardActivity).getNextStartedActivityForResult().intent;
        ContactActivity note = Robolectric.buildActivity(ContactActivity.class, noteIntent).setup().get();
        note.noteFragment.noteInput.setText("Prefers mornings");
        // Pressing back is what saves the note and sets the result here; there is no save button.
        note.onBackPressed();
        // Activities built separately are not linked, so the editor's result code and intent are
        // handed to the card by hand.
        shadowOf(cardActivity).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        assertEquals("Prefers mornings", card.noteView.getText().toString());
        Ui.idleUntil(() -> "Prefers mornings".equals(Ui.<Contact>call(cb -> RequestManager.getInstance().getContact(maria.id, cb)).note));
    }

    @Test
    public void invitationSmsCarriesBookingLinkToClientPhone() {
        Accounts.master(true);
        // The fake module is connected before the contact exists, so the invitation's SMS lands in
        // this list.
        List<String> sent = FakeSmsModule.connect().sms;
        Contact maria = Visits.contact("Maria Silva", "+5511900000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("contact_id", maria.id);
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        activity.findViewById(R.id.view_client_invitation_sms).performClick();
        Ui.idleUntil(() -> !sent.isEmpty());
        // Each entry has the form "phone: text", and the entry itself is passed as the failure
        // message. The check requires the client's number followed by the booking link.
        assertTrue(sent.get(0), sent.get(0).startsWith("+5511900000001: ") && sent.get(0).contains("https://book.example.com/"));
    }
}
