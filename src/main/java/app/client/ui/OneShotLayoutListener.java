/*
 * Global layout listener that fires once: on the first layout pass it unregisters itself from the
 * host's list view observer, then runs its action.
 */
package app.client.ui;

import android.view.ViewTreeObserver;

public class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CustomerListFragment host;
    public final Runnable action;

    public OneShotLayoutListener(CustomerListFragment host, Runnable action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public void onGlobalLayout() {
        host.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        action.run();
    }
}
