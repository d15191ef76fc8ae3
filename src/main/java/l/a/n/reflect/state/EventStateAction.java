/*
 * Base for actions that change an event's state in place.
 */
package l.a.n.reflect.state;

import ru.dalvetix.model.Event;

abstract public class EventStateAction {

    abstract public void apply(Event event);

}
