/*
 * Holds the Action1 callback that an EventRouter invokes for one message class.
 */
package bus.core;

import rx.functions.Action1;

public class EventHandler<E extends BusMessage> {

    public Action1<E> callback;

    public EventHandler(Class<E> messageType, Action1<E> callback) {
        this.callback = callback;
    }
}
