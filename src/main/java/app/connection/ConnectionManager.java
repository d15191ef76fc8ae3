/*
 * Tracks whether the device has a network and passes that state to registered listeners. One
 * shared instance is built by install. Its constructor reads the current network into state and,
 * for a master, creates the stability monitor and sets itself as that monitor's owner.
 * ConnectivityReceiver changes state, the monitor changes its forcedOffline flag, and both then
 * call notifyListeners. The offline-mode checks combine state, the monitor's flag and a per-user
 * preference. For a master, that preference is also overridden by the Leeloo access end date.
 */
package app.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.activeandroid.query.Select;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Leeloo;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.User;

public class ConnectionManager implements ConnectionStabilityMonitor.ConnectionOwner {

    /**
     * OFFLINE is assigned only at construction. LOST is set by ConnectivityReceiver when an ONLINE
     * state loses its network, and it becomes ONLINE again once a network is reported.
     */
    public enum ConnectionState{ONLINE, OFFLINE, LOST};
    /**
     * Stays null until install runs, which is why ConnectivityReceiver checks it before use.
     */
    public static ConnectionManager instance;

    public ConnectionState state;

    public Context context;

    // registered listeners, held weakly
    public ArrayList<WeakReference<ConnectionStateListener>> listeners;

    public static void install(Context context){
        instance = new ConnectionManager(context);
    }

    public ConnectionManager(Context c){
        context = c;
        state = isNetworkConnected() ? ConnectionState.ONLINE : ConnectionState.OFFLINE;
        listeners = new ArrayList<WeakReference<ConnectionStateListener>>();
        // The monitor is created only for a master, and isUsable reads
        // ConnectionStabilityMonitor.instance only when isMaster is true. For that reason
        // SalonApp.instance must already exist when a master's manager is built.
        if(SalonApp.instance != null && SalonApp.instance.isMaster()){
            ConnectionStabilityMonitor.instance = new ConnectionStabilityMonitor(c);
            ConnectionStabilityMonitor.instance.owner = this;
        }
    }

    /**
     * Treats the device as connected whenever getActiveNetworkInfo returns a non-null network,
     * whatever its type.
     */
    public final boolean isNetworkConnected() {
        //interact with the system to get connection info
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return mWifi != null;
    }

    /**
     * Listeners are called on the caller's thread with the current state. Removing through the
     * iterator lets cleared weak references be pruned during the loop without a
     * ConcurrentModificationException.
     */
    public final void notifyListeners(){
        Iterator<WeakReference<ConnectionStateListener>> iter = listeners.iterator();

        while (iter.hasNext()) {
            ConnectionStateListener listener = iter.next().get();
            if (listener != null) {
                listener.onConnectionStateChanged(state);
            } else {
                iter.remove();
            }
        }
    }

    public boolean isOnline() {
        return state == ConnectionState.ONLINE;
    }

    // the network was lost and has not come back yet
    public boolean isReconnecting() {
        return state == ConnectionState.LOST;
    }

    // true when the app should work in offline mode: not online or forced offline, and offline mode allowed
    public boolean isUsable() {
        // && binds tighter than ||, so this evaluates as (!online || (master && forcedOffline)) &&
        // allowed. Example: an online master with forcedOffline set and offline allowed gives
        // true, while an online non-master gives false.
        return (!isOnline() || SalonApp.instance.isMaster() && ConnectionStabilityMonitor.instance.forcedOffline) && isOfflineAllowed();
    }
    
    // true if not online and offline mode is not allowed
    public boolean isOfflineLocked() {
        return !isOnline() && !isOfflineAllowed();
    }

    // whether offline mode is enabled for the current user
    public boolean isOfflineAllowed(){
        if (GlobalData.getInstance().getCurrentUser() == null){
            return false;
        }
        // The flag is stored per user id and defaults to true, so a user who never set it is
        // allowed offline mode.
        SharedPreferences prefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);

        boolean isEnabled = prefs.getBoolean("ru.dalvetix.managers.offline.e.OFFLINE_MODE_ENABLED." + Integer.toString(GlobalData.getInstance().getCurrentUser().getUserId()), true);

        // for a master, offline mode ends two days after the Leeloo access has ended
        if (isEnabled && SalonApp.instance.isMaster()) {
            Master master = GlobalData.getInstance().getMaster();
            if (master != null) {
                // Looks up this master's Leeloo row in the local ActiveAndroid database,
                // synchronously on the calling thread.
                Leeloo leeloo = new Select().from(Leeloo.class)
                        .where("MasterId=?", master.id)
                        .executeSingle();
                // 24*60*60*1000*2 is 172,800,000 ms, which fits in an int. Example: access that
                // ended 49 hours ago gives 176,400,000 ms, so offline mode is disabled; one that
                // ended 47 hours ago keeps it enabled. A future end date gives a negative
                // difference and also leaves it enabled.
                if (leeloo != null && leeloo.leeloo_access_ends_at != null
                        && System.currentTimeMillis() - leeloo.leeloo_access_ends_at.getTime() >= 24 * 60 * 60 * 1000 * 2) {
                    isEnabled = false;
                }
            }
        }
        return isEnabled;
    }

    // removes the given listener and any cleared references
    public void removeListener(ConnectionStateListener listener){
        // Matches by equals and also prunes cleared references, so every registration of the same
        // listener is removed in one call.
        Iterator<WeakReference<ConnectionStateListener>> iter = listeners.iterator();

        while (iter.hasNext()) {
            ConnectionStateListener registeredListener = iter.next().get();
            if (registeredListener == null || registeredListener.equals(listener)) {
                iter.remove();
            }
        }
    }

    //turns on/off OfflineMode in SharedPrefs for the current user
    public void setOfflineModeEnabled(boolean enabled){
        SharedPreferences prefs = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        User user = GlobalData.getInstance().getCurrentUser();
        // With no current user the bare key is written without a user suffix, and isOfflineAllowed
        // never reads that key because it returns false when there is no user. commit writes
        // synchronously.
        prefs.edit().putBoolean(user != null ? "ru.dalvetix.managers.offline.e.OFFLINE_MODE_ENABLED" + "." + Integer.toString(user.getUserId()) : "ru.dalvetix.managers.offline.e.OFFLINE_MODE_ENABLED", enabled).commit();
    }


}
