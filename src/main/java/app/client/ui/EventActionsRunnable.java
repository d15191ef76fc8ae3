/*
 * Runs a stored EventActionsView callback by casting it to SessionViewFragment.SessionAction and
 * calling execute, so any other callback type throws ClassCastException.
 */
package app.client.ui;

import ru.dalvetix.view.EventActionsView;

public final class EventActionsRunnable implements Runnable {
    private final EventActionsView.EventActionsCallback action;

    public EventActionsRunnable(EventActionsView.EventActionsCallback action) {
        this.action = action;
    }

    @Override
    public final void run() {
        ((SessionViewFragment.SessionAction) this.action).execute();
    }
}
