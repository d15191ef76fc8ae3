/*
 * An untyped RxJava Func1 singleton: it casts each item to Service, passes it through
 * ServicesChooserFragment.toIService, and returns the same object.
 */
package app.ui.service.chooser;

import rx.functions.Func1;

import ru.dalvetix.model.Service;

public final class ServiceMapper implements Func1 {
    public static final ServiceMapper INSTANCE = new ServiceMapper();

    private ServiceMapper() {
    }

    @Override
    public final Object call(Object item) {

        Service service = (Service) item;
        ServicesChooserFragment.toIService(service);
        return service;

    }
}
