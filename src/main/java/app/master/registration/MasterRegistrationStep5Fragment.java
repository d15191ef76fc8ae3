/*
 * Step-5 registration screen: a client list, built on ClientListFragment, from which the master
 * imports phone contacts. onCreate builds a READ_CONTACTS permission request whose Runnable starts
 * the contact import screen, and both import listeners call it. While the fragment is resumed, a
 * local broadcast receiver waits for the import-finished action, then clears the filter and
 * reloads the list.
 */
package app.master.registration;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.Analytics;
import app.salon.ui.BaseActivity;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.User;
import ru.dalvetix.screens.ImportContactsActivity;
import ru.dalvetix.view.TransparentButton;

public class MasterRegistrationStep5Fragment extends ClientListFragment {
  public TransparentButton continueButton;
  public TransparentButton importButton;
  public View.OnClickListener continueListener;

  public BaseActivity.PermissionRequest permissionRequest;

  public FrameLayout headerView;

  public FrameLayout footerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Request code 2197 identifies this request. It is added to the inherited permissionListeners
    // so the base class can pass permission results to it.
    permissionRequest = new BaseActivity.PermissionRequest(Manifest.permission.READ_CONTACTS, new Runnable() {
      @Override
      public void run() {
        ImportContactsActivity.start(getActivity());
      }
    }, 2197);
    permissionListeners.add(permissionRequest);
    Analytics.instance.trackEvent("FragmentMasterRegistrationStep5.start");
  }

  @Override
  public String getScreenName() {
    return "FragmentMasterRegistrationStep5";
  }

  /**
   * The list's user is the current user from GlobalData.
   */
  @Override
  public User getUser() {
    return GlobalData.getInstance().getCurrentUser();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clears every menu item, so this step shows no toolbar actions.
    menu.clear();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the registration in onResume, so broadcasts are received only while the fragment
    // is in the foreground.
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactsSyncReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsSyncReceiver, new IntentFilter("clntsmprtd"));
  }

  /**
   * Created along with the fragment, so it already exists when onResume registers it.
   */
  public BroadcastReceiver contactsSyncReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Clears the search filter first, so reloadContacts shows every client, including the new
      // imports.
      if (intent.getAction().equals("clntsmprtd")) {
        filterText = null;
        reloadContacts();
      }
    }
  };

}
