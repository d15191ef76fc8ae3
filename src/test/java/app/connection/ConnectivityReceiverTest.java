package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ru.dalvetix.screens.reports.clients.ClientsReportActivity;
import testing.Accounts;
import testing.AppTestRunner;

/** Job 102: losing the network turns the app offline; screens then say they need a connection. */
@RunWith(AppTestRunner.class)
public class ConnectivityReceiverTest {

    private static void network(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lostNetworkMakesScreensOnlineOnlyUntilItIsBack() {
        Accounts.master(true);
        network(false);
        assertEquals(ConnectionManager.ConnectionState.LOST, ConnectionManager.instance.state);
        Robolectric.buildActivity(ClientsReportActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.available_online_only), ShadowToast.getTextOfLatestToast());
        network(true);
        assertTrue(ConnectionManager.instance.isOnline());
    }
}
