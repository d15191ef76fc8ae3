/*
 * Hosts a customers screen with two tabs: a segmented bar placed in the action bar, and a child
 * fragment container below it. bindHolder installs the bar, selects the first segment and loads
 * the customer list. Taps on the unselected segment go through toggleTab, which flips both
 * segments and replaces the container's fragment. In offline-locked mode, no fragment is loaded
 * and a toast is shown instead. onDetach removes the bar from the action bar, and activity results
 * are forwarded to the child fragments.
 */
package app.customers.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.Iterator;
import java.util.List;

import app.analytics.Analytics;
import app.client.ui.CustomerListFragment;
import app.connection.ConnectionManager;
import app.salon.ui.CustomersDevelopmentFragment;
import app.ui.base.ViewHolder;
import app.ui.base.ViewHolderFragment;
import app.util.AppUtils;

public class CustomersTabFragment extends ViewHolderFragment {

    public class CustomersViewHolder extends ViewHolder {

        public CustomersViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Child 0 is the customer list segment and child 1 is the development segment; exactly one is
     * expected to be selected.
     */
    public LinearLayout tabBar;

    @Override
    public ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return new CustomersViewHolder(inflater.inflate(R.layout.activity_single_fragment, container, false));
    }

    @Override
    public void bindHolder(View holder) {
        ActionBar actionBar = getActivity().getActionBar();
        // The bar is inflated and wired even without an action bar; in that case it is simply not
        // shown.
        tabBar = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_groups_customers_segments, (LinearLayout)null);
        if(actionBar != null) {
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // 8 dp of vertical margin, converted to pixels for the current screen density.
            int mtop = (int) AppUtils.dpToPx(8.0F, getActivity());
            params.setMargins(0, mtop, 0, mtop);
            tabBar.setLayoutParams(params);
            actionBar.setCustomView(tabBar);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        tabBar.getChildAt(0).setSelected(true);
        // Offline-locked mode still selects the first segment but loads no fragment, so the
        // container stays empty.
        if(!ConnectionManager.instance.isOfflineLocked()) {
            showCustomerList();
        } else {
            AppUtils.showToast(getActivity(), R.string.not_available_offline);
        }
        android.view.View.OnClickListener tabListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the already selected segment is ignored, so the two segments never end
                // up in the same state.
                if(!v.isSelected()) {
                    toggleTab(CustomersTabFragment.this);
                }
            }
        };
        tabBar.getChildAt(0).setOnClickListener(tabListener);
        tabBar.getChildAt(1).setOnClickListener(tabListener);
    }

    public final void showCustomerList() {
        CustomerListFragment fragment = new CustomerListFragment();
        // The host activity must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        fragment.clickListener = (android.view.View.OnClickListener) getActivity();
        fragment.mode = 0;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace drops whatever fragment the container held, so only one tab's fragment is ever
        // attached.
        transaction.replace(R.id.container, fragment, null);
        transaction.commit();
        Analytics.instance.trackEvent("CustomerListFragment.start");
    }

    // Switches between the customer list and the customers development tab
    public static void toggleTab(CustomersTabFragment instance) {
        // Returns early for clicks that arrive after the fragment is detached, when
        // getChildFragmentManager and getActivity cannot be used.
        if(!instance.isAdded() || instance.getActivity() == null) {
            return;
        }
        // Both segments flip before the offline check, so the highlight moves even when no
        // fragment is loaded.
        instance.tabBar.getChildAt(0).setSelected(!instance.tabBar.getChildAt(0).isSelected());
        instance.tabBar.getChildAt(1).setSelected(!instance.tabBar.getChildAt(1).isSelected());
        if(!ConnectionManager.instance.isOfflineLocked()) {
            if(instance.tabBar.getChildAt(0).isSelected()) {
                instance.showCustomerList();
            } else {
                CustomersDevelopmentFragment fragment = new CustomersDevelopmentFragment();
                FragmentManager fragmentManager = instance.getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container, fragment, null);
                transaction.commit();
                Analytics.instance.trackEvent("CustomersDevelopmentFragment.start");
            }
        } else {
            AppUtils.showToast(instance.getActivity(), R.string.not_available_offline);
        }
    }

    @Override
    public String getScreenName() {
        return "CustomersFragment";
    }

    @Override
    public void onDetach() {
        // Clears the custom view so that the tab bar does not stay in the activity's action bar
        // after this fragment leaves.
        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setCustomView((View)null);
        }
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to every child fragment currently attached; getFragments is
        // null-checked before iterating.
        List fragments = getChildFragmentManager().getFragments();
        if(fragments != null) {
            Iterator iterator = fragments.iterator();
            while(iterator.hasNext()) {
                Fragment fragment = (Fragment) iterator.next();
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
