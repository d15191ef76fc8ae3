package app.ui.service.chooser;

import m.i.n_2;

import ru.dalvetix.model.Service;

public final class ServiceMapper implements n_2 {
    public static final ServiceMapper INSTANCE = new ServiceMapper();

    private ServiceMapper() {
    }

    /**
     * Returns the same Service unchanged; toIService only returns its argument.
     */
    @Override
    public final Object call(Object obj) {

        Service service = (Service) obj;
        ServicesChooserFragment.toIService(service);
        return service;

    }
}
