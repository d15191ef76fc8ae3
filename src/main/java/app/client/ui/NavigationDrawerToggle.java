/*
 * Drawer toggle for a NavigationDrawerFragment. On opening, it records that the user has seen the
 * drawer, hides the soft keyboard, rebuilds the options menu and adjusts the drawer list; on
 * closing, it only rebuilds the menu. Both callbacks return early when the fragment is not added,
 * since every later step needs its activity. Opening removes the partner entry from the adapter's
 * items and posts a MasterUpdateTask with the current master to the adapter's handler, so that
 * update runs after this callback returns.
 */
package app.client.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.leeloostore.R;

import app.ui.adapter.MasterUpdateTask;
import app.ui.adapter.NavigationDrawerAdapter;
import app.util.AppUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.fragments.NavigationDrawerFragment;

public class NavigationDrawerToggle extends ActionBarDrawerToggle {

    public final NavigationDrawerFragment drawerFragment;

    public NavigationDrawerToggle(NavigationDrawerFragment drawerFragment, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawerFragment = drawerFragment;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!drawerFragment.isAdded()) {
            return;
        }
        // Stored once, both in the fragment and under "navigation_drawer_learned"; apply writes
        // the preference asynchronously.
        if (!drawerFragment.userLearnedDrawer) {
            drawerFragment.userLearnedDrawer = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(drawerFragment.getActivity());
            sp.edit().putBoolean("navigation_drawer_learned", true).apply();
        }
        View focused = drawerFragment.getActivity().getCurrentFocus();
        if (focused != null) {
            AppUtils.hideKeyboard(drawerFragment.getActivity(), focused);
        }
        // Rebuilds the options menu so it can reflect the open drawer.
        drawerFragment.getActivity().invalidateOptionsMenu();
        NavigationDrawerAdapter adapter = drawerFragment.adapter;
        String partnerTitle = adapter.context.getString(R.string.title_partner);
        adapter.context.getString(R.string.title_clients);
        // Removes and notifies only when the entry is present, so a repeat opening causes no
        // redundant refresh; remove drops the first matching title.
        if (adapter.items.contains(partnerTitle)) {
            adapter.items.remove(partnerTitle);
            adapter.notifyDataSetChanged();
        }
        NavigationDrawerAdapter drawerAdapter = drawerFragment.adapter;
        Master master = GlobalData.getInstance().getMaster();
        drawerAdapter.handler.post(new MasterUpdateTask(drawerAdapter, master));
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (!drawerFragment.isAdded()) {
            return;
        }
        drawerFragment.getActivity().invalidateOptionsMenu();
    }
}
