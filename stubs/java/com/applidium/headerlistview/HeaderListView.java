// Stand-in for HeaderListView (AAR only, not served as a jar): a list of sections whose current section
// header stays pinned at the top while the rows scroll.
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class HeaderListView extends FrameLayout {
    private final ListView listView;
    private final FrameLayout pinnedHeader;
    private SectionAdapter adapter;
    private int pinnedSection = -1;

    public HeaderListView(Context context) {
        this(context, null);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pinnedHeader = new FrameLayout(context);
        addView(pinnedHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedHeader(firstVisibleItem);
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(SectionAdapter adapter) {
        this.adapter = adapter;
        pinnedSection = -1;
        pinnedHeader.removeAllViews();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    /**
     * The pinned header is swapped as soon as the first visible section changes, while the library
     * pushes it up as the next section's header arrives.
     */
    private void updatePinnedHeader(int firstVisibleItem) {
        int position = firstVisibleItem - listView.getHeaderViewsCount();
        // Nothing is pinned while the list's own header views or the first section header are in view.
        int section = adapter == null || position < 0 ? -1 : adapter.getSection(position);
        if (section >= 0 && !adapter.hasSectionHeaderView(section)) section = -1;
        if (section >= 0 && position == 0 && adapter.isSectionHeader(position)) section = -1;
        if (section == pinnedSection) return;
        pinnedSection = section;
        pinnedHeader.removeAllViews();
        if (section >= 0) {
            View header = adapter.getSectionHeaderView(section, null, pinnedHeader);
            if (header != null) pinnedHeader.addView(header);
        }
    }
}
