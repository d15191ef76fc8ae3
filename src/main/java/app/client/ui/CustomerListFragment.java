/*
 * Lists clients with a search box and reloads the list whenever contacts may have changed. Each
 * search-box edit is delayed through SearchResultHandler as message 101 for 750 ms, so only the
 * last query in a burst loads contacts. Reloads come from a local broadcast, from EventBus events
 * and from activity results, and each one sets the inherited needsReload flag before calling
 * loadContacts with the inherited searchQuery. The class depends on paired lifecycle calls:
 * EventBus registers in onAttach and unregisters in onDetach, and the broadcast receiver registers
 * in onResume and unregisters in onPause.
 */
package app.client.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.leeloostore.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import app.callbacks.SimpleCallback;
import app.salon.ui.BaseActivity;
import app.connection.ConnectionManager;
import app.schedule.ScheduleChangedEvent;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.Contact;
import ru.dalvetix.screens.ContactActivity;
import ru.dalvetix.screens.ImportContactsActivity;
import ru.dalvetix.view.TransparentButton;

import sync.contact.ContactChange;

public class CustomerListFragment extends ClientListFragment {

    /**
     * Assigned in onCreateOptionsMenu, so it is null until the menu exists; applySearchQuery and
     * onResume check for that.
     */
    public SearchView searchView;
    public TransparentButton actionButton;
    public TextView emptyText;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout contentLayout;

    /**
     * Created in onCreate; the query listeners skip posting while it is null.
     */
    public Handler searchHandler;
    public MenuItem addItem;
    /**
     * True only between onAttach and onDetach; onConnectionStateChanged reads it.
     */
    public boolean attached = false;

    /**
     * Holds the fragment through a WeakReference, so a delayed message still queued does not keep
     * the fragment strongly reachable.
     */
    public static class SearchResultHandler extends Handler {

	    public final WeakReference<CustomerListFragment> fragmentRef;

	    public SearchResultHandler(CustomerListFragment fragment) {
		    fragmentRef = new WeakReference<CustomerListFragment>(fragment);
	    }

	    @Override
	    public void handleMessage(Message msg) {
		    //filter results
		    switch (msg.what) {
			    // delayed search query message
			    case 101:
				    // Acts only on a String payload while the fragment is still reachable: it
				    // loads contacts for that query, then updates the empty-state UI for the same
				    // query.
				    if (msg.obj != null && fragmentRef != null && fragmentRef.get() != null) {
					    fragmentRef.get().loadContacts((String)msg.obj);
					    applySearchQuery(fragmentRef.get(), (String) msg.obj);
				    }

				    break;
		    }
	    }
    }

