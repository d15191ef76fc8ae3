/*
 * On swipe-to-refresh, asks RequestManager for contacts and stops the owner's refresh spinner once
 * the call ends, on success and failure alike.
 */
package app.client.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MasterRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final CustomerListFragment owner;

    public MasterRefreshListener(CustomerListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        RequestManager.getInstance().getContacts(false, new Callback() {
            @Override
            public void success(Object result, Response response) {
                // The response arrives later, so isAdded keeps refreshLayout from being touched
                // after the fragment has left its activity.
                if (owner.isAdded()) {
                    owner.refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (owner.isAdded()) {
                    owner.refreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
