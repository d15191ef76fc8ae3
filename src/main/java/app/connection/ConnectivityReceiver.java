/*
 * On each broadcast, updates the installed ConnectionManager's state from the live network check
 * and notifies its listeners. It does nothing before install has run.
 */
package app.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.connection.ConnectionManager.ConnectionState;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectionManager.instance != null) {
            // a dropped connection is marked LOST, a present one ONLINE, then listeners are notified
            if (ConnectionManager.instance.state == ConnectionState.ONLINE && !ConnectionManager.instance.isNetworkConnected()) {
                ConnectionManager.instance.state = ConnectionState.LOST;
            }
            // Example: ONLINE with no network becomes LOST and the second check leaves it there.
            // LOST or OFFLINE with a network becomes ONLINE. OFFLINE with no network stays
            // OFFLINE. Listeners are notified even when the state did not change.
            if (ConnectionManager.instance.isNetworkConnected()) {
                ConnectionManager.instance.state = ConnectionState.ONLINE;
            }
            ConnectionManager.instance.notifyListeners();
        }
    }
}
