package app.client.ui;

import java.util.Comparator;

import ru.dalvetix.model.IService;

/**
 * Orders IService items by name, ignoring case. Both arguments must be IService with non-null
 * names.
 */
public class ServiceNameComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		IService name = (IService)lhs;
		IService name2 = (IService)rhs;
		return name.getName().compareToIgnoreCase(name2.getName());
	}

	public ServiceNameComparator(Object section) {
	}
}
