package bus.core;

import m.i.b_2;

/**
 * Pairs a message type with the callback invoked for it.
 */
public class EventHandler<E extends Message2> {

    public b_2<E> callback;

    public EventHandler(Class<E> rclass, b_2<E> callback) {
        this.callback = callback;
    }
}
