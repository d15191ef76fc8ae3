/*
 * Activity base class that is registered as a connection listener from onStart to onStop and
 * answers isOffline from ConnectionManager. Its connection callbacks are empty, so subclasses
 * override the ones they need.
 */
package app.connection;

import android.os.Bundle;

import java.lang.ref.WeakReference;

import app.salon.ui.BaseActivity;

public class OnlineAwareActivity extends BaseActivity implements ConnectionStateListener{

    public OnlineAwareActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public boolean isOffline(){
        // This is the negation of isUsable. Example: an online non-master is not usable in offline
        // mode, so isOffline returns true.
        return !ConnectionManager.instance.isUsable();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart adds one weak entry and onStop removes every entry equal to this activity,
        // so entries do not pile up across start and stop cycles. ConnectionManager.install must
        // have run first.
        ConnectionManager.instance.listeners.add(new WeakReference<ConnectionStateListener>(this));
    }

    @Override
    public void onStop() {
        ConnectionManager.instance.removeListener(this);
        super.onStop();
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {

    }
}
