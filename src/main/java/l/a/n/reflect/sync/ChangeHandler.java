/*
 * Handles stored change records for the entity class it reports.
 */
package l.a.n.reflect.sync;

import java.util.List;

import ru.dalvetix.model.EntityChanges;

public interface ChangeHandler<T> {

    Class<T> getEntityClass();

    void onChanges(List<EntityChanges> changes);

}
