/*
 * Shows a checkable, searchable list of the current user's contacts and reports the checked ones
 * through getSelectedContacts. search() loads contacts from local storage on a background thread
 * and sorts them. It can drop contacts without a phone, and it installs a new
 * ContactCheckboxAdapter that shares selectedIds. Searches start when the view is created, after a
 * 750 ms pause in SearchView input via SearchHandler, when the search item collapses, after
 * ContactActivity returns, and on ReservedSlotHolder events. forceReload lets a search run even
 * when its text equals the last query.
 */
package app.contacts.select;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.leeloostore.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.schedule.ReservedSlotHolder;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.util.AppUtils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.ContactActivity;

/**
 * Фрагмент по у правлению списком клиентов
 * 
 */
public class CustomerSelectionListFragment extends OnlineAwareFragment implements ContactSelectionSource {


    public ListView listView;

    public RelativeLayout emptyView;
	public MenuItem addClientItem;
	public SearchView searchView;
	/**
	 * True between onAttach and onDetach; connection changes update the add-client item only while
	 * it is set.
	 */
	public boolean attached = false;
	/**
	 * Created in onCreate; the query listeners check it for null before posting to it.
	 */
	public Handler handler;
	/**
	 * Last trimmed query; search() skips a repeat of it, and onResume and onActivityResult search
	 * with it again.
	 */
	public String query;
	public ContactCheckboxAdapter adapter;
	/**
	 * Список выбранных клиентов
	 */
	public HashSet<Integer> selectedIds = new HashSet<Integer>();
	/**
	 * Флаг применения фильтров.<br>
	 * true - обязательно искать<br>
	 * false - проверить искомую строку на условие
	 */
	public boolean forceReload;
	public SwipeRefreshLayout refreshLayout;

	@Override
	public void onConnectionStateChanged(ConnectionManager.ConnectionState newState) {
		// addClientItem exists only after onCreateOptionsMenu; the item is shown only while the
		// state is ONLINE.
		if (attached && addClientItem != null) {
			addClientItem.setVisible(newState == ConnectionManager.ConnectionState.ONLINE);
		}
	}

