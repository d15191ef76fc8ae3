package app.registration.service;

import bus.host.DefaultBusHost;

/**
 * Bus host with no setup of its own; initialize does nothing.
 */
public class ServiceItem extends DefaultBusHost {
    @Override
    public void initialize() {
    }
}
