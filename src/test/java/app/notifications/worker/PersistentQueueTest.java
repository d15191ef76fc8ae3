package app.notifications.worker;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

/** The new-client alarm service's notification queue: ids still pending are there again after the app restarts. */
public class PersistentQueueTest {

    @Test
    public void pendingIdsAreKeptAcrossRestart() throws Exception {
        String path = Files.createTempDirectory("queue") + "/queue/NotificationIdWorker_queue";
        new PersistentQueue<NotificationWorker.NotificationIdEntry>(path).add(new NotificationWorker.NotificationIdEntry(7));
        PersistentQueue<NotificationWorker.NotificationIdEntry> restarted = new PersistentQueue<>(path);
        assertEquals(1, restarted.size());
        assertEquals(7, restarted.peek().notificationId);
    }
}
