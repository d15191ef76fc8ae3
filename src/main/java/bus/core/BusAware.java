/*
 * Lets a component receive the EventBus whose listeners it broadcasts to.
 */
package bus.core;

public interface BusAware {

    void attachBus(EventBus bus);

}
