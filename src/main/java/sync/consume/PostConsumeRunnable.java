/*
 * Runnable queued on ConsumeSynchronizer's handler that, when run, publishes the stored
 * ConsumeChange to subscribers of the default EventBus.
 */
package sync.consume;

import de.greenrobot.event.EventBus;

public class PostConsumeRunnable implements Runnable {
    public final ConsumeChange change;

    public PostConsumeRunnable(ConsumeSynchronizer consumptionSynchronizer,
                               ConsumeChange change) {
        this.change = change;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(change);
    }
}
