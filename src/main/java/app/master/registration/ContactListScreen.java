package app.master.registration;

/**
 * A screen that shows what ContactSyncCallback has just synced from the server.
 */
public interface ContactListScreen {
    void onContactsSynced();
}
