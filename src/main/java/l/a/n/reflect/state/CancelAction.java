/*
 * State action that marks the given event as canceled.
 */
package l.a.n.reflect.state;

import ru.dalvetix.model.Event;

public class CancelAction extends EventStateAction {

    @Override
    public void apply(Event event) {
        event.state = Event.EventState.canceled;
    }
}
