/*
 * Shows the current user's blocked contacts as a list and opens a contact's detail screen when a
 * row is tapped. The caller passes a CustomerGroup, used here only for the action bar title.
 * onCreate binds the views and the click handler once, while onResume rebuilds the list from
 * SalonUtils each time the screen comes back, so changes made on the contact screen show up on
 * return. The click handler reads from the adapter field that onResume replaces each time.
 */
package ru.dalvetix.screens.customergroups;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.storage.SalonUtils;
import app.ui.adapter.ContactAdapter;
import app.salon.ui.BaseActivity;
import app.customers.ui.BlackListContactComparator;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.screens.ContactActivity;

public class BlackListGroupActivity extends BaseActivity {

	public static final String EXTRA_GROUP = BlackListGroupActivity.class + ".GROUP";
	public ListView listView;
	public ContactAdapter adapter;
	public View progressBar;
	public View emptyView;
	public CustomerGroup group;

	/**
	 * Started through the fragment, so any result is delivered to that fragment's onActivityResult
	 * rather than to its activity.
	 */
	public static void start(Fragment fragment, CustomerGroup customerGroup, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), BlackListGroupActivity.class);
		if (customerGroup != null) {
			intent.putExtra(EXTRA_GROUP, customerGroup);
		}
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logScreenStart();
		setContentView(R.layout.fragment_group_customers_list);
		listView = (ListView) findViewById(R.id.list_view);
		progressBar = findViewById(R.id.progress_bar);
		emptyView = findViewById(R.id.list_empty_view);
		group = getIntent().getParcelableExtra(EXTRA_GROUP);
		setActionBarTitle(group.name);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
				// position indexes the adapter built by the latest onResume, which holds only
				// blocked contacts in the comparator's order.
				Contact item = adapter.getItem(position);
				Intent intent = new Intent(BlackListGroupActivity.this, ContactActivity.class);
				// Only the id is passed, under the key "contact_id"; the list is refreshed by
				// onResume when the user comes back, not by a result.
				intent.putExtra("contact_id", item.id);
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		List<Contact> contacts = SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser());
		// Sorting happens before filtering, so the blocked contacts keep the order the comparator
		// gave them; the comparator gets this activity as its context.
		Collections.sort(contacts, new BlackListContactComparator(this));
		ArrayList<Contact> filteredContacts = new ArrayList<>();
		for (Contact contact : contacts) {
			if (contact.isBlocked()) {
				filteredContacts.add(contact);
			}
		}
		// Exactly one of the empty view and the list is visible, and the progress bar is hidden in
		// every case once the data is in.
		emptyView.setVisibility(filteredContacts.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(filteredContacts.isEmpty() ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// A new adapter is built on every resume instead of updating the old one, so the click
		// handler always sees the current list.
		adapter = new ContactAdapter(this, filteredContacts, 1);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
