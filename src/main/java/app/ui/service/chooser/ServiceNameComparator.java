/*
 * Orders IService objects alphabetically by name, ignoring case. The Comparator is raw, so both
 * arguments are cast, and anything that is not an IService fails the cast.
 */
package app.ui.service.chooser;

import java.util.Comparator;

import ru.dalvetix.model.IService;

/**
 * {@link Comparator} для сравнения по названию услуги
 */
public class ServiceNameComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {

        IService service1 = (IService) lhs;
        IService service2 = (IService) rhs;
        return service1.getName().compareToIgnoreCase(service2.getName());

    }

    /**
     * The fragment argument is not stored.
     */
    public ServiceNameComparator(ServicesChooserFragment servicesChooserFragment) {
    }
}
