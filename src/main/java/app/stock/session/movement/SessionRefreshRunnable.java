package app.stock.session.movement;

import ru.dalvetix.screens.stock.session.SessionMovementListActivity;

/**
 * Lets the activity's operation dialog be passed wherever a Runnable is expected.
 */
public final class SessionRefreshRunnable implements Runnable {
    private final SessionMovementListActivity activity;

    public SessionRefreshRunnable(SessionMovementListActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.showOperationDialog();
    }
}
