/*
 * Lets the user pick one contact and returns its id to the calling fragment. onResume loads the
 * current user's contacts, sorts them with the name comparator, keeps only those whose isReal() is
 * true and shows them. A tap on a row calls finishWithItem, which sets RESULT_OK with the id under
 * "contact_id" and closes the screen; leaving through Up finishes without setting a result.
 */
package ru.dalvetix.screens.customergroups;

import android.content.Intent;
import android.os.Bundle;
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
import app.customers.ui.ContactNameComparator;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;

public class ContactSelectionActivity extends BaseActivity {

	public ListView listView;
	public ContactAdapter adapter;
	public View progressBar;
	public View emptyView;

	public static void start(Fragment fragment, int requestCode) {
		fragment.startActivityForResult(new Intent(fragment.getActivity(), ContactSelectionActivity.class), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logScreenStart();
		setContentView(R.layout.fragment_group_customers_list);
		listView = (ListView) findViewById(R.id.list_view);
		progressBar = findViewById(R.id.progress_bar);
		emptyView = findViewById(R.id.list_empty_view);
		setActionBarTitle(getString(R.string.chat_open_with));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// adapter is the one set by the most recent onResume, so position matches the
				// filtered, sorted list.
				Contact item = adapter.getItem(position);
				finishWithItem(item);
			}
		});
	}

	/**
	 * Only the id goes back, so the caller must look the contact up itself using the "contact_id"
	 * key.
	 */
	private void finishWithItem(Contact contact) {
		Intent data = new Intent();
		data.putExtra("contact_id", contact.id);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so contacts added elsewhere appear when the user
		// comes back.
		List<Contact> contacts = SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser());
		Collections.sort(contacts, new ContactNameComparator(this));
		List<Contact> filteredContacts = new ArrayList<>();
		if (contacts != null) {
			for (Contact contact : contacts) {
				// Contacts whose isReal() is false are left out and can never be returned as the
				// selection.
				if (contact.isReal()) {
					filteredContacts.add(contact);
				}
			}
		}
		// An empty result shows the empty view instead of the list; the progress bar is hidden
		// either way.
		emptyView.setVisibility(filteredContacts.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(filteredContacts.isEmpty() ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		adapter = new ContactAdapter(this, filteredContacts, 1);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
