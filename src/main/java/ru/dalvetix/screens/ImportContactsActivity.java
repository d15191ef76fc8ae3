/*
 * Lets the user pick phone-book people who are not yet clients and import them. Each time the
 * activity resumes it starts a contacts loader. When the load finishes, selectContacts reads the
 * phone table itself, groups numbers by display name and drops people whose numbers already belong
 * to clients or whose main number is invalid. ContactAdapter keeps every candidate in allItems and
 * the query-matching subset in visibleItems, and the row checkboxes store the selection on each
 * ContactItem. The OK button collects the checked contacts. It either uploads them in batches of
 * up to 500 through uploadBatch and continueUpload, which share one shrinking list, or saves each
 * one locally.
 */
package ru.dalvetix.screens;

import app.storage.SalonUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.leeloostore.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import app.api.ApiProvider;
import app.api.callbacks.ImportedContactsCallback;
import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.client.ui.ContactIdListener;
import app.salon.ui.ImportContactsCancelListener;
import app.salon.ui.ImportContactsInviteCallback;
import app.salon.ui.ImportContactsOkListener;
import app.util.AppUtils;
import app.util.CountryData;
import app.util.option.Predicate;

import rx.functions.Func1;

import app.db.ActiveQuery;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.SalonApp;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;

public class ImportContactsActivity extends BaseActivity {
	/**
	 * Action of the local broadcast sent when an upload ends, either after the last batch succeeds
	 * or after any batch fails.
	 */
	public static final String CONTACTS_IMPORTED = "clntsmprtd";
	public SearchView searchView;
	public ListView listView;
	public View headerView;

	public ContactAdapter adapter;

	public static class ContactsProjection {
		/**
		 * Columns for the contacts loader; onLoadFinished does not read the resulting cursor and
		 * only uses the finished load as a trigger to run selectContacts.
		 */
		public static String[] projection = {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.PHOTO_URI
		};
	}

	public LoaderManager.LoaderCallbacks<Cursor> contactsLoaderCallbacks =
			new LoaderManager.LoaderCallbacks<Cursor>() {

				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
					// Loads contacts with a non-empty display name, sorted by that name.
					return new CursorLoader(ImportContactsActivity.this,
							ContactsContract.Contacts.CONTENT_URI,
							ContactsProjection.projection,
							ContactsContract.Contacts.DISPLAY_NAME + "<>''", null,
							ContactsContract.Contacts.DISPLAY_NAME
					);
				}

				@Override
				public void onLoadFinished(Loader<Cursor> loader, Cursor
						cursor) {
					final ArrayList<Contact> list =
							selectContacts(ImportContactsActivity.this);
					// selectContacts returns null only when the phone query gave no cursor, and
					// then the current list is left unchanged.
					if (list == null) {
						return;
					}
					// onLoadFinished can run again for the same loader, so the list is rebuilt
					// rather than appended to, and every item starts unchecked.
					adapter.allItems.clear();

					for (Contact contact : list) {
						adapter.allItems.add(adapter.new ContactItem(contact, false));
					}
					// Rebuilds visibleItems for the current query and refreshes the list.
					adapter.filter();
				}

