package app.registration.service;

import app.api.callbacks.RequestManager;
import bus.host.DefaultBusHost;

import retrofit.Callback;

import ru.dalvetix.model.Service;

/**
 * Bus host with no setup of its own; initialize does nothing.
 */
public class ServiceItem extends DefaultBusHost {
    @Override
    public void initialize() {
    }

    /**
     * A service without a server id is created, any other is updated.
     */
    public void addOrUpdateService(Service service, Callback callback) {
        if (service.id > 0) {
            RequestManager.getInstance().putService(service, callback);
        } else {
            RequestManager.getInstance().postService(service, callback);
        }
    }
}