	@Override
	public List<Contact> getSelectedContacts() {
		ArrayList<Contact> clients = new ArrayList<Contact>();
		// Walks only the contacts currently in the adapter, so ids in selectedIds whose contacts
		// are hidden by the active query or the phone filter are not returned.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (selectedIds.contains(adapter.getItem(i).id)) {
				clients.add(adapter.getItem(i));
			}
		}
		return clients;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attached = true;
		// Paired with EventBus.getDefault().unregister(this) in onDetach.
		EventBus.getDefault().register(this);
	}

	/**
	 * Поиск клиентов
	 */
	public void search(final String text) {
		// Nothing can be shown until onCreateView has run, or while the fragment has no activity.
		if (listView == null || getActivity() == null) {
			return;
		}

		//
		// Не применяем фильтр при совпадении вхождения текущей искомой фразы
		//
		if(!forceReload && query != null && query.equalsIgnoreCase(text.trim())) {
			return;
		}
		query = text.trim();

		new AsyncTask<Void, Void, List<Contact>>() {

			@Override
			public List<Contact> doInBackground(Void... params) {
				// Blank text loads the user's whole contact list, and other text is searched after
				// trimming; either result is then sorted by name ignoring case.
				List<Contact> clients = AppUtils.isBlank(text)
						? SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser())
						: SalonUtils.searchContacts(GlobalData.getInstance().getCurrentUser(), text.trim());
				Collections.sort(clients, new ContactNameComparator());
				return clients;
			}

            private boolean hasPhone(Contact contact) {
                if (TextUtils.isEmpty(contact.phone)) {
                    return false;
                }
                return true;
            }

			@Override
			public void onPostExecute(List<Contact> clients) {
				// A result that arrives after the fragment lost its activity is dropped;
				// forceReload is cleared only here, so it stays on until a load lands.
				if (getActivity() != null) {
					forceReload = false;
					//
					// Если список не изменился, только обновляем адаптер
					//
					if (adapter != null && adapter.getCount() == clients.size()) {
						boolean needUpdate = false;
						for (int i = 0; i < adapter.getCount(); i++) {
							if (!adapter.getItem(i).equals(clients.get(i))) {
								needUpdate = true;
								break;
							}
						}
						if (!needUpdate) {
							adapter.notifyDataSetChanged();
							return;
						}
					}

					if (clients.isEmpty()) {
						// The empty view is attached only when a result is empty; once set, the
						// ListView keeps using it for later empty states.
						listView.setEmptyView(emptyView);
					}

                    // Unless the activity's intent carries this extra, contacts with an empty
                    // phone are dropped: three results with one lacking a phone leave two rows.
                    if (getActivity() != null && !getActivity().getIntent().hasExtra("ContactsSelectionActivity.EXTRA_ALL_CONTACTS")) {
                        List<Contact> contacts = new ArrayList<>();

                        for (Contact contact : clients) {
                            if (hasPhone(contact)) {
                                contacts.add(contact);
                            }
                        }

                        clients = contacts;
                    }

					// Every adapter gets the same selectedIds set, so checks made before a new
					// search survive the adapter being replaced.
					adapter = new ContactCheckboxAdapter(getActivity(), clients, selectedIds);
					listView.setAdapter(adapter);
				}
				super.onPostExecute(clients);
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the one used when starting ContactActivity to add a client; any result
		// code reloads the list with the current query.
		case 1:
			forceReload = true;
			search(query);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new SearchHandler(this);
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.client_list_menu, menu);
		addClientItem = menu.findItem(R.id.action_add_client);

		//
		// Установка красивой иконки поиска
		//
		MenuItem searchMenuItem = menu.findItem(R.id.action_client_search);
		searchView = (SearchView) searchMenuItem.getActionView();
		// The SearchView's inner text field is found by its framework id name, and its getTextSize
		// and setHint are called by reflection; if that class cannot be loaded the method returns
		// early, before the query listener and collapse handler are set.
		int searchTextViewId = getResources().getIdentifier("android:id/search_src_text", null, null);
		final View searchTextView = searchView.findViewById(searchTextViewId);
		Class<?> searchTextViewClass = null;
		try {
			searchTextViewClass = Class.forName("android.widget.SearchView$SearchAutoComplete");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		// The hint has three spaces, and the search icon is laid over the middle one as an image
		// span from index 1 to 2.
		SpannableStringBuilder stopHint = new SpannableStringBuilder("   "); // for hint
		Drawable searchIcon = getResources().getDrawable(R.drawable.ic_button_search);
		// Add the search icon in the SearchView
		if (searchTextViewClass == null) { return; }
		try {
			Float rawTextSize = null;
			Method getTextSize = searchTextViewClass.getMethod("getTextSize");
			if (getTextSize != null) {
				rawTextSize = (Float) getTextSize.invoke(searchTextView);
			}
			if (rawTextSize != null) {
				// Keep the icon size proportional to the text size
				int textSize = (int) (rawTextSize * 1.25);
				if (searchIcon != null) {
					searchIcon.setBounds(0, 0, textSize, textSize);
				}
				stopHint.setSpan(new ImageSpan(searchIcon), 1, 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			Method setHint = searchTextViewClass.getMethod("setHint", CharSequence.class);
			if (setHint != null) {
				setHint.invoke(searchTextView, stopHint);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		int commitIcon = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView commitImage = (ImageView) searchView.findViewById(commitIcon);
        commitImage.setImageResource(R.drawable.ic_button_search);

		//
		// Отложенный поиск при вводе запроса
		//
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each change or submit cancels the pending search message and posts a new one
                // delayed by SEARCH_QUERY_SEND_TIMEOUT, so typing "ann" quickly runs a single
                // search for "ann"; returning false keeps the SearchView's default handling.
                if (handler != null) {
                    handler.removeMessages(SearchHandler.MESSAGE_SEARCH_QUERY_SEND);
                    Message msg = handler.obtainMessage(SearchHandler.MESSAGE_SEARCH_QUERY_SEND, query);
                    handler.sendMessageDelayed(msg, SearchHandler.SEARCH_QUERY_SEND_TIMEOUT);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (handler != null) {
                    handler.removeMessages(SearchHandler.MESSAGE_SEARCH_QUERY_SEND);
                    Message msg = handler.obtainMessage(SearchHandler.MESSAGE_SEARCH_QUERY_SEND, query);
                    handler.sendMessageDelayed(msg, SearchHandler.SEARCH_QUERY_SEND_TIMEOUT);
                }
                return false;
            }
        });

		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing clears the query and forces a reload; setQuery with submit true fires
				// the text listener, which posts a delayed search for the empty string and so
				// loads the full list.
				query = "";
				forceReload = true;
				searchView.setQuery("", true);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_client_selection_list, container, false);
		listView = (ListView) view.findViewById(R.id.client_list_list_view);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_indicator);
		emptyView = (RelativeLayout) view.findViewById(R.id.client_list_empty_view);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh asks RequestManager for contacts and stops the spinner on
				// success or failure while the fragment is added; the response list is not used
				// here.
				RequestManager.getInstance().getContacts(false, new Callback<List<Contact>>() {
					@Override
					public void failure(RetrofitError error) {
						if (isAdded()) {
							refreshLayout.setRefreshing(false);
						}
					}

					@Override
					public void success(final List<Contact> contacts, Response response) {
						if (isAdded()) {
							refreshLayout.setRefreshing(false);
						}
					}
				});
			}
		});
		if (getArguments() != null 
				&& getArguments().containsKey("CustomerSelectionListFragment.ARG_CONTACTS_SELECTED")) {
			// Ids preselected by the caller go into the shared set, so their boxes start checked.
			selectedIds.addAll(getArguments()
					.getIntegerArrayList("CustomerSelectionListFragment.ARG_CONTACTS_SELECTED"));
		}
		// A recreated view reuses the adapter kept from an earlier view until the new search
		// replaces it.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		// Forcing the reload makes the first load run even if query already holds the empty string
		// from an earlier view.
		forceReload = true;
		search("");
		return view;
	}

	@Override
	public String getScreenName() {
		return "CustomerSelectionListFragment";
	}

	@Override
	public void onDetach() {
		attached = false;
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	/**
	 * EventBus calls this on the main thread for each posted ReservedSlotHolder; while the
	 * fragment is added, the list is reloaded with the current query.
	 */
	public void onEventMainThread(ReservedSlotHolder e) {
		if (isAdded())
			{
			forceReload = true;
			search(query);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The accept item is consumed here with no action; the add-client item opens
		// ContactActivity with add_and_finish and request code 1, which onActivityResult handles.
		if (itemId != R.id.action_accept) {
			if (itemId != R.id.action_add_client) {
				return super.onOptionsItemSelected(item);
			}
			Intent contactIntent = new Intent(getActivity(), ContactActivity.class);
			contactIntent.putExtra("add_and_finish", true);
			startActivityForResult(contactIntent, 1);
		}
		return true;
	}

    @Override
    public void onResume() {
        super.onResume();
        if (searchView != null) {
            // Re-submits the stored query, which reaches the text listener and so the delayed
            // search; search() skips it if it matches query and no reload is forced.
            searchView.setQuery(query, true);
        }
    }

	/**
	 * Holds the fragment weakly so a delayed message does not keep it alive; a message runs
	 * search() only when it carries a string and the fragment still exists.
	 */
	public static class SearchHandler extends Handler {
        private static final int MESSAGE_SEARCH_QUERY_SEND = 101;
        private static final int SEARCH_QUERY_SEND_TIMEOUT = 750;
        public final WeakReference<CustomerSelectionListFragment> fragmentRef;

        public SearchHandler(CustomerSelectionListFragment fragment) {
            fragmentRef = new WeakReference<CustomerSelectionListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SEARCH_QUERY_SEND:
                    if (msg.obj != null && fragmentRef != null && fragmentRef.get()!=null) {
                        fragmentRef.get().search((String) msg.obj);
                    }
                    break;
            }
        }
    }
}
