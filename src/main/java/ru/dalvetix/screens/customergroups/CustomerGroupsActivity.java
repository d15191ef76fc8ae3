/*
 * Hosts a CustomerGroupListFragment as a SingleFragmentActivity; start opens the screen without
 * expecting a result back.
 */
package ru.dalvetix.screens.customergroups;

import android.app.Activity;
import android.content.Intent;

import com.leeloostore.R;

import app.salon.ui.SingleFragmentActivity;
import app.client.ui.BaseFragment;
import app.customers.ui.CustomerGroupListFragment;

public class CustomerGroupsActivity extends SingleFragmentActivity {
	@Override
	public BaseFragment createFragment() {
		return new CustomerGroupListFragment();
	}

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, CustomerGroupsActivity.class));
	}

	@Override
	public String getFragmentTag() {
		// The tag comes from a string resource, so its value follows the device language.
		return getString(R.string.groups);
	}

}
