/*
 * Retrofit callback that fills a client's session list. The first non-empty result creates a
 * SessionListAdapter with the fragment as its listener. Later results re-filter the same list into
 * the existing adapter's active and all lists. The sessionTypeSwitch selection picks the view: 0
 * shows all, anything else shows active. An empty result hides the switch, and a failure changes
 * nothing.
 */
package app.client.ui;

import android.view.View;

import java.util.ArrayList;

import app.ui.adapter.SessionListAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceListCallback implements Callback {

    public final ClientViewFragment fragment;

    public ServiceListCallback(ClientViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        ArrayList v = (ArrayList) o;
        // A null activity means the fragment is detached, so the result is ignored.
        if (fragment.getActivity() == null) {
            return;
        }
        if(!v.isEmpty()) {
            fragment.sessionTypeSwitch.setVisibility(View.VISIBLE);
            if(fragment.sessionAdapter == null) {
                fragment.sessionAdapter = new SessionListAdapter(fragment.getActivity(), v);
                fragment.sessionAdapter.listener = fragment;
                if(fragment.sessionTypeSwitch.getSelected() == 0) {
                    fragment.sessionAdapter.showAll();
                } else {
                    fragment.sessionAdapter.showActive();
                }
                fragment.sessionsList.setAdapter(fragment.sessionAdapter);
            } else {
                boolean showAll = fragment.sessionTypeSwitch.getSelected() == 0;
                // filterEvents with false gives the active list and with true gives the full list,
                // and both are rebuilt from the same response.
                fragment.sessionAdapter.activeEvents = fragment.sessionAdapter.filterEvents(v, false);
                fragment.sessionAdapter.allEvents = fragment.sessionAdapter.filterEvents(v, true);
                if(showAll) {
                    fragment.sessionAdapter.showAll();
                } else {
                    fragment.sessionAdapter.showActive();
                }
            }
        } else {
            fragment.sessionTypeSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
