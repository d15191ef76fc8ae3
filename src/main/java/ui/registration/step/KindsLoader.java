/*
 * Bus host that fetches master kinds when initialized, so bus must be attached before initialize
 * runs. On success the list is saved with SalonUtils.saveAll, and a KindsLoadedEvent is offered to
 * every listener on the bus; each listener receives it only if its canHandle accepts it. On
 * failure the error goes to RequestManager.handleError.
 */
package ui.registration.step;

import app.storage.SalonUtils;

import java.util.List;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import bus.core.EventBus;
import bus.core.BusMessage;
import bus.host.DefaultBusHost;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.MasterKind;

public class KindsLoader extends DefaultBusHost {

    @Override
    public void initialize() {
        RequestManager.getInstance().getMasterKinds(new Callback<List<MasterKind>>() {
            @Override
            public void success(List<MasterKind> masterKinds, Response response) {
                SalonUtils.saveAll(masterKinds);
                final BusMessage message = new KindsLoadedEvent(masterKinds);
                // The listener list is read when the response arrives, so sinks registered while
                // the request is running still receive the event.
                AppUtils.forEach(bus.listeners, listener -> EventBus.dispatch(message, listener));
            }

            @Override
            public void failure(RetrofitError error) {
                RequestManager.getInstance().handleError(error, true);
            }
        });
    }

    /**
     * Listeners receive the same list instance that was passed to SalonUtils.saveAll.
     */
    public static class KindsLoadedEvent extends BusMessage {
        public List<MasterKind> kinds;

        public KindsLoadedEvent(List<MasterKind> masterKinds) {
            this.kinds = masterKinds;
        }
    }
}
