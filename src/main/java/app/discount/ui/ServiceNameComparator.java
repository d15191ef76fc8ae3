/*
 * Orders services alphabetically by name, ignoring case; the activity passed to the constructor is
 * not kept.
 */
package app.discount.ui;

import java.util.Comparator;

import ru.dalvetix.model.IService;
import ru.dalvetix.screens.discount.ServiceChooserActivity;

public class ServiceNameComparator implements Comparator
{
	public ServiceNameComparator(ServiceChooserActivity activity)
	{

	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		// Both arguments must implement IService, or these casts throw ClassCastException.
		IService service1 = (IService) lhs;
		IService service2 = (IService) rhs;
		return service1.getName().compareToIgnoreCase(service2.getName());
	}
}
