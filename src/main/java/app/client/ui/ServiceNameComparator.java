/*
 * Raw Comparator that orders IService items by name regardless of case, so "bob" sorts before
 * "Carl".
 */
package app.client.ui;

import java.util.Comparator;

import ru.dalvetix.model.IService;

public class ServiceNameComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		IService service1 = (IService)lhs;
		IService service2 = (IService)rhs;
		return service1.getName().compareToIgnoreCase(service2.getName());
	}

	public ServiceNameComparator(Object section) {
	}
}
