package app.loyalty;

import java.util.Comparator;

import ru.dalvetix.model.IService;
import ru.dalvetix.screens.loyalty.LoyaltyServicesActivity;

public class ServiceNameComparator implements Comparator{
    public ServiceNameComparator(LoyaltyServicesActivity activity) {
    }

    @Override
    public int compare(Object o, Object t1) {
        // Sorts services by name, ignoring case; a null name throws a NullPointerException.
        return ((IService)o).getName().compareToIgnoreCase(((IService)t1).getName());
    }
}