				@Override
				public void onLoaderReset(Loader<Cursor> loader) {
				}
			};

	public static class Flags {
		public boolean enabled;
	}

	/**
	 * Both lists hold the same ContactItem objects. A check made while the list is filtered
	 * therefore stays on the item after the query changes, and adapter positions always index into
	 * visibleItems.
	 */
	public class ContactAdapter extends BaseAdapter {
		public Context context;
		public String query;
		public ArrayList<ContactItem> allItems = new ArrayList<>();
		public ArrayList<ContactItem> visibleItems = new ArrayList<>();

		public class ContactItem {
			public Contact contact;
			public boolean checked;

			public ContactItem(Contact contact, boolean checked) {
				this.contact = contact;
				this.checked = checked;
			}
		}

		public ContactAdapter(Context context) {
			this.context = context;
		}

		public static void uncheckItem(ContactItem item) {
			item.checked = false;
		}

		public static void checkItem(ContactItem item) {
			item.checked = true;
		}

		@Override
		public int getCount() {
			return visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			return visibleItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position within visibleItems, so the same contact gets a different id
			// after the filter changes.
			return position;
		}

		/**
		 * Does a case-insensitive substring match on the name, and a null or empty query keeps
		 * everything; for example, query "an" keeps both "Anna" and "Ivan".
		 */
		public final void filter() {
			visibleItems.clear();

			for (ContactItem item : allItems) {
				if (!TextUtils.isEmpty(query) && !item.contact.getName().toLowerCase().contains(query.toLowerCase()))
					continue;
				visibleItems.add(item);
			}

			notifyDataSetChanged();
		}

		public View.OnClickListener rowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the checkbox fires checkChangeListener, so tapping the row and tapping
				// the box update the item in the same way.
				CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
				cb.setChecked(!cb.isChecked());
			}
		};

		public CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				// The tag is set in getView, so it names the item currently bound to this possibly
				// recycled row.
				ContactItem item = (ContactItem) compoundButton.getTag();
				item.checked = checked;
				// A contact with several numbers asks which one to import
				if (checked && item.contact.phones.size() > 1) {
					int length = item.contact.phones.size();
					final String[] items = new String[length];
					item.contact.phones.toArray(items);

					// Preselects the contact's current number; getSelectedPhone gives -1 when no
					// entry matches, which leaves the dialog with nothing selected.
					new AlertDialog.Builder(ImportContactsActivity.this)
							.setSingleChoiceItems(items, getSelectedPhone(items, length, item.contact.phone),
									null)
							.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Reads the choice from the dialog's list and makes it the
									// number that is shown and later uploaded.
									int selectedPhoneIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
									item.contact.phone = items[selectedPhoneIndex];
									// Refreshes the rows so the chosen number replaces the one
									// shown in the row.
									adapter.notifyDataSetChanged();
								}
							}).show();
				}
			}
		};

		/**
		 * Linear search that returns the first index whose entry equals phone, or -1 when there is
		 * no match, including when phone is null.
		 */
		private int getSelectedPhone(String[] items, int length, String phone) {
			int selectedPhoneIndex = -1;
			for (int index = 0; index < length; index++) {
				if (items[index].equals(phone)) {
					selectedPhoneIndex = index;
					break;
				}
			}
			return selectedPhoneIndex;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact_selection, parent, false);
				// The click listener is attached only when a row is inflated, because recycled
				// rows keep it.
				convertView.setOnClickListener(rowClickListener);
			}

			final ContactItem item = visibleItems.get(position);

			((TextView) convertView.findViewById(R.id.text))
					.setText(item.contact.getName());
			((TextView) convertView.findViewById(R.id.phone)).setText(item.contact.phone);

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			// The listener is detached before setChecked, so binding a recycled row neither writes
			// its old state into another item nor opens the number dialog.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(item.checked);
			checkBox.setOnCheckedChangeListener(checkChangeListener);
			checkBox.setTag(item);

			return convertView;
		}
	}

	public static void start(android.app.Activity activity) {
		ActiveQuery.startActivity(activity, ImportContactsActivity.class);
	}

	public static void startForResult(Fragment base, int requestCode) {
		base.startActivityForResult(
				new Intent(base.getActivity(), ImportContactsActivity.class), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logScreenStart();
		setContentView(R.layout.activity_import_contacts);

		listView = (ListView) findViewById(R.id.list_view);

		// The "add all" view is moved out of the layout and into the list as its header; it must
		// be removed first because a view can have only one parent.
		headerView = findView(R.id.add_all);
		((ViewGroup) headerView.getParent()).removeView(headerView);
		// List headers need AbsListView layout params, so the params from the original layout
		// cannot be kept.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(lp);
		listView.addHeaderView(headerView);

		// The header shares clickListener with the buttons, which dispatches on the view id.
		headerView.setOnClickListener(clickListener);

		adapter = new ContactAdapter(this);

		listView.setAdapter(adapter);

		findViewById(R.id.button_ok).setOnClickListener(clickListener);
		findViewById(R.id.button_cancel).setOnClickListener(clickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.import_contacts, menu);
		MenuItem searchItem = menu.findItem(R.id.action_client_search);

		searchView = (SearchView) searchItem.getActionView();

		// Looks up the platform search field's id by name, because it is not public in the SDK.
		final int id = getResources().getIdentifier("android:id/search_src_text", null, null);
		View searchText = searchView.findViewById(id);

		Class<?> searchAutoCompleteClass = null;

		try {
			// The search field's class is reached by reflection so that its text size can be read
			// and its hint set.
			searchAutoCompleteClass = Class.forName("android.widget.SearchView$SearchAutoComplete");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// The hint is three spaces, and the span over index 1 to 2 replaces the middle space with
		// the icon. The icon is sized at 1.25 times the text size, so 16 px text gives a 20 px
		// icon.
		SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
		Drawable searchIcon = getResources().getDrawable(R.drawable.ic_button_search);

		// Puts a search icon into the hint of the search field via reflection
		if (searchAutoCompleteClass != null) {
			try {
				Method textSizeMethod = searchAutoCompleteClass.getMethod("getTextSize");
				Float textSize = null;
				if (textSizeMethod != null) {
					textSize = (Float) textSizeMethod.invoke(searchText);
				}

				if (textSize != null) {
					int iconSize = (int) (textSize * 1.25);
					if (searchIcon != null)
						searchIcon.setBounds(0, 0, iconSize, iconSize);
					ssb.setSpan(new ImageSpan(searchIcon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				Method setHintMethod = searchAutoCompleteClass.getMethod("setHint", CharSequence.class);
				if (setHintMethod != null) {
					setHintMethod.invoke(searchText, ssb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// When the class cannot be found, the menu is returned here, before the button image
			// and the query and collapse listeners are set.
			return super.onCreateOptionsMenu(menu);
		}

		final int searchButtonId = getResources().getIdentifier("android:id/search_button", null, null);
		ImageView iconView = (ImageView) searchView.findViewById(searchButtonId);
		iconView.setImageResource(R.drawable.ic_button_search);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Each keystroke refilters the list right away; returning false keeps the
				// SearchView's default handling.
				if (adapter != null) {
					adapter.query = query;
					adapter.filter();
				}
				return false;
			}
		});

		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				// Collapsing the search clears the query so all candidates show again.
				if (adapter != null) {
					adapter.query = null;
					adapter.filter();
				}
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.add_all:
					addAll();
					break;
				case R.id.button_ok:
					final ArrayList<Contact> contacts = new ArrayList<>();
					// Reads allItems rather than visibleItems, so checked contacts hidden by the
					// current filter are still imported.
					for (ContactAdapter.ContactItem item : adapter.allItems) {
						if (item.checked)
							contacts.add(item.contact);
					}

					// With nothing checked the activity stays open and nothing is sent.
					if (contacts.isEmpty()) {
						return;
					}

					// When isOffline() is true, the list goes to uploadBatch; otherwise each
					// contact is marked as coming from the phone book, made active, given the
					// current user as owner, passed to ImagePicker and saved.
					if (isOffline()) {
						uploadBatch(contacts);
					} else
						for (Contact contact : contacts) {
							contact.isFromContactList = true;
							contact.active = true;
							contact.owner_id = GlobalData.getInstance().getCurrentUser().getUserId();
							ImagePicker.start(new ContactIdListener(contact), contact);
							contact.save();
							setResult(Activity.RESULT_OK);
							finish();
						}
					break;
				case R.id.button_cancel:
					finish();
					break;
			}
		}


	};

	@Override
	public void onResume() {
		super.onResume();
		runWhenLoggedIn(null);
		// initLoader reuses an existing loader with this id on later resumes instead of creating a
		// new one.
		getSupportLoaderManager().initLoader(CountryData.CONTACTS_LOADER_ID, null, contactsLoaderCallbacks);
	}

	// Checks all visible items, or unchecks them if all are already checked
	private void addAll() {
		// Only visible items are considered. With 3 visible and 2 checked, all three become
		// checked, and a second press unchecks all three; an empty visible list counts as all
		// checked.
		boolean allChecked = true;
		for (ContactAdapter.ContactItem item : adapter.visibleItems) {
			if (!item.checked) {
				allChecked = false;
				break;
			}
		}
		Iterable<ContactAdapter.ContactItem> items;
		items = adapter.visibleItems;
		boolean newState = !allChecked;
		if (newState) {
			for (ContactAdapter.ContactItem item : items) adapter.checkItem(item);
		} else {
			for (ContactAdapter.ContactItem item : items) adapter.uncheckItem(item);
		}
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings({"WeakerAccess", "unused"})
	public static void showAddContactsDialog(ImportContactsActivity context, final ArrayList customers) {
		// The dialog is built on the app's current activity rather than on the context argument,
		// and is skipped when there is none or it is finishing.
		final Activity activity = SalonApp.instance.currentActivity;
		if (activity == null || activity.isFinishing())
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.title_add_contacts);
		builder.setMessage(R.string.profile_send_app_multiple);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.alert_dialog_ok, new ImportContactsOkListener(context, customers));
		builder.setNegativeButton(R.string.pro_dialog_later, new ImportContactsCancelListener(context));

		builder.show();
	}

	@SuppressWarnings({"WeakerAccess", "unused"})
	public static void sendInvites(ImportContactsActivity context, List<Contact> contacts) {
		// Only contacts with a non-empty phone contribute, in their digits-only form.
		final ArrayList<String> phones = new ArrayList<>();
		for (Contact contact : contacts) {
			if (!TextUtils.isEmpty(contact.phone))
				phones.add(contact.getDigitsPhone());
		}

		// The invite text is requested with an empty parameter map, and
		// ImportContactsInviteCallback receives the collected phones.
		context.runWhenPermitted(() -> {
			HashMap<String, String> params = new HashMap<>();

			RequestManager.getInstance().getInviteText(params,
					new ImportContactsInviteCallback(context, phones));
		});
	}

	@SuppressWarnings({"WeakerAccess", "unused"})
	public static String joinPhones(ImportContactsActivity context, List<String> phones) {
		// Joins the invite phones (sendInvites hands in strings) with ';' and no trailing
		// separator: two phones give "A;B", and an empty list gives "".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < phones.size(); i++) {
			if (i > 0)
				builder.append(';');
			builder.append(phones.get(i).toString());
		}
		return builder.toString();
	}

	// Reads the phone book and keeps the contacts that are not yet clients and have a usable number
	private static ArrayList<Contact> selectContacts(Context context) {
		ArrayList<Contact> customerList = new ArrayList<>();
		List<Contact> clientList = SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser());
		// Reads the phone table, which has one row per number, sorted by display name.
		Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if ((phones != null)) {
			// Rows that share a display name are merged by the TreeMap: two "Anna" rows become one
			// Contact with phones [a, b] and main phone a.
			TreeMap<String, Contact> contacts = new TreeMap<>();
			phones.moveToFirst();
			if (phones.getCount() > 0) {
				do {
					String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));


					// Null or empty values become "", so map keys and phone entries are never
					// null.
					if (TextUtils.isEmpty(name))
						name = "";
					if (TextUtils.isEmpty(phone))
						phone = "";


					Contact contact = null;
					if (contacts.containsKey(name)) {
						contact = contacts.get(name);
						contact.phones.add(phone);
					} else {
						contact = new Contact(-1, name);
						ArrayList<String> phoneList = new ArrayList<>();
						phoneList.add(phone);
						contact.phones = phoneList;
						if (!contact.phones.isEmpty())
							contact.phone = contact.phones.get(0);
						customerList.add(contact);
						contacts.put(name, contact);
					}
				} while (phones.moveToNext());
			} else {
				// An empty phone book shows a toast and finishes the activity; the cast requires
				// the context to be an ImportContactsActivity, and an empty list is still
				// returned.
				Toast.makeText(context,
						R.string.clients_empty_list_title, Toast.LENGTH_LONG).show();
				((ImportContactsActivity) context).finish();
			}
			phones.close();

			ArrayList<String> clientPhones = new ArrayList<>();
			for (Contact client : clientList) {
				ImportContactsActivity.collectPhones(client, clientPhones);
			}
			// Client numbers are stripped of '+', and hasNoMatch strips the contact's numbers the
			// same way, so client "+79001234567" matches phone-book "79001234567".
			final List<String> totalPhones =
					AppUtils.map(clientPhones,
							(Func1<String, String>) ImportContactsActivity::stripPlus);
			Iterable<Contact> filteredClientList = AppUtils.filter(
					customerList, (Predicate<Contact>) contact -> ImportContactsActivity.hasNoMatch(totalPhones, contact));

			ArrayList<Contact> result = new ArrayList<>();
			for (Contact contact : filteredClientList) {
				// Only the main phone is validated, not the other merged numbers.
				if (ImportContactsActivity.isValidPhone(contact)) {
					result.add(contact);
				}
			}

			return result;
		}
		return null;
	}

	/**
	 * True when none of the contact's numbers, with '+' removed, is in totalPhones; this relies on
	 * findFirst returning null when nothing matches.
	 */
	public static boolean hasNoMatch(List<String> totalPhones, Contact contact) {
		return AppUtils.findFirst(contact.getPhones(),
				phone -> totalPhones.contains(phone.replace("+", ""))) == null;
	}

	public static String stripPlus(String phone) {
		return phone.replace("+", "");
	}

	public static ArrayList<String> collectPhones(
			Contact contact, ArrayList<String> result) {
		result.addAll(contact.getPhones());
		return result;
	}

	/**
	 * Rejects numbers containing '*' or '#', numbers AppUtils does not accept, and numbers of five
	 * or fewer characters, so "12345" fails while "123456" passes if AppUtils accepts it.
	 */
	public static boolean isValidPhone(Contact
												contact) {
		if (contact.phone.contains("*") ||
				contact.phone.contains("#") || !AppUtils.isPhoneNumber(contact.phone)) {
			return false;
		}

		if (contact.phone.length() <= 5) {
			return false;
		}
		return true;
	}

	// Sends up to 500 contacts; the rest follow once this batch succeeds
	public final void uploadBatch(ArrayList<Contact> contacts) {
		ArrayList<Contact> contactBatch = new ArrayList<>();

		// The contacts list is shared with the callback below: entries moved into the batch are
		// removed from it, and its emptiness on success decides whether another batch follows.
		if (contacts.size() <= 500) {
			contactBatch.addAll(contacts);
			contacts.clear();
		} else {
			contactBatch = new ArrayList<>();
			for (int index = 0; index < Math.min(500, contacts.size());
				 index++) {
				contactBatch.add(contacts.remove(index));
			}
		}

		final Callback<List>
				customerCallback = new Callback<List>() {
			@Override
			public void success(List customers,
								Response response) {
				// When the list is empty, this was the last batch, so the import is announced, the
				// result is set and the invite dialog opens with the customers the server
				// returned.
				if (contacts.isEmpty()) {
					Intent intent = new Intent(CONTACTS_IMPORTED);
					LocalBroadcastManager.getInstance(ImportContactsActivity.this).sendBroadcast(intent);

					setResult(Activity.RESULT_OK);
					showAddContactsDialog(ImportContactsActivity.this, (ArrayList) customers);
				} else {
					// Otherwise the next batch is sent from the same shrinking list.
					continueUpload(ImportContactsActivity.this, contacts);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A failed batch ends the import: it broadcasts the same action, sets RESULT_OK
				// and closes the activity.
				Intent intent = new Intent(CONTACTS_IMPORTED);
				LocalBroadcastManager.getInstance(ImportContactsActivity.this).sendBroadcast(intent);
				setResult(Activity.RESULT_OK);
				finish();
			}
		};

		RequestManager requestManager = RequestManager.getInstance();
		AppUtils.showProgress(false);
		SalonsAPI api = ApiProvider.getApi();
		// The body has the form {"contacts":[{"name":...,"phone":...}]}, and "phone" is left out
		// when it is empty.
		JsonObject body = new JsonObject();
		JsonArray contactsArray = new JsonArray();
		body.add("contacts", contactsArray);
		for (Contact contact : contactBatch) {
			JsonObject contactJson = new JsonObject();
			contactJson.addProperty("name", contact.getName());
			if (!TextUtils.isEmpty(contact.phone)) {
				contactJson.addProperty("phone", contact.phone);
			}
			contactsArray.add(contactJson);
		}
		// The request carries the RequestManager token, and ImportedContactsCallback wraps
		// customerCallback.
		api.postMultipleCustomerContacts(requestManager.getToken(), body,
				new ImportedContactsCallback(requestManager, customerCallback));
	}

	/**
	 * Static entry point for the next batch, used from the success callback.
	 */
	public static void continueUpload(ImportContactsActivity
											   context, ArrayList<Contact> contacts) {
		context.uploadBatch(contacts);
	}
}
