/*
 * Base for components that live on the bus. attachBus stores the EventBus, dispatch forwards to
 * the router this object owns, and canHandle accepts only message classes that have a handler in
 * that router. initialize does nothing unless a subclass overrides it.
 */
package bus.host;

import bus.core.BusAware;
import bus.core.EventBus;
import bus.core.EventRouter;
import bus.core.BusMessage;
import bus.listener.EventSink;
import bus.lifecycle.Initializable;

public abstract class BusHost implements EventSink, BusAware, Initializable {

    public EventBus bus;

    public EventRouter router = new EventRouter();

    @Override
    public boolean canHandle(BusMessage message) {
        return router.handlers.containsKey(message.getClass());
    }

    @Override
    public void initialize() {
        // override this
    }

    @Override
    public void attachBus(EventBus bus) {
        this.bus = bus;
    }

    @Override
    public void dispatch(BusMessage message) {
        router.dispatch(message);
    }
}
