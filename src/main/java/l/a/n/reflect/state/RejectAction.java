/*
 * State action that marks the given event as rejected.
 */
package l.a.n.reflect.state;

import ru.dalvetix.model.Event;

public class RejectAction extends EventStateAction {

    @Override
    public void apply(Event event) {
        event.state = Event.EventState.rejected;
    }
}
