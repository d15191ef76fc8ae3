/*
 * Runnable handed to ServiceSynchronizer's handler that posts the stored ServiceChange to the
 * default EventBus when it runs.
 */
package sync.service;

import de.greenrobot.event.EventBus;

public class PostServiceRunnable implements Runnable {
    public final ServiceChange change;

    public PostServiceRunnable(ServiceSynchronizer serviceSynchronizer,
                               ServiceChange change) {
        this.change = change;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(change);
    }
}
