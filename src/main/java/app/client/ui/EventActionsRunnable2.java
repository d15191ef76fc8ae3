/*
 * Wraps an EventActionsView callback as a Runnable whose run() executes that callback as a
 * SessionViewFragment.SessionAction.
 */
package app.client.ui;

import ru.dalvetix.view.EventActionsView;

public final class EventActionsRunnable2 implements Runnable {
    private final EventActionsView.EventActionsCallback callback;

    public EventActionsRunnable2(EventActionsView.EventActionsCallback eventActionsCallback) {
        this.callback = eventActionsCallback;
    }

    /**
     * The callback must be a SessionViewFragment.SessionAction, otherwise this throws
     * ClassCastException.
     */
    @Override
    public final void run() {
        ((SessionViewFragment.SessionAction) this.callback).execute();
    }
}
