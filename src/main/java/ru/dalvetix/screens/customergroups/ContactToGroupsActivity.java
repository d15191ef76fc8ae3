/*
 * Lets the user tick which customer groups one contact belongs to and sends only the difference to
 * the server. onCreate resolves the contact from the "CONTACT_ID" extra and starts a
 * CustomerGroupLoader. When the groups arrive, two CustomerGroupCheckMap instances are built from
 * the same list: one is edited through GroupCheckAdapter's checkboxes and the other keeps the
 * starting state. On save the two are compared to find added and removed groups, which go out in
 * one request whose reply reaches ContactToGroupsCallback; save does nothing until the loader has
 * delivered, because checkedGroups stays null before then.
 */
package ru.dalvetix.screens.customergroups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.storage.SalonUtils;
import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.api.callbacks.ContactCallback;
import app.salon.ui.BaseActivity;
import app.customers.ui.ContactToGroupsCallback;
import app.customers.ui.SelectionMap;
import app.customergroups.ui.loader.CustomerGroupLoader;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.customergroups.CustomerGroup;

public class ContactToGroupsActivity extends BaseActivity {
	public ListView listView;
	public GroupCheckAdapter adapter;
	public View progressBar;
	public View emptyView;
	public Contact contact;
	/**
	 * Changed by the row checkboxes and compared with initialGroups when saving.
	 */
	public CustomerGroupCheckMap checkedGroups;
	/**
	 * Never edited after the loader fills it, so it serves as the baseline for findAdded and
	 * findRemoved.
	 */
	public CustomerGroupCheckMap initialGroups;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		// The null check keeps save from running before the groups have loaded.
		if (item.getItemId() == R.id.action_save && checkedGroups != null) {
			RequestManager requestManager = RequestManager.getInstance();
			int contactId = contact.id;
			List<CustomerGroup> addedGroups = checkedGroups.findAdded(initialGroups);
			List<CustomerGroup> removedGroups = checkedGroups.findRemoved(initialGroups);
			ContactToGroupsCallback callback = new ContactToGroupsCallback(this);
			AppUtils.showProgress(false);
			SalonsAPI api = ApiProvider.getApi();
			// Example: with group 3 newly ticked and group 5 unticked, the body is
			// {"contact":{"groups":{"add_group_ids":[3],"remove_group_ids":[5]}}}; an empty side
			// is left out, and with no changes "groups" is still sent as an empty object.
			JsonObject body = new JsonObject();
			JsonObject contactJson = new JsonObject();
			JsonObject groupsJson = new JsonObject();
			body.add("contact", contactJson);
			contactJson.add("groups", groupsJson);
			if (!addedGroups.isEmpty()) {
				JsonArray ids = new JsonArray();
				for (CustomerGroup group : addedGroups) {
					ids.add(new JsonPrimitive(Integer.valueOf(group.id)));
				}
				groupsJson.add("add_group_ids", ids);
			}
			if (!removedGroups.isEmpty()) {
				JsonArray ids = new JsonArray();
				for (CustomerGroup group : removedGroups) {
					ids.add(new JsonPrimitive(Integer.valueOf(group.id)));
				}
				groupsJson.add("remove_group_ids", ids);
			}
			// The contact id and session key go alongside the body, and ContactCallback wraps the
			// screen callback together with the request manager.
			api.updateContactGroups(contactId, requestManager.getSessionKey(), body,
					new ContactCallback(requestManager, callback, true));
		}
		// Home and save both continue to the base class handler after their own work.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The contactId is stored as the "CONTACT_ID" extra.
	 */
	public static void start(Fragment fragment, int contactId) {
		Intent intent = new Intent(fragment.getActivity(), ContactToGroupsActivity.class);
		intent.putExtra("CONTACT_ID", contactId);
		fragment.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.customer_group_select));
		setContentView(R.layout.activity_contact_to_group);
		listView = (ListView) findViewById(R.id.list_view);
		progressBar = findViewById(R.id.progress_bar);
		emptyView = findViewById(R.id.list_empty_view);
		// If the extra is missing, CountryData.DEFAULT_ID is used as the lookup id; when no
		// contact is found the screen closes before the loader starts, so later code can rely on
		// contact being non-null.
		contact = SalonUtils.getContact(getIntent().getIntExtra("CONTACT_ID", CountryData.DEFAULT_ID));
		if (contact == null) {
			finish();
			return;
		}
		// restartLoader discards any existing loader with id 1, so the groups are loaded fresh
		// each time onCreate runs, including after a configuration change.
		getSupportLoaderManager().restartLoader(1, new Bundle(), loaderCallbacks);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_session, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public LoaderManager.LoaderCallbacks<List<CustomerGroup>> loaderCallbacks =
			new LoaderManager.LoaderCallbacks<List<CustomerGroup>>() {
				@Override
				public Loader<List<CustomerGroup>> onCreateLoader(int id, Bundle args) {
					return new CustomerGroupLoader(ContactToGroupsActivity.this);
				}

				@Override
				public void onLoadFinished(Loader<List<CustomerGroup>> loader, List<CustomerGroup> data) {
					// A null result leaves the progress bar showing and both maps null, so save
					// stays inactive.
					if (data != null) {
						progressBar.setVisibility(View.GONE);
						listView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
						emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
						// The edited map is compared with the initial one on save
						checkedGroups = new CustomerGroupCheckMap(data, contact.id);
						// Each map is built on its own from the same data, so ticking boxes in
						// checkedGroups never changes initialGroups.
						initialGroups = new CustomerGroupCheckMap(data, contact.id);
						adapter = new GroupCheckAdapter(checkedGroups);
						listView.setAdapter(adapter);
					}
				}

				@Override
				public void onLoaderReset(Loader<List<CustomerGroup>> loader) {

				}
			};

	/**
	 * A SelectionMap keyed by CustomerGroup whose values say whether the contact is in that group;
	 * computeValue supplies the starting value for a key.
	 */
	public class CustomerGroupCheckMap extends SelectionMap {
		public Contact contact;

		public CustomerGroupCheckMap(List<CustomerGroup> groups, int contactId) {
			super(groups, contactId);
		}

		@Override
		public boolean computeValue(Object key) {
			CustomerGroup group = (CustomerGroup) key;
			// Looked up through SalonUtils.getContact(limit) on first use and reused after that.
			if (contact == null) {
				contact = SalonUtils.getContact(limit);
			}
			// The starting tick is the contact's own hasGroup check on the group id, so the
			// initial state mirrors the groups stored for the contact.
			return contact.hasGroup(group.id);
		}
	}

	/**
	 * Lists the map's groups, one checkbox per row, and writes each user change back into
	 * checkedMap.
	 */
	public class GroupCheckAdapter extends BaseAdapter {
		public CustomerGroupCheckMap checkedMap;
		public List<CustomerGroup> groups;
		// Disabled while a row is being bound so setChecked does not write back
		public boolean notifyChanges = true;

		public GroupCheckAdapter(CustomerGroupCheckMap checkedMap) {
			this.checkedMap = checkedMap;
			// Row order is the map's key-set order, copied once here; keys added to the map later
			// do not reach the list.
			this.groups = new ArrayList<>(checkedMap.keySet());
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Listeners are attached only when a row view is first inflated; recycled views keep
			// them, and the tag set below tells the shared listener which group the row now shows.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_simple_text_checkbox, parent, false);
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				checkBox.setOnCheckedChangeListener(checkListener);
				convertView.setOnClickListener(clickListener);
			}

			TextView name = (TextView) convertView.findViewById(R.id.name);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			CustomerGroup customerGroup = groups.get(position);
			name.setText(customerGroup.name);
			// Binding a recycled row calls setChecked while the tag still names the row's previous
			// group, because the tag is only updated afterwards; with notifyChanges off, that call
			// cannot overwrite the previous group's value.
			notifyChanges = false;
			checkBox.setChecked((Boolean) checkedMap.get(customerGroup));
			notifyChanges = true;
			convertView.findViewById(R.id.checkBox).setTag(customerGroup);
			return convertView;
		}

		public View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the row clicks the checkbox, which toggles it and reaches
				// checkListener while notifyChanges is true.
				View checkBox = v.findViewById(R.id.checkBox);
				checkBox.performClick();
			}
		};

		public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (notifyChanges) {
					CustomerGroup group = (CustomerGroup) compoundButton.getTag();
					// The group comes from the row's tag, and the stored value replaces whatever
					// computeValue first gave for it.
					checkedMap.put(group, isChecked);
				}
			}
		};
	}
}
