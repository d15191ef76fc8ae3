package app.client.ui;

import ru.dalvetix.view.EventActionsView;

/**
 * The target must be a SessionViewFragment.SessionAction; any other callback throws
 * ClassCastException on run.
 */
public final class ActionRunnable2 implements Runnable {
    private final EventActionsView.EventActionsCallback target;

    public ActionRunnable2(EventActionsView.EventActionsCallback target) {
        this.target = target;
    }

    public final void run() {
        ((SessionViewFragment.SessionAction) this.target).execute();
    }
}
