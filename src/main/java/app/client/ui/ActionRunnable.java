package app.client.ui;

import ru.dalvetix.view.EventActionsView;

/**
 * Runnable used to start event action.
 */
public final class ActionRunnable implements Runnable {
    private final EventActionsView.EventActionsCallback action;

    public ActionRunnable(EventActionsView.EventActionsCallback action) {
        this.action = action;
    }

    /**
     * The action must be a SessionViewFragment.SessionAction, or this cast throws
     * ClassCastException.
     */
    @Override
    public final void run() {
        ((SessionViewFragment.SessionAction) action).execute();
    }
}
