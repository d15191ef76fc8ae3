/*
 * Fragment base that connects its hooks to the activity's shared EventBus. resolveBus reads the
 * dispatcher from the hosting activity and runs on attach and again on view creation. Once the
 * view exists, each hook gets the bus, is added to the listeners if it is an EventSink, and is
 * initialized; onDetach removes those listeners again.
 */
package ui.registration.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import bus.core.BusAware;
import bus.core.EventBus;
import bus.listener.EventSink;
import bus.lifecycle.Initializable;

import ru.dalvetix.screens.registration.activity.RegistrationFlowActivity;

public abstract class RegistrationFragmentBase extends Fragment {

    public EventBus bus;
    public ArrayList<Initializable> hooks = new ArrayList<>();

    public void resolveBus() {
        if (getActivity() != null) {
            // The cast throws ClassCastException if any other activity type hosts the fragment.
            bus = ((RegistrationFlowActivity) getActivity()).dispatcher;
        }
    }

    @Override
    public void onDetach() {
        for (Initializable i : hooks) {
            if (i instanceof EventSink) {
                bus.listeners.remove((EventSink) i);
            }
        }
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        resolveBus();
        if (bus != null) {
            // Hooks run in list order, and each is attached and registered before its own
            // initialize. A hook that broadcasts from initialize therefore reaches listeners
            // registered earlier in the list.
            for (Initializable i : hooks) {
                if (i instanceof BusAware) {
                    ((BusAware) i).attachBus(bus);
                }
                if (i instanceof EventSink) {
                    bus.listeners.add((EventSink) i);
                }
                i.initialize();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        resolveBus();
    }
}
