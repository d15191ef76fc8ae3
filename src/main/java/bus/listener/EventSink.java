package bus.listener;

import bus.core.Message2;

/**
 * A bus listener. dispatch is only reached after canHandle has returned true.
 */
public interface EventSink {

    boolean canHandle(Message2 message);

    void dispatch(Message2 message);

}
