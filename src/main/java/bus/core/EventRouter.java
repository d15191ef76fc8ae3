/*
 * Routes a message to the handler stored under its exact runtime class, so a subclass of a
 * registered class does not match, either here or in canHandle.
 */
package bus.core;

import bus.listener.EventSink;

import java.util.HashMap;

public class EventRouter implements EventSink {

    public HashMap<Class, EventHandler> handlers = new HashMap<>();

    @Override
    public void dispatch(BusMessage message) {
        EventHandler h = handlers.get(message.getClass());
        h.callback.call(message);
    }

    @Override
    public boolean canHandle(BusMessage message) {
        return handlers.containsKey(message.getClass());
    }

}
