/*
 * Fills the clients tab from the server and searches it. Two clients are posted, and the local
 * Contact table is then emptied, so the list has to be loaded again after the main screen starts.
 * The tab is then opened and searched first by name and then by phone digits. The list helper
 * reaches the list fragment through two fragment managers and returns null until both exist, which
 * is what the waits poll on.
 */
package app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.api.callbacks.RequestManager;
import app.customers.ui.CustomersTabFragment;
import app.db.ActiveQuery;
import app.storage.SalonUtils;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 44: browse and search the clients. */
@RunWith(AppTestRunner.class)
public class CustomerListFragmentTest {

    @Test
    public void clientsFromServerAreListedAndFoundByNameOrDigits() {
        Accounts.master(true);
        RequestManager.getInstance().postContact(new Contact(0, "Maria Silva", "+55 11 90000-0001", "", null), false);
        RequestManager.getInstance().postContact(new Contact(0, "Joao Souza", "+55 11 98888-0002", "", null), false);
        // After the local table is cleared, the wait for two contacts below depends on clients
        // loaded once the main screen is running.
        ActiveQuery.delete(Contact.class).execute();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idleUntil(() -> SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser()).size() == 2);
        Screens.page(activity, MainActivity.FragmentType.FRAGMENT_CONTACTS, CustomersTabFragment.class);
        Ui.idleUntil(() -> list(activity) != null && list(activity).contactAdapter != null);
        CustomerListFragment list = list(activity);
        // Both posted clients are expected in the adapter before any query is typed.
        assertEquals(2, list.contactAdapter.getCount());

        // Passing false to setQuery only types the text without submitting it. The main looper is
        // then advanced 800 ms of fake time, so filtering work posted with a delay gets to run.
        list.searchView.setQuery("mar", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Ui.idleUntil(() -> list.contactAdapter.getCount() == 1);
        assertEquals("Maria Silva", list.contactAdapter.getItem(0).name);
        // This query is the tail of the second client's phone number, written there after a dash,
        // so it checks matching on digits inside a formatted number.
        list.searchView.setQuery("0002", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The previous result also had one row, so a wait on the count would pass at once; the
        // test waits on the first row's name instead, which changes only when the new filter
        // applies.
        Ui.idleUntil(() -> "Joao Souza".equals(list.contactAdapter.getItem(0).name));
        assertEquals(1, list.contactAdapter.getCount());
    }

    /**
     * Both lookups use the same container id: the first in the activity's manager, the second in
     * the tab's child manager. A null tab gives null rather than a cast failure.
     */
    private static CustomerListFragment list(MainActivity activity) {
        CustomersTabFragment tab = (CustomersTabFragment) activity.getSupportFragmentManager().findFragmentById(com.leeloostore.R.id.container);
        return tab == null ? null : (CustomerListFragment) tab.getChildFragmentManager().findFragmentById(com.leeloostore.R.id.container);
    }
}
