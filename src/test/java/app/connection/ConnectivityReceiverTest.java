/*
 * Turns the network off through the test helper and checks that the connection manager's state
 * becomes LOST. It then builds the clients report to see its online-only toast. Finally it
 * restores the network and checks that the manager reports online.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.dalvetix.screens.reports.clients.ClientsReportActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 102: losing the network turns the app offline; screens then say they need a connection. */
@RunWith(AppTestRunner.class)
public class ConnectivityReceiverTest {

    @Test
    public void lostNetworkMakesScreensOnlineOnlyUntilItIsBack() {
        Accounts.master(true);
        Ui.network(false);
        assertEquals(ConnectionManager.ConnectionState.LOST, ConnectionManager.instance.state);
        // The report screen is only built for its setup; the toast shown during setup is what the
        // next line checks.
        Robolectric.buildActivity(ClientsReportActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.available_online_only), ShadowToast.getTextOfLatestToast());
        Ui.network(true);
        assertTrue(ConnectionManager.instance.isOnline());
    }
}
