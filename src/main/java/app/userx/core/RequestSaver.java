/*
 * Background consumer that turns queued gesture events into stored files. run() blocks on the
 * queue; for each CLICK or SWIPE event it appends a request record through FileStore, then
 * overwrites that event's activity snapshot. Events of any other type are taken and dropped. Click
 * records carry whatever sessionId holds when they are processed, which is null by default.
 */
package app.userx.core;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import pro.userx.ActivityEvent;
import pro.userx.GestureType;
import pro.userx.server.model.request.ActivityRequest;
import pro.userx.server.model.request.SingleClickRequest;
import pro.userx.server.model.request.SwipeRequest;

public class RequestSaver implements Runnable {

    public BlockingQueue<ActivityEvent> taskQueue;

    public RequestSaver(BlockingQueue<ActivityEvent> queue) {

        taskQueue = queue;

    }

    public String sessionId = null;

    @Override
    public void run() {

        try {

            // The loop ends only when an exception escapes the inner handler: if the thread is
            // interrupted, take() throws InterruptedException, which the outer catch logs before
            // run() returns.
            while (true) {

                ActivityEvent e = taskQueue.take();
                // Per-event failures are caught here, so one bad event does not stop the consumer.
                try {
                    if (e.getType() == GestureType.CLICK) {

                        String guid = e.getRequest().getUniqueId();

                        // A click is recorded at the position and time of the batch's first touch.
                        TouchEvent firstEvent = e.getExtra().firstEvent();

                        FileStore.saveClick(guid, new SingleClickRequest(
                                SdkUtils.fromContext(SdkCore.getApplicationContext()), SdkCore.requestCounter, guid,
                                firstEvent.x,
                                firstEvent.y,
                                sessionId, firstEvent.timestamp, e.getState()));

                        // Written after the click record, replacing the previous activity snapshot
                        // for that id.
                        FileStore.saveActivity(e.getRequest());

                    } else
                    if (e.getType() == GestureType.SWIPE) {


                        String guid = e.getRequest().getUniqueId();

                        EventBatch batch = e.getExtra();

                        TouchEvent firstEvent = batch.firstEvent();

                        // The swipe spans the first through the last touch of the batch. An empty
                        // batch throws at or before this point, and the inner catch logs it.
                        TouchEvent lastEvent = batch.events.get(batch.events.size()-1);

                        FileStore.saveSwipe(guid, new SwipeRequest(
                                SdkUtils.fromContext(SdkCore.getApplicationContext()), SdkCore.requestCounter, guid,
                                firstEvent.x,
                                firstEvent.y,
                                lastEvent.x,
                                lastEvent.y,
                                firstEvent.timestamp,
                                lastEvent.timestamp,
                                e.getState()));

                        FileStore.saveActivity(e.getRequest());
                    }
                } catch (Throwable th) {
                    Logger.logThrowable("save task", th);
                }

            }

        } catch (Throwable th) {
            Logger.logThrowable("save task", th);
        }

    }
}
