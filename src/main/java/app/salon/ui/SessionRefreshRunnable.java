package app.salon.ui;

import app.api.callbacks.RequestManager;

/**
 * Runs once the device storage is set up after sign-in: the device token is registered for the
 * new session, as LoginActivity does on the same path.
 */
public class SessionRefreshRunnable implements Runnable {

    @Override
    public void run() {
        RequestManager.getInstance().registerDeviceToken();
    }
}
