// Stand-in for AndroidX LifecycleRegistry (lifecycle-runtime is not served as a jar): only the members this app uses.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry extends Lifecycle {

    private static final class ObserverWithState {
        final LifecycleObserver observer;
        final LifecycleEventObserver eventObserver;
        State state;

        ObserverWithState(LifecycleObserver observer, State state) {
            this.observer = observer;
            this.eventObserver = Lifecycling.lifecycleEventObserver(observer);
            this.state = state;
        }
    }

    private final LifecycleOwner owner;
    private final List<ObserverWithState> observers = new ArrayList<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        for (ObserverWithState o : observers) {
            if (o.observer == observer) {
                return;
            }
        }
        ObserverWithState o = new ObserverWithState(observer, state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        observers.add(o);
        sync(o);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i).observer == observer) {
                observers.remove(i);
                return;
            }
        }
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        // Observers are moved in insertion order in both directions, while AndroidX moves them
        // down newest first.
        for (ObserverWithState o : new ArrayList<>(observers)) {
            if (observers.contains(o)) {
                sync(o);
            }
        }
    }

    // Moves one observer step by step to the current state, sending each event on the way.
    private void sync(ObserverWithState o) {
        while (o.state != state && observers.contains(o)) {
            Event event = o.state.compareTo(state) < 0 ? Event.upFrom(o.state) : Event.downFrom(o.state);
            if (event == null) {
                return;
            }
            o.state = event.getTargetState();
            o.eventObserver.onStateChanged(owner, event);
        }
    }
}
