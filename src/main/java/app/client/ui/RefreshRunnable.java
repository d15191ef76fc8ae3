/*
 * Refreshes a ClientListFragment's list when run, and skips the refresh once the fragment is no
 * longer attached to an activity.
 */
package app.client.ui;

public class RefreshRunnable implements Runnable {
    public final ClientListFragment fragmentRef;

    public RefreshRunnable(ClientListFragment fragment) {
        fragmentRef = fragment;
    }

    @Override
    public void run() {
        if (fragmentRef.getActivity() != null) {
            fragmentRef.refreshList();
        }
    }
}
