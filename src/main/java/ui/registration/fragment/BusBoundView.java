package ui.registration.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import bus.core.BusAware;
import bus.core.EventBus;
import bus.core.EventRouter;
import bus.core.BusMessage;
import bus.listener.EventSink;
import ui.registration.base.BaseRegistrationView;

/**
 * Routing goes through boundBus and boundRouter, not the inherited bus and router. Handlers must be put in
 * boundRouter, and attachBus leaves the inherited bus null.
 */
public abstract class BusBoundView extends BaseRegistrationView implements EventSink, BusAware {

    public EventBus boundBus;
    public EventRouter boundRouter = new EventRouter();

    @Override
    public boolean canHandle(BusMessage message) {
        return boundRouter.handlers.containsKey(message.getClass());
    }

    /**
     * The result is cast to whatever type the caller expects. A wrong type fails at the call site.
     */
    public <T extends android.view.View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public BusBoundView(Fragment f, ViewGroup container) {
        super(f, container);
    }

    @Override
    public void attachBus(EventBus bus) {
        this.boundBus = bus;
    }

    @Override
    public void dispatch(BusMessage message) {
        boundRouter.dispatch(message);
    }
}
