/*
 * Creates two clients, Anna and Boris, with only Anna having a visit today, then opens the clients
 * report. It checks that the total row counts 2 and the "new" row counts 1. Tapping the "new" row
 * starts a list activity; the test builds that activity from the recorded intent and checks it
 * lists only Anna. Tapping her row starts the contact screen with her id.
 */
package ru.dalvetix.screens.reports.clients;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.ContactActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Backend;
import testing.ReportData;
import testing.Ui;
import testing.Visits;

/** Job 81: the clients report counts clients by kind; tapping "new" lists the new clients. */
@RunWith(AppTestRunner.class)
public class ClientsReportActivityTest {

    @Test
    public void tapOnNewListsTheNewClients() {
        Master master = Accounts.master(true);
        Backend.get().setPro(master.email, true);
        Contact anna = ReportData.client("Anna");
        ReportData.client("Boris");
        // Anna gets a visit today and Boris gets none; the report later counts one new client, and
        // the list shows that client is Anna.
        ReportData.visit(anna, new Date(), 10, 0, Visits.service("Haircut", 1, 1000));

        ClientsReportActivity activity = Robolectric.buildActivity(ClientsReportActivity.class).setup().get();
        // Once loaded, the container holds 12 rows; the test reads row 0 as the total and row 10
        // as the new-clients row.
        Ui.idleUntil(() -> activity.container.getChildCount() == 12);
        ViewGroup total = (ViewGroup) activity.container.getChildAt(0);
        ViewGroup fresh = (ViewGroup) activity.container.getChildAt(10);
        // Both clients count toward the total, with or without visits.
        assertEquals("2", ((TextView) total.getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.report_clients_new), ((TextView) fresh.getChildAt(0)).getText().toString());
        assertEquals("1", ((TextView) fresh.getChildAt(1)).getText().toString());
        // Robolectric records started intents rather than launching them, so the list activity is
        // built by hand from the recorded intent.
        fresh.performClick();

        Intent list = shadowOf(activity).getNextStartedActivity();
        ClientsReportListActivity listActivity = Robolectric.buildActivity(ClientsReportListActivity.class, list).setup().get();
        assertEquals(1, listActivity.adapter.getCount());
        assertEquals("Anna", listActivity.adapter.getItem(0).getName());
        // A null view at position 0 is enough to fire the list's item-click listener for the first
        // row.
        listActivity.listView.performItemClick(null, 0, 0);
        Intent contact = shadowOf(listActivity).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        // The default 0 makes a missing "contact_id" extra fail the comparison instead of passing
        // silently.
        assertEquals(anna.id, contact.getIntExtra("contact_id", 0));
    }
}
