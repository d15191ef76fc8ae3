/*
 * Fragment base class registered as a connection listener while it is attached. It exposes
 * isOffline, which negates ConnectionManager.isUsable, and isOnline.
 */
package app.connection;

import android.app.Activity;

import java.lang.ref.WeakReference;

import app.client.ui.BaseFragment;

public abstract class OnlineAwareFragment extends BaseFragment implements ConnectionStateListener{

    public boolean isOffline(){
        return !ConnectionManager.instance.isUsable();
    }

    public boolean isOnline(){
        return ConnectionManager.instance.isOnline();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The weak entry lasts until onDetach removes it, or until the fragment is collected and
        // notifyListeners prunes the entry.
        ConnectionManager.instance.listeners.add(new WeakReference<ConnectionStateListener>(this));
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState state) {

    }

    @Override
    public void onDetach() {
        ConnectionManager.instance.removeListener(this);
        super.onDetach();
    }
}
