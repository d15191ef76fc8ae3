/*
 * Bus listener: canHandle filters messages, then dispatch handles an accepted one.
 */
package bus.listener;

import bus.core.BusMessage;

public interface EventSink {

    boolean canHandle(BusMessage message);

    void dispatch(BusMessage message);

}
