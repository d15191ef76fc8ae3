/*
 * Holds the state that the processing thread works on: a persistent queue of notification ids
 * stored under the given path, a cached notifications result, the lock and condition the processor
 * waits on while offline, the stop flag, and a handler that carries results to the listener. When
 * the connection state becomes ONLINE it signals the condition so that a waiting processor wakes.
 */
package app.notifications.worker;

import android.os.Handler;

import java.io.Serializable;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.connection.ConnectionManager;
import app.connection.ConnectionStateListener;

import ru.dalvetix.api.results.NotificationsResult;
import ru.dalvetix.model.Event;

/*
    NotificationWorker goal is to process notifications by id in a separate thread one by one.
*/
public class NotificationWorker implements ConnectionStateListener {

    /**
     * Handler() binds to the looper of the constructing thread, so callbacks that the processor
     * posts run there.
     */
    public Handler handler = new Handler();
    public PersistentQueue<NotificationIdEntry> queue;
    public NotificationListener listener;
    public Thread workerThread;
    /**
     * It is volatile so the processor thread sees a stop request without taking the lock.
     */
    public volatile boolean stopped = false;
    public ReentrantLock lock = new ReentrantLock();
    public Condition connected;
    /**
     * Null until the processor's first fetch. After that the processor reuses it and replaces it
     * on a lookup miss.
     */
    public NotificationsResult notifications = null;

    public interface NotificationListener {
        void onEventNotification(Event event, boolean queueEmpty);
    }

    public NotificationWorker(String templateQueuePath, NotificationListener notificationListener) {
        queue = new PersistentQueue<>(templateQueuePath + "/queue/NotificationIdWorker_queue");
        this.listener = notificationListener;
    }

    @Override
    public void onConnectionStateChanged(ConnectionManager.ConnectionState connectionState) {
        if (connectionState == ConnectionManager.ConnectionState.ONLINE) {
            // tryLock keeps the caller from blocking. If the processor holds the lock right now,
            // so is not waiting in await, no signal is sent. The processor then sees the online
            // state at its own isOnline check.
            if (lock.tryLock()) {
                try {
                    connected.signal();
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    public static class NotificationIdEntry implements Serializable {
        public int notificationId;

        public NotificationIdEntry(int eventId) {
            notificationId = eventId;
        }

        /**
         * Equality and hash use only the id, so two entries for the same notification compare
         * equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            NotificationIdEntry that = (NotificationIdEntry) obj;
            return notificationId == that.notificationId;
        }

        @Override
        public int hashCode() {
            return notificationId;
        }
    }
}
