package app.storage;

import rx.functions.Func1;

import ru.dalvetix.model.Service;

/**
 * Keys that identify a service in sets and maps.
 */
public final class ServiceKeys {

    /** A service's server id. */
    public static final Func1<Service, Integer> DEFAULT = service -> service.id;

    private ServiceKeys() {
    }
}
