/*
 * Adapts EntityHolder to Consume entities by reading and writing their public id field. The base
 * change handler uses it to find a held consume and give it the id from a change event.
 */
package ru.dalvetix.sync.offline.sync.consume;

import androidx.lifecycle.LifecycleOwner;

import sync.base.EntityChange;

import ru.dalvetix.model.consumption.Consume;
import ru.dalvetix.sync.offline.sync.holder.EntityHolder;

public class ConsumptionHolder extends EntityHolder<Consume, EntityChange<Consume>> {

    protected ConsumptionHolder(LifecycleOwner owner, Consume item) {
        super(owner, item);
    }

    @Override
    public int getId(Consume entity) {
        return entity.id;
    }

    @Override
    public void setId(Consume entity, int id) {
        entity.id = id;
    }
}
