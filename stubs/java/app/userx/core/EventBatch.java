// Stand-in for the UserX SDK's EventBatch (not in the tree, not served): the touch points of one pointer's gesture.
package app.userx.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventBatch {
    public final int pointerIndex;
    public final List<TouchEvent> events = Collections.synchronizedList(new ArrayList<TouchEvent>());
    /**
     * Set once the gesture has ended and been handed on.
     */
    public volatile boolean sent;

    public EventBatch(int pointerIndex) {
        this.pointerIndex = pointerIndex;
    }

    public void addEvent(int x, int y, long timestamp) {
        TouchEvent event = new TouchEvent(x, y);
        event.timestamp = timestamp;
        events.add(event);
    }

    public TouchEvent firstEvent() {
        return events.get(0);
    }
}
