/*
 * Scroll listener that asks its NotificationsListFragment for more whenever the last row is in
 * view and ConnectionManager reports online. onScroll fires often, so loadNotifications itself
 * ignores calls while a load is running.
 */
package app.notifications;

import android.widget.AbsListView;

import app.connection.ConnectionManager;

public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    public final NotificationsListFragment fragment;

    public LoadMoreScrollListener(NotificationsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView listView, int first, int visible, int total) {
        if ((first + visible >= total) && ConnectionManager.instance.isOnline()) {
            NotificationsListFragment.triggerLoadMore(fragment);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }
}
