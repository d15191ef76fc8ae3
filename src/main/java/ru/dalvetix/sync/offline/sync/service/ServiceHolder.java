package ru.dalvetix.sync.offline.sync.service;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import sync.service.ServiceChange;
import app.util.AppUtils;

import ru.dalvetix.model.EventService;
import ru.dalvetix.model.IService;
import ru.dalvetix.model.Service;
import ru.dalvetix.sync.offline.sync.holder.EntityHolder;

/**
 * Services are keyed by getServiceId(), and the new key is stored through setServiceId(). The
 * overridden event handler uses the same pairing.
 */
public class ServiceHolder extends EntityHolder<IService, ServiceChange> {

    public ServiceHolder(LifecycleOwner owner, List<IService> items, Runnable callback) {
        super(owner, items, callback);
    }

    public ServiceHolder(LifecycleOwner owner, IService item) {
        super(owner, item);
    }

    public ServiceHolder(LifecycleOwner owner, IService item, Runnable callback) {
        super(owner, item, callback);
    }

    @Override
    public int getId(IService entity) {
        return entity.getServiceId();
    }

    @Override
    public void setId(IService entity, int id) {
        entity.setServiceId(id);
    }

    /**
     * Two services count as the same when their service ids are equal. Null arguments throw.
     */
    public static boolean isSameService(IService left, IService right) {
        return right.getServiceId() == left.getServiceId();
    }

    /**
     * Replaces every held item. A null list throws from addAll after the old items are already
     * cleared.
     */
    public void setEventServices(List<EventService> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public EventService getEventService(int index) {
        // Throws ClassCastException if the item at that index is not an EventService.
        return (EventService) items.get(index);
    }

    public Service getService() {
        return (Service) getEntity();
    }

    /**
     * Always builds a new list. Items that are not EventService are wrapped in a new EventService
     * on every call.
     */
    public ArrayList<EventService> getEventServices() {
        ArrayList<EventService> services = new ArrayList<>();
        for (IService item : items) {
            if (item instanceof EventService) {
                services.add((EventService) item);
            } else {
                services.add(new EventService(item));
            }
        }
        return services;
    }

    @Override
    public void onEventMainThread(ServiceChange event) {
        // Unlike the base handler, this never swaps the held object, even when only one is held.
        // It only updates the matching item's service id.
        if (event.changes.action == 1) {
            IService serviceItem = AppUtils.findFirst(items, item -> item.getServiceId() == event.changes.entityId);
            if (serviceItem != null) {
                serviceItem.setServiceId(event.entity.getServiceId());
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }
}
