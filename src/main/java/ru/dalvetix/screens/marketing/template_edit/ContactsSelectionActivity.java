/*
 * Lets the user pick recipients either one contact at a time or as a single group, in two tabs
 * switched by a two-child segment control. Whichever fragment fills the container is kept in
 * selectionSource. Accepting from the menu reads that fragment's selection and passes it to
 * onContactsSelected, which is also this activity's ContactSelectionFragment.OnSelectionListener
 * callback. The result goes back as an integer id list under one of two extras. While the
 * connection manager is offline-locked, no tab is loaded and a toast is shown.
 */
package ru.dalvetix.screens.marketing.template_edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.connection.ConnectionManager;
import app.salon.ui.BaseActivity;
import app.salon.ui.contacts.select.ContactSelectionFragment;
import app.contacts.select.ContactSelectionSource;
import app.contacts.select.CustomerSelectionListFragment;
import app.util.AppUtils;
import rx.functions.Func1;
import ru.dalvetix.model.Contact;

public class ContactsSelectionActivity extends BaseActivity implements ContactSelectionFragment.OnSelectionListener
{
    /**
     * Child 0 is the customer list tab and child 1 the ContactSelectionFragment tab; the click
     * handler keeps exactly one of them selected.
     */
    public LinearLayout segmentControl;

    /**
     * The fragment now in the container, read on accept. It stays null if the screen opened
     * offline-locked, and accept then does nothing.
     */
    public ContactSelectionSource selectionSource;

    /**
     * Goes in as string ids from start and comes back as integer ids; the groups extra comes back
     * as a one-element list.
     */
    private static final String EXTRA_CUSTOMERS_IDS = "ContactsSelectionActivity.EXTRA_CUSTOMERS_IDS";
    public static final String EXTRA_GROUPS_IDS = "ContactsSelectionActivity.EXTRA_GROUPS_IDS";
    public static final String EXTRA_ALL_CONTACTS = "ContactsSelectionActivity.EXTRA_ALL_CONTACTS";

    // A non-zero id selects a whole group, zero selects the given contacts one by one
    @Override
    public void onContactsSelected(int customGroupId, List<Contact> contacts)
    {
        if (customGroupId == 0) {
            // An empty pick keeps the screen open with a toast and sets no result.
            if (contacts.isEmpty()) {
                AppUtils.showToast(this, R.string.sms_dispatch_no_contacts_selected);
                return;
            }

            // Contacts with ids 5 and 9 give [5, 9] under EXTRA_CUSTOMERS_IDS.
            ArrayList<Integer> contactsIds = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) contactsIds.add(contacts.get(i).id);
            Intent data = new Intent();
            data.putIntegerArrayListExtra(EXTRA_CUSTOMERS_IDS, contactsIds);
            setResult(RESULT_OK, data);
        } else {
            ArrayList<Integer> groupIds = new ArrayList<>();
            groupIds.add(customGroupId);
            Intent data = new Intent();
            data.putIntegerArrayListExtra(EXTRA_GROUPS_IDS, groupIds);
            setResult(RESULT_OK, data);
        }
        // Both branches end here, closing the screen with the result just set.
        finish();
    }

    public final void showCustomerList()
    {
        // These are the ids passed to start, still as strings; they may be absent, which leaves
        // the fragment with an empty preselection.
        ArrayList<String> selectedContacts = getIntent().getStringArrayListExtra(EXTRA_CUSTOMERS_IDS);
        CustomerSelectionListFragment fragment = new CustomerSelectionListFragment();
        Bundle arguments = new Bundle();

        // Pass only numeric ids
        ArrayList<String> numericIds = new ArrayList<>();
        if (selectedContacts != null) {
            // Only digit-only strings are kept, so ["12", "g_3", "all"] passes just 12 to the
            // fragment.
            for (String s : selectedContacts) {
                if (TextUtils.isDigitsOnly(s))
                    numericIds.add(s);
            }
        }
        // The fragment reads its preselection under this literal key, as Integers produced by
        // parseInt.
        arguments.putIntegerArrayList("CustomerSelectionListFragment.ARG_CONTACTS_SELECTED",
                AppUtils.map(numericIds, (Func1<String, Integer>) Integer::parseInt));
        fragment.setArguments(arguments);
        // Set before the commit so a later accept reads this fragment and not an earlier one.
        selectionSource = fragment;

        // Replaced, so the new fragment takes the place of any earlier one in the container
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        logScreenStart();
        setContentView(R.layout.activity_customers_selection);
        setActionBarTitle(getString(R.string.sms_dispatch_select_customers));

        segmentControl = findView(R.id.segment_control_container);
        // The customer tab starts selected to match the list loaded just below.
        segmentControl.getChildAt(0).setSelected(true);

        if (!ConnectionManager.instance.isOfflineLocked()) {
            showCustomerList();
        } else {
            AppUtils.showToast(this, R.string.not_available_offline);
        }

        View.OnClickListener segmentControlListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Taps on the already selected tab do nothing. Any other tap flips both children,
                // so the tapped tab becomes selected and the other does not.
                if ( !v.isSelected() ) {
                    segmentControl.getChildAt(0).setSelected( !segmentControl.getChildAt(0).isSelected() );
                    segmentControl.getChildAt(1).setSelected( !segmentControl.getChildAt(1).isSelected() );

                    // When offline-locked the tabs still flip, but the container keeps whatever it
                    // showed before.
                    if (!ConnectionManager.instance.isOfflineLocked()) {
                        if ( segmentControl.getChildAt(0).isSelected() ) {
                            showCustomerList();
                        } else {
                            ContactSelectionFragment fragment = new ContactSelectionFragment();
                            selectionSource = fragment;

                            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, null).commit();
                        }
                    } else {
                        AppUtils.showToast(ContactsSelectionActivity.this, R.string.not_available_offline);
                    }
                }
            }
        };

        segmentControl.getChildAt(0).setOnClickListener(segmentControlListener);
        segmentControl.getChildAt(1).setOnClickListener(segmentControlListener);
    }

    /**
     * The list must be an ArrayList at runtime because of the cast; it is read back in
     * showCustomerList.
     */
    public static void start(Activity activity, List<String> selectedContactsIds, int requestCode)
    {
        Intent intent = new Intent(activity, ContactsSelectionActivity.class);
        intent.putExtra(EXTRA_CUSTOMERS_IDS, (ArrayList) selectedContactsIds);
        intent.putExtra(EXTRA_ALL_CONTACTS, true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.client_list_menu_multiple, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_accept:
                // Accept always reports group id 0, so the current fragment's contacts return as
                // individual ids.
                if (selectionSource != null) onContactsSelected(0, selectionSource.getSelectedContacts());
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
