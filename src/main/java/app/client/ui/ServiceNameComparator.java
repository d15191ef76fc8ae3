package app.client.ui;

import java.util.Comparator;

import ru.dalvetix.model.IService;

/**
 * Orders IService items by name, ignoring case. Both arguments must be IService with non-null
 * names.
 */
public class ServiceNameComparator implements Comparator {

	@Override
	public int compare(Object obj1, Object obj2) {
		IService name = (IService)obj1;
		IService name2 = (IService)obj2;
		return name.getName().compareToIgnoreCase(name2.getName());
	}

	public ServiceNameComparator(Object section) {
	}
}
