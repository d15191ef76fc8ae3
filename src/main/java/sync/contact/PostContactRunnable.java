/*
 * Runnable run by ContactSynchronizer's handler that posts the stored ContactChange to the default
 * EventBus.
 */
package sync.contact;

import de.greenrobot.event.EventBus;

public class PostContactRunnable implements Runnable {
    public final ContactChange change;

    public PostContactRunnable(ContactSynchronizer contactSync,
                               ContactChange change) {
        this.change = change;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(change);
    }
}
