/*
 * Lists contacts handed over in an Intent, sorted by name, and opens a contact's details when one
 * is tapped. start packs the contacts and a title, and onCreate unpacks them and shows either the
 * list or the empty view. The progress bar is hidden at once, because nothing is loaded here.
 */
package ru.dalvetix.screens.reports.clients;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contacts.ContactNameComparator;
import app.salon.ui.BaseActivity;
import app.ui.adapter.ContactAdapter;

import ru.dalvetix.model.Contact;
import ru.dalvetix.screens.ContactActivity;

public class ClientsReportListActivity extends BaseActivity
{
	/**
	 * Key for the parcelable contact list; the title travels under Intent.EXTRA_TITLE.
	 */
	public static final String EXTRA_CONTACTS = ClientsReportListActivity.class.getName() + ".EXTRA_CONTACTS";

	public ListView listView;
	public View progressBar;
	public View emptyView;
	public ContactAdapter adapter;

	public static void start(final Activity activity, ArrayList<Contact> contacts, String title)
	{
		Intent intent = new Intent(activity, ClientsReportListActivity.class);
		intent.putParcelableArrayListExtra(EXTRA_CONTACTS, contacts);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logScreenStart();

		setContentView(R.layout.fragment_group_customers_list);
		listView = findViewById(R.id.list_view);
		progressBar = findViewById(R.id.progress_bar);
		emptyView = findViewById(R.id.list_empty_view);
		setActionBarTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// adapter is assigned later in onCreate, before any tap can happen, and the
				// listener reads it only at click time.
				final Contact contact = adapter.getItem(position);
				Intent intent = new Intent(ClientsReportListActivity.this, ContactActivity.class);
				// The contact detail screen is opened by id under the "contact_id" key, with
				// request code 1.
				intent.putExtra("contact_id", contact.id);
				startActivityForResult(intent, 1);
			}
		});

		// The extra must be present: a missing one gives null, and the sort would throw. The list
		// is sorted in place and then handed to the adapter.
		List<Contact> contactList = getIntent().getParcelableArrayListExtra(EXTRA_CONTACTS);
		Collections.sort(contactList, new ContactNameComparator(this));

		emptyView.setVisibility(contactList.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(contactList.isEmpty() ? View.GONE : View.VISIBLE);

		progressBar.setVisibility(View.GONE);

		adapter = new ContactAdapter(this, contactList, 1);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Home closes the screen, and every item, home included, still goes on to the base
			// class.
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
