/*
 * Runnable that calls syncState on the given drawer fragment's drawerToggle, so that sync can be
 * posted or queued like any task.
 */
package app.client.ui;

import ru.dalvetix.screens.fragments.NavigationDrawerFragment;

public class NavigationDrawerRunnable implements Runnable {
    public final NavigationDrawerFragment drawerFragment;

    public NavigationDrawerRunnable(NavigationDrawerFragment drawerFragment) {
        this.drawerFragment = drawerFragment;
    }

    @Override
    public void run() {
        drawerFragment.drawerToggle.syncState();
    }
}
