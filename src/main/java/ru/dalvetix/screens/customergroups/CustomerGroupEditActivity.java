/*
 * Creates, renames or deletes a customer group. start passes an existing group under EXTRA_GROUP,
 * or nothing for a new one; onCreate fills the name field and shows the remove button only when a
 * group was passed. The save menu item checks that the name is not empty, then sends it with the
 * session key as an update or a create depending on the group's id, with replies going to
 * CustomerGroupEditCallback. The remove button calls deleteGroup, whose replies go to
 * CustomerGroupSaveCallback.
 */
package ru.dalvetix.screens.customergroups;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.HashMap;

import app.api.ApiProvider;
import app.api.callbacks.CustomerGroupCallback;
import app.api.callbacks.ObjectForwardCallback;
import app.api.callbacks.RequestManager;
import app.salon.ui.BaseActivity;
import app.customers.ui.CustomerGroupEditCallback;
import app.customers.ui.CustomerGroupSaveCallback;
import app.util.AppUtils;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.customergroups.CustomerGroup;

public class CustomerGroupEditActivity extends BaseActivity {

	public static final String EXTRA_GROUP = CustomerGroupEditActivity.class + ".GROUP";
	public View removeButton;
	public EditText nameEdit;
	public CustomerGroup group;

	/**
	 * Shows the progress dialog before sending the delete. Responses go through a
	 * CustomerGroupSaveCallback wrapped in ObjectForwardCallback.
	 */
	public static void deleteGroup(CustomerGroupEditActivity from) {
		RequestManager requestManager = RequestManager.getInstance();
		// Uses the group set in onCreate; the remove button that leads here is made visible only
		// when a group came in the intent.
		int id = from.group.id;
		CustomerGroupSaveCallback callback = new CustomerGroupSaveCallback(from);
		AppUtils.showProgress(false);
		ApiProvider.getApi().deleteContactGroup(id, requestManager.getSessionKey(),
				new ObjectForwardCallback(requestManager, callback));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		if (item.getItemId() == R.id.action_save) {
			// An empty name shows the hint text as a toast and sends nothing.
			if (TextUtils.isEmpty(nameEdit.getText())) {
				AppUtils.showToast(this, R.string.customer_group_name_hint);
			} else {
				// The name is written into group before the request, so the in-memory group holds
				// the new name whether or not the request succeeds.
				group.name = nameEdit.getText().toString();
				RequestManager requestManager = RequestManager.getInstance();
				CustomerGroupEditCallback callback = new CustomerGroupEditCallback(this);
				AppUtils.showProgress(false);
				SalonsAPI api = ApiProvider.getApi();
				// Sent as form fields: "session_key" and "contact_group[name]", the latter holding
				// the text exactly as typed, without trimming.
				HashMap<String, String> params = new HashMap<>();
				params.put("session_key", requestManager.getSessionKey());
				params.put("contact_group[name]", group.name);
				CustomerGroupCallback groupCallback = new CustomerGroupCallback(requestManager, callback);
				// An existing group is updated, a new one is created
				if (group.id > 0) {
					api.putContactGroup(group.id, params, groupCallback);
				} else {
					api.postContactGroup(params, groupCallback);
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public static void start(Fragment fragment, CustomerGroup customerGroup, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), CustomerGroupEditActivity.class);
		if (customerGroup != null) {
			intent.putExtra(EXTRA_GROUP, customerGroup);
		}
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.customer_group));
		setContentView(R.layout.activity_contact_group_edit);
		nameEdit = (EditText) findViewById(R.id.consumption_category_name);
		removeButton = findViewById(R.id.consumption_remove);
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteGroup(CustomerGroupEditActivity.this);
			}
		});
		// Only the presence of the extra decides edit mode; without it a fresh CustomerGroup is
		// used and the remove button keeps its layout visibility.
		if (getIntent().hasExtra(EXTRA_GROUP)) {
			group = getIntent().getParcelableExtra(EXTRA_GROUP);
			removeButton.setVisibility(View.VISIBLE);
			nameEdit.setText(group.name);
		} else {
			group = new CustomerGroup();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This menu supplies action_save, which onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.edit_session, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
