/*
 * Creates 21 bookings for one service on successive days. The catalogue-client list must show 20
 * at first and 21 after scrolling to the end. Its pager then reports no further pages.
 */
package ru.dalvetix.screens.customergroups;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;
import testing.Visits;

/** Job 51: the clients who came from the catalogue, page by page. */
@RunWith(AppTestRunner.class)
public class FromMPCustomersActivityTest {

    @Test
    public void catalogueClientsPageInAsTheListScrolls() {
        Master master = Accounts.master(true);
        Service haircut = Visits.service("Haircut", 1, 50);
        for (int i = 1; i <= 21; i++) {
            Visits.booking(master, haircut, Visits.day(i), 10f);
        }
        FromMPCustomersActivity activity = Robolectric.buildActivity(FromMPCustomersActivity.class).setup().get();
        Ui.idleUntil(() -> activity.adapter.getItemCount() == 20);
        // A very large scroll reaches the bottom and asks for the next page. 21 is 20 plus 1, so
        // that page holds one client.
        activity.recyclerView.scrollBy(0, 100000);
        Ui.idleUntil(() -> activity.adapter.getItemCount() == 21);
        assertEquals(false, activity.pager.hasMorePages());
    }
}
