package app.ui.service.chooser;

import java.util.Comparator;

import ru.dalvetix.model.IService;

/**
 * {@link Comparator} для сравнения по названию услуги
 */
public class ServiceNameComparator implements Comparator {

    /**
     * Orders services by name, ignoring case. A null name on the first argument throws.
     */
    @Override
    public int compare(Object obj, Object obj2) {

        IService iService = (IService) obj;
        IService iService2 = (IService) obj2;
        return iService.getName().compareToIgnoreCase(iService2.getName());

    }

    public ServiceNameComparator(ServicesChooserFragment servicesChooserFragment) {
    }
}
