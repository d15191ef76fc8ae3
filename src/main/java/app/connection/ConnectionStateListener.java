/*
 * Callback that ConnectionManager.notifyListeners invokes with the current connection state.
 */
package app.connection;

public interface ConnectionStateListener {
    public abstract void onConnectionStateChanged(ConnectionManager.ConnectionState state);
}
