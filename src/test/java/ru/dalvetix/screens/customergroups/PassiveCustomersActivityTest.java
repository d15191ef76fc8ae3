/*
 * Records visits for two clients and opens the passive-clients list. Only the client with no
 * recent visit should appear.
 */
package ru.dalvetix.screens.customergroups;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Service;
import testing.Accounts;
import testing.AppTestRunner;
import testing.ReportData;
import testing.Ui;
import testing.Visits;

/** Job 51: passive clients are those whose last visit is more than three months old. */
@RunWith(AppTestRunner.class)
public class PassiveCustomersActivityTest {

    @Test
    public void onlyClientWithOldLastVisitIsPassive() {
        Accounts.master(true);
        Service haircut = Visits.service("Haircut", 1, 50);
        Contact maria = ReportData.client("Maria Silva");
        Contact joao = ReportData.client("Joao Souza");
        ReportData.visit(maria, Visits.day(-120), 10, 50, haircut);
        ReportData.visit(joao, Visits.day(-120), 12, 50, haircut);
        // Both clients visited 120 days ago. Only the second also came 10 days ago, so only the
        // first may be listed.
        ReportData.visit(joao, Visits.day(-10), 10, 50, haircut);
        PassiveCustomersActivity activity = Robolectric.buildActivity(PassiveCustomersActivity.class).setup().get();
        // Pagination being set marks the first load as finished, so the list is read only after
        // it.
        Ui.idleUntil(() -> activity.pager.pagination != null);
        assertEquals(1, activity.adapter.items.size);
        assertEquals("Maria Silva", activity.adapter.items.get(0).name);
    }
}
