// Stand-in for HeaderListView (AAR only, not served as a jar): an adapter of sections, each an optional header
// followed by its rows, flattened into list positions.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class SectionAdapter extends BaseAdapter implements OnItemClickListener {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public Object getSectionHeaderItem(int section) {
        return null;
    }

    public int getRowViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public int getRowItemViewType(int section, int row) {
        return 0;
    }

    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += numberOfRows(section);
            if (hasSectionHeaderView(section)) count++;
        }
        return count;
    }

    /** The section of a list position, or -1 outside the list. */
    public int getSection(int position) {
        for (int section = 0; section < numberOfSections(); section++) {
            int size = numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
            if (position < size) return section;
            position -= size;
        }
        return -1;
    }

    /** The row of a list position within its section; -1 for a section header. */
    public int getRowInSection(int position) {
        for (int section = 0; section < numberOfSections(); section++) {
            int size = numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
            if (position < size) return hasSectionHeaderView(section) ? position - 1 : position;
            position -= size;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getSection(position) >= 0 && getRowInSection(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        int section = getSection(position);
        return isSectionHeader(position) ? getSectionHeaderItem(section) : getRowItem(section, getRowInSection(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSection(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getRowView(section, getRowInSection(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return getRowViewTypeCount() + getSectionHeaderViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSection(position);
        if (isSectionHeader(position)) {
            return getRowViewTypeCount() + getSectionHeaderItemViewType(section);
        }
        return getRowItemViewType(section, getRowInSection(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's own header views come before the adapter's positions.
        if (parent instanceof ListView) position -= ((ListView) parent).getHeaderViewsCount();
        if (position < 0 || position >= getCount() || isSectionHeader(position)) return;
        onRowItemClick(parent, view, getSection(position), getRowInSection(position), id);
    }
}
