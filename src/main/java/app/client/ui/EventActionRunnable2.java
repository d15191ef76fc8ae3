/*
 * Runnable that defers a session action: run casts the stored callback to
 * SessionViewFragment.SessionAction and calls its execute method.
 */
package app.client.ui;

import ru.dalvetix.view.EventActionsView;

public final class EventActionRunnable2 implements Runnable {
    private final EventActionsView.EventActionsCallback target;

    public EventActionRunnable2(EventActionsView.EventActionsCallback target) {
        this.target = target;
    }

    @Override
    public final void run() {
        ((SessionViewFragment.SessionAction) this.target).execute();
    }
}
