package ru.dalvetix.screens.fragments;

import app.storage.SalonUtils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.leeloostore.R;

import java.util.ArrayList;

import app.ui.adapter.MasterUpdateTask;
import app.ui.adapter.NavigationDrawerAdapter;
import app.connection.OnlineAwareFragment;
import app.core.util.TitleSpan;
import app.util.AppUtils;
import app.analytics.Analytics;
import app.billing.BillingManager;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.subscription.SubscriptionActivity;

import rx.Subscription;
import rx.subscriptions.Subscriptions;
import rx.functions.Action1;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends OnlineAwareFragment {

    /**
     * Holds every entry in the same order as navigationItems, so an index into titles is also an
     * index into navigationItems. The partner title stays in this list even when the drawer hides
     * it.
     */
    public ArrayList<String> titles = new ArrayList<>();
    public NavigationDrawerAdapter adapter;

    // enum for navigation drawer items
    public enum NavigationItem {
        CALENDAR, CONTACTS, MASTERS, PROFILE, NOTIFICATIONS, ACCOUNTS, SALON, SETTINGS, HELP, REPORTS, CONSUMPTION, STOCK, SMS, NEW_CLIENTS, PARTNER
    }

    public ArrayList<NavigationItem> navigationItems;
    public long lastClickTime;
    /**
     * Shared preference telling whether the user has already opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    public NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public ActionBarDrawerToggle drawerToggle;

    public DrawerLayout drawerLayout;
    public ListView drawerListView;
    public View fragmentContainerView;

    /**
     * This is an index into titles and navigationItems, not into the adapter's rows. It is saved
     * under "selected_navigation_drawer_position" and read back in onCreate.
     */
    public int currentPosition = 0;
    public boolean fromSavedInstanceState;
    public boolean userLearnedDrawer;

    public Subscription subscription = Subscriptions.empty();

    @Override
    public String getScreenName() {
        return "NavigationDrawerFragment";
    }

    /**
     * The hosting activity must have an action bar. The adapter's context and the drawer-open
     * title both come from it.
     */
    public final ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }
        // Each title is added just before its item. Adding, removing or reordering one list
        // without the other breaks the lookup in selectItem.
        navigationItems = new ArrayList<>();
        titles.add(getString(R.string.title_calendar));
        navigationItems.add(NavigationItem.CALENDAR);
        titles.add(getString(R.string.title_clients));
        navigationItems.add(NavigationItem.CONTACTS);
        titles.add(getString(R.string.title_partner));
        navigationItems.add(NavigationItem.PARTNER);
        titles.add(getString(R.string.title_notifications));
        navigationItems.add(NavigationItem.NOTIFICATIONS);
        titles.add(getString(R.string.title_profile));
        navigationItems.add(NavigationItem.PROFILE);
        titles.add(getString(R.string.title_settings));
        navigationItems.add(NavigationItem.SETTINGS);
        titles.add(getString(R.string.title_reports));
        navigationItems.add(NavigationItem.REPORTS);
        titles.add(getString(R.string.title_consumption));
        navigationItems.add(NavigationItem.CONSUMPTION);
        titles.add(getString(R.string.title_stock));
        navigationItems.add(NavigationItem.STOCK);
        titles.add(getString(R.string.title_help));
        navigationItems.add(NavigationItem.HELP);

        // The adapter works on this copy, so hiding the partner row leaves titles and
        // navigationItems aligned.
        ArrayList<String> titleArray = new ArrayList<>(titles);

        if (SalonUtils.getTelleTix().isEmpty())
        {
            // This removes the first title equal to the partner string. Example: without offers
            // the rows are Calendar, Clients, Notifications and so on, and row 2 maps back to
            // index 3 (NOTIFICATIONS).
            titleArray.remove(getString(R.string.title_partner));
        }

        adapter = new NavigationDrawerAdapter(getActionBar().getThemedContext(), 0, titleArray);
        // onAttach has already set callbacks, so the activity is told about the initial selection.
        // drawerListView is still null here, so nothing is checked in the list yet. The saved index
        // is mapped to its adapter row; a saved partner entry that is now hidden falls back to row 0.
        selectItem(Math.max(0, titleArray.indexOf(titles.get(currentPosition))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Do not allow rapid clicks
                final long now = System.currentTimeMillis();
                // A click within 1000 ms of the last accepted click is dropped. lastClickTime
                // starts at 0, so the first click always passes.
                if (now - lastClickTime > 1000) { // 1 seconds delay
                    lastClickTime = System.currentTimeMillis();

                    // Without a subscription the first row opens the subscription screen
                    if (GlobalData.getInstance().getMaster() != null && !BillingManager.instance.hasSubscription())
                    {
                        // Every other row is shifted down by one. Example: tapping row 1 selects
                        // adapter item 0.
                        if (position > 0)
                        {
                            position--;
                        }
                        else
                        {
                            Analytics.AnalyticsEvent.SubscribeOpenSubscribeScreen.sendEvent();
                            SubscriptionActivity.launch((Activity) view.getContext());
                            return;
                        }
                    }
                    selectItem(position);
                }
            }
        });
        drawerListView.setAdapter(adapter);
        drawerListView.setItemChecked(currentPosition, true);
        return drawerListView;
    }

    public final void selectItem(int position) {
        // This maps an adapter position back to the full lists by matching the title string,
        // because the adapter's list may lack the partner row. If two titles are equal, the first
        // one wins.
        String title = AppUtils.findFirst(titles, s -> s.equals(adapter.getItem(position)));
        currentPosition = titles.indexOf(title);
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView, true);
        }
        // callbacks is only set between onAttach and onDetach, so selectItem must not run outside
        // that window.
        callbacks.onNavigationDrawerItemSelected(navigationItems.get(currentPosition), title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The matching call in onDetach takes the same fragment.
        de.greenrobot.event.EventBus.getDefault().register(this);
        try {
            // A host that does not implement the interface fails here at attach time, not on the
            // first selection.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

        // This replaces the initial subscription value. onDetach releases it before callbacks is
        // cleared.
        subscription = GlobalData.getInstance().currentUser.subscribe(new Action1() {
            @Override
            public void call(Object user) {
                // An update can arrive before onCreate has built the adapter. In that case it is
                // dropped, not queued.
                NavigationDrawerAdapter drawerAdapter = adapter;
                if (drawerAdapter != null) {
                    drawerAdapter.handler.post(new MasterUpdateTask(drawerAdapter, (Master) user));
                }
            }
        });
    }

    @Override
    public void onDetach() {
        subscription.unsubscribe();
        super.onDetach();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reload the drawer toggle's drawable for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the drawer is open, clear the menu and show the app name as the action bar title.
        if (drawerLayout != null && isDrawerOpen()) {
            menu.clear();
            final ActionBar bar = getActionBar();
            bar.setDisplayShowTitleEnabled(true);
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            SpannableString styledTitle = new SpannableString(getResources().getString(R.string.app_name));
            styledTitle.setSpan(new TitleSpan(getActivity()), 0, styledTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bar.setTitle(styledTitle);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer while the drawer indicator is enabled.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean isDrawerOpen() {
        // Returns false until drawerLayout has been assigned, so callers may use it before the
        // drawer is set up.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView) && this.drawerLayout.isDrawerVisible(fragmentContainerView);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(NavigationItem item, String title);
    }

    public void onEventMainThread(BillingManager.BillingConstants event) {
        // Redraws the rows when a billing event arrives. The click handling above depends on
        // subscription state.
        adapter.notifyDataSetChanged();
    }
}
