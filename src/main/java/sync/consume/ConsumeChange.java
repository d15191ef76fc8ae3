/*
 * Event type that pairs a Consume change record with the server's Consume and is posted after each
 * sync attempt.
 */
package sync.consume;

import sync.base.EntityChange;

import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.consumption.Consume;

public class ConsumeChange extends EntityChange<Consume> {
    public ConsumeChange(EntityChanges changes, Consume entity) {
        super(changes, entity);
    }
}
