/*
 * Pairs a pending change record with the entity that the server returned after syncing it.
 */
package sync.base;

import ru.dalvetix.model.EntityChanges;

public class EntityChange<Entity> {
    public EntityChanges changes;
    public Entity entity;

    public EntityChange(EntityChanges changes, Entity entity) {
        this.changes = changes;
        this.entity = entity;
    }
}
