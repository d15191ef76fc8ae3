/*
 * Shows template services grouped under their profession group headers in a sectioned list and
 * marks those already selected. The constructor flattens every group's services into one name list
 * and records how many each group contributes. It keeps a full copy and a visible copy of names,
 * counts and headers, and ServiceFilter replaces only the visible copies. Row lookup maps a
 * section and row back into the flat list by summing the counts of earlier sections.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.ProfGroup;

public class ServiceListAdapter extends SectionAdapter {
	public LayoutInflater inflater = null;
	public Context context = null;

	/**
	 * These first three lists are the visible state read by the list; allServiceNames,
	 * allChildCounts and groupNames hold the unfiltered data that filtering restores.
	 */
	public ArrayList<Integer> childCounts = new ArrayList<>();
	public ArrayList<String> childNames = new ArrayList<>();
	public ArrayList<String> headerNames = new ArrayList<>();
	public ArrayList<String> allServiceNames = new ArrayList<>();
	public ArrayList<Integer> allChildCounts = new ArrayList<>();
	public ArrayList<String> groupNames = new ArrayList<>();
	public ArrayList<CharSequence> selectedNames = new ArrayList<>();

	public ServiceListAdapter(Context context, ArrayList<CharSequence> selecteds, List<ProfGroup> professions) {
		this.context = context;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedNames = selecteds;

		headerNames.clear();
		childCounts.clear();
		childNames.clear();
		allServiceNames.clear();
		groupNames.clear();
		allChildCounts.clear();
		for (ProfGroup pg : professions) {
			groupNames.add(pg.name);
			int tempCounter = 0;
			for (MasterKind.TemplateService kind : pg.templates) {
				allServiceNames.add(kind.name);
				++tempCounter;
			}
			allChildCounts.add(tempCounter);
		}
		headerNames.addAll(groupNames);
		childCounts.addAll(allChildCounts);
		childNames.addAll(allServiceNames);
	}

	@Override
	public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
		View groupLayout = inflater.inflate(context.getResources().getLayout(R.layout.list_item_base_service_header), null);
		TextView groupText = groupLayout.findViewById(R.id.text);
		// Clamping keeps the position inside the header list, so any section past the end reuses
		// the last header.
		groupText.setText(headerNames.get(Math.max(Math.min(groupPosition, headerNames.size() - 1), 0)));
		return groupLayout;
	}

	@Override
	public int getSectionHeaderViewTypeCount() {
		return 2;
	}

	@Override
	public View getRowView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		View childLayout = inflater.inflate(context.getResources().getLayout(R.layout.list_item_base_service), null);

		String item = getRowItem(groupPosition, childPosition);

		((TextView)childLayout.findViewById(R.id.base_service_item_title)).setText(item);
		View indicator = childLayout.findViewById(R.id.base_service_item_indicator);
		// Comparison is by string content, so a selected name equal to the row text shows the
		// indicator.
		for (CharSequence s : selectedNames) {
			if (item.equals(s.toString())) {
				indicator.setVisibility(View.VISIBLE);
			}
		}
		return childLayout;
	}

	/* Formula: TemplateService index = Sum(Count of services in i professions) + Number of selected kind */
	@Override
	public String getRowItem(int groupPos, int childPos) {
		// Example: counts [3, 2], section 1, row 1 gives 3 + 1 = 4, the fifth name. The result is
		// clamped into the name list, so an overshooting index returns the last name.
		int ind = 0;
		for (int i = 0; i < Math.min(groupPos, childCounts.size() - 1); i++)
			ind += childCounts.get(i);

		ind += childPos;
		ind = Math.max(Math.min(ind, childNames.size() - 1), 0);
		return childNames.get(ind);
	}

	@Override
	public int numberOfSections() {
		return childCounts.size();
	}

	@Override
	public int getSectionHeaderItemViewType(int groupPos) {
		return 1;
	}

	@Override
	public boolean hasSectionHeaderView(int groupPos) {
		return true;
	}

	@Override
	public int numberOfRows(int groupPos) {
		if ( childCounts.isEmpty() ) {
			return 0;
		}
		
		// Out-of-range sections report the last section's count.
		return childCounts.get( Math.max( Math.min(groupPos, childCounts.size() - 1), 0 ) );
	}

	public Filter getFilter() {
		return new ServiceFilter(this);
	}
}
