/*
 * Keeps a list of entities tied to a lifecycle owner and updates their ids when a matching change
 * event arrives. Each constructor adds the holder as a lifecycle observer, so ON_CREATE registers
 * it with the default EventBus and ON_DESTROY unregisters it; events reach it only in between.
 * Subclasses supply getId and setId, which the handler uses both to match items and to copy the
 * new id.
 */
package ru.dalvetix.sync.offline.sync.holder;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import sync.base.EntityChange;
import app.util.AppUtils;

public abstract class EntityHolder<Entity, Event extends EntityChange<Entity>>
        implements LifecycleObserver {

    public List<Entity> items = new ArrayList<>();

    public Runnable callback;

    public EntityHolder(LifecycleOwner owner, Entity item) {
        items.add(item);
        owner.getLifecycle().addObserver(this);
    }

    public EntityHolder(LifecycleOwner owner, Entity item, Runnable callback) {
        items.add(item);
        this.callback = callback;
        owner.getLifecycle().addObserver(this);
    }

    public EntityHolder(LifecycleOwner owner, List<Entity> items, Runnable callback) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.callback = callback;
        owner.getLifecycle().addObserver(this);
    }

    public abstract int getId(Entity entity);

    public abstract void setId(Entity entity, int id);

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(Event event) {
        // Only action code 1 is handled. A match needs an item whose current id equals the event's
        // entityId; otherwise nothing changes and the callback does not run.
        if (event.changes.action == 1) {
            Entity entity = AppUtils.findFirst(items, item -> getId(item) == event.changes.entityId);
            if (entity != null) {
                // The id is written into the held object first. With several items the match keeps
                // its place and only its id changes; with one item it is then swapped for
                // event.entity.
                setId(entity, getId(event.entity));
                replaceIfSingle(event.entity);
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    // An empty holder (the service editor starts with one) takes the entity as its single item.
    public void replaceIfSingle(Entity entity) {
        if (items.size() <= 1) {
            items.clear();
            items.add(entity);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Throws when the holder is empty.
     */
    public Entity getEntity() {
        return items.get(0);
    }
}