    /**
     * Listens for the single action string given in onResume's IntentFilter, then marks the list
     * stale and reloads it with the current query.
     */
    public BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
		    if (intent.getAction().equals("clntsmprtd"))
		    {
			    needsReload = true;
			    loadContacts(searchQuery);
		    }
        }
    };

    /**
     * The query must be non-null. A non-empty query hides a visible action button while the search
     * view is expanded and sets the not-found text. For example, "an" gives an invisible button
     * and not_found_contacts, while "" goes through showEmptyList instead.
     */
    public static void applySearchQuery(CustomerListFragment fragment, String query) {
	    if (fragment.getActivity() != null) {
		    if (!query.isEmpty()) {
			    if (fragment.searchView != null && !fragment.searchView.isIconified()) {
				    if (fragment.actionButton.getVisibility() == View.VISIBLE) {
					    fragment.actionButton.setVisibility(View.INVISIBLE);
				    }
			    }
			    if (fragment.emptyText != null)
				    fragment.emptyText.setText(fragment.getResources().getString(R.string.not_found_contacts));
		    }
		    else
			    fragment.showEmptyList();
	    }
    }

	/**
	 * Built in onCreate and added to the inherited permissionListeners; on grant it starts the
	 * contact import with request code 2.
	 */
	public BaseActivity.PermissionRequest contactsPermission;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
        // Registering lets the two onEventMainThread methods receive ScheduleChangedEvent and
        // ContactChange; onDetach undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchHandler = new SearchResultHandler(this);
	    contactsPermission = new BaseActivity.PermissionRequest(Manifest.permission.READ_CONTACTS, new Runnable() {
		    @Override
		    public void run() {
			    // Request code 2 is the import branch in onActivityResult, which reloads only on
			    // RESULT_OK.
			    ImportContactsActivity.startForResult(CustomerListFragment.this, 2);
		    }
	    }, 2197);
	    permissionListeners.add(contactsPermission);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id  = item.getItemId();
        if (id == R.id.action_add_client) {
            // A host activity that implements SimpleCallback handles adding itself; otherwise
            // ContactActivity opens with request code 1.
            if (getActivity() instanceof SimpleCallback) {
                ((SimpleCallback)getActivity()).onEvent();
            } else
            {
	            Intent intent = new Intent(getActivity(), ContactActivity.class);
                // In pick mode the extra tells ContactActivity to add and finish, so the result
                // can go back to pickListener.
                if (pickListener != null)
                    intent.putExtra("add_and_finish", true);
                startActivityForResult(intent, 1);
            }
	        return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionStateChanged(final ConnectionManager.ConnectionState connectionState) {
		refreshList();
        if (attached && (addItem != null) && (actionButton != null)) {
            refreshList();
        }
    }

    @Override
    public String getScreenName() {
        return "CustomerListFragment";
    }

    /**
     * Does nothing unless the fragment is added. It only brings back the action button if it is
     * INVISIBLE, so a GONE button stays hidden.
     */
    public final void showEmptyList() {
        if (isAdded()) {
            if (actionButton != null && actionButton.getVisibility() == View.INVISIBLE)
                actionButton.setVisibility(View.VISIBLE);

            if (emptyText != null)
                emptyText.setText(getResources().getString(R.string.clients_empty_list_description));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is ContactActivity. In pick mode with RESULT_OK, the picked contact goes to
        // pickListener, and CountryData.NO_ID is used when the extra is absent. Every other outcome
        // reloads the list.
        if (requestCode == 1) {
            if (pickListener != null && resultCode == Activity.RESULT_OK) {
                // Reads the extra from data without a null check, so an OK result in pick mode
                // must carry an intent.
                Contact contact = SalonUtils.getContact(data.getIntExtra("contact_id", CountryData.NO_ID));
                pickListener.onContactPicked(contact);
            } else {
	            needsReload = true;
	            loadContacts(searchQuery);
            }
        }

	    if (requestCode == 2 && resultCode == Activity.RESULT_OK)
	    {
		    needsReload = true;
		    loadContacts(searchQuery);
	    }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the client_list_menu items in the menu.
        menu.clear();
        inflater.inflate(R.menu.client_list_menu, menu);
        addItem = menu.findItem(R.id.action_add_client);

        final MenuItem searchItem = menu.findItem(R.id.action_client_search);
        searchView = (SearchView) searchItem.getActionView();
        int verticalPadding = (int) AppUtils.dpToPx(4, getActivity());
        searchView.setPadding(0, verticalPadding, 0, verticalPadding);

        // The search text field's id is looked up by name in the framework package rather than
        // taken from the app's R.
        int searchTextResId = getResources().getIdentifier("android:id/search_src_text", null, null);
        View searchPlate = searchView.findViewById(searchTextResId);
        Class<?> searchAutoCompleteClass = null;
        try {
            // If this nested framework class cannot be loaded, the method returns below. That
            // skips the hint, the search-button image and both listeners, so the search box then
            // never triggers loads.
            searchAutoCompleteClass = Class.forName("android.widget.SearchView$SearchAutoComplete");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // A three-space hint whose middle character, at index 1 to 2, is replaced by the icon
        // span, so the icon shows with a space on each side.
        SpannableStringBuilder hintBuilder = new SpannableStringBuilder("   ");
        Drawable searchIcon = getResources().getDrawable(R.drawable.ic_button_search);
        if (searchAutoCompleteClass == null) {
            return;
        }
        try {
            Method getTextSize = searchAutoCompleteClass.getMethod("getTextSize");
            Float hintRawSize = null;
            if (getTextSize != null) {
                hintRawSize = (Float) getTextSize.invoke(searchPlate);
            }
            if (hintRawSize != null) {
                //update search icon to fit textSize
                int iconSize = (int)(hintRawSize.doubleValue() * 1.25d);
                if (searchIcon != null) {
	                searchIcon.setBounds(0, 0, iconSize, iconSize);
                }
                hintBuilder.setSpan(new ImageSpan(searchIcon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //update hint
            Method setHint = searchAutoCompleteClass.getMethod("setHint", CharSequence.class);
            if (setHint != null) {
                setHint.invoke(searchPlate, hintBuilder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //update default search icon
        int searchIconResId = getResources().getIdentifier("android:id/search_button", null, null);
        View button = searchView.findViewById(searchIconResId);
        if (button != null && button instanceof ImageView) {
            ((ImageView)button).setImageResource(R.drawable.ic_button_search);
        }

        // Both callbacks drop any pending message 101 and post a new one 750 ms later. Typing "a",
        // "an" and "ann" within 750 ms therefore runs one load for "ann". Returning false keeps
        // SearchView's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                if (searchHandler != null) {
                    searchHandler.removeMessages(101);
                    searchHandler.sendMessageDelayed(searchHandler.obtainMessage(101, s), 750L);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (searchHandler != null) {
                    searchHandler.removeMessages(101);
                    searchHandler.sendMessageDelayed(searchHandler.obtainMessage(101, s), 750L);
                }
                return false;
            }
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // setQuery with submit true fires onQueryTextSubmit, which schedules message 101
                // with "". That reloads the full list and calls showEmptyList again after 750 ms.
                searchQuery = "";
                searchView.setQuery("", true);
                showEmptyList();
                return true;
            }
        });
    }

    @Override
    public void onDetach() {
        attached = false;
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Reloads only while the fragment is added, since loadContacts works against the fragment's
     * UI.
     */
    public void onEventMainThread(ScheduleChangedEvent event){
        if (isAdded()) {
            needsReload = true;
            loadContacts(searchQuery);
        }
    }

	public void onEventMainThread(ContactChange event){
		if (isAdded()) {
            needsReload = true;
            loadContacts(searchQuery);
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so broadcasts sent while paused
        // are not received.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
		        contactsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsReceiver,
                new IntentFilter("clntsmprtd"));
        // Reapplying the saved query with submit true goes through the query listener, so it
        // schedules a reload 750 ms later.
        if (searchView != null)
            searchView.setQuery(searchQuery, true);
    }

}
