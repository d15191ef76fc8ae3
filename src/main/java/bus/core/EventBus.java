/*
 * Holds the shared listener list; the static dispatch hands a message to one listener only if its
 * canHandle accepts it, so a broadcast loops over listeners.
 */
package bus.core;

import bus.listener.EventSink;

import java.util.ArrayList;

public class EventBus {

    public ArrayList<EventSink> listeners = new ArrayList<>();

    public static void dispatch(final BusMessage message, final EventSink listener) {
        if (listener.canHandle(message)) {
            listener.dispatch(message);
        }
    }

}
