/*
 * Event that pairs a Service change record with the service the server returned. The service is
 * null for deletes and for ignored failures.
 */
package sync.service;

import sync.base.EntityChange;

import ru.dalvetix.model.EntityChanges;
import ru.dalvetix.model.IService;

public class ServiceChange extends EntityChange<IService> {

    public ServiceChange(EntityChanges changes, IService entity) {
        super(changes, entity);
    }

}
