/*
 * Filters the service list adapter's names by case-insensitive substring match. The Filter base
 * class runs performFiltering off the UI thread and publishResults on it. Publishing rewrites the
 * adapter's visible names, headers and section counts: a filtered result collapses into one
 * section under a fixed header, and an empty query restores the full grouping.
 */
package app.ui.adapter;

import android.widget.Filter;

import com.leeloostore.R;

import java.util.ArrayList;

public class ServiceFilter extends android.widget.Filter {

	public final ServiceListAdapter adapter;

	public ServiceFilter(ServiceListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint) {

		final FilterResults oReturn = new FilterResults();
		final ArrayList<String> results = new ArrayList<>();

		if (constraint == null || constraint.length() == 0) {
			// An empty query returns a shallow copy of all names, so the visible list does not
			// alias the full list.
			oReturn.values = adapter.allServiceNames.clone();
			oReturn.count = adapter.allServiceNames.size();
		} else {
			for (final String g : adapter.allServiceNames) {
				if (g != null && g.toUpperCase().contains(constraint.toString().toUpperCase())) {
					results.add(g);
				}
			}
			oReturn.values = results;
			oReturn.count = results.size();
		}
		return oReturn;
	}

	@Override
	public void publishResults(CharSequence constraint, FilterResults results) {
		if (results.values != null) {
			adapter.childNames = (ArrayList<String>)results.values;
		}
		if (constraint == null || constraint.length() == 0) {
			adapter.childCounts.clear();
			adapter.childCounts.addAll(adapter.allChildCounts);
			adapter.headerNames.clear();
			adapter.headerNames.addAll(adapter.groupNames);
		} else {
			adapter.headerNames.clear();
			adapter.headerNames.add(adapter.context.getString(R.string.choose_service_form_base_header_filtered));
			adapter.childCounts.clear();
			adapter.childCounts.add(results.count);
		}
		adapter.notifyDataSetChanged();
	}
}
