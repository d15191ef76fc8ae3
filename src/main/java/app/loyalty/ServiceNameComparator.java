/*
 * Orders services by name, ignoring case, by casting both arguments to IService, so every compared
 * item must be an IService.
 */
package app.loyalty;

import java.util.Comparator;

import ru.dalvetix.model.IService;
import ru.dalvetix.screens.loyalty.LoyaltyServicesActivity;

public class ServiceNameComparator implements Comparator{
    public ServiceNameComparator(LoyaltyServicesActivity activity) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return ((IService)lhs).getName().compareToIgnoreCase(((IService)rhs).getName());
    }
}
