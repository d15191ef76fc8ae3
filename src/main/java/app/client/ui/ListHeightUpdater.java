/*
 * Sets the list footer's height to the space the contact rows leave empty, clamped at zero. For
 * example, a 1000 px list with 6 rows of 120 px gets a 280 px footer, and 10 rows get 0.
 */
package app.client.ui;

import android.widget.AbsListView;

import com.leeloostore.R;

public class ListHeightUpdater implements Runnable {
    public final CustomerListFragment owner;

    public ListHeightUpdater(CustomerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int listviewHeight = owner.listView.getHeight();
        final int elemHeight = owner.getResources().getDimensionPixelSize(R.dimen.contact_view_height);
        int spacerHeight = listviewHeight - owner.contactAdapter.getCount() * elemHeight;
        if (spacerHeight < 0) {
            spacerHeight = 0;
        }

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, spacerHeight);
        owner.footerView.setLayoutParams(params);
    }
}
