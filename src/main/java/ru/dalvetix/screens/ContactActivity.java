/*
 * Shows one contact screen chosen by the launch extras: viewing a contact, editing one, editing a
 * note, picking a client from a list, or creating a customer. onCreate checks contact_id,
 * edit_contact_id, note and choose in that order, so the first key present wins, and it falls back
 * to the create form. The page field records which fragment is shown, and navigateBack uses it to
 * decide how back and up close the activity. While the activity is resumed, a local broadcast
 * receiver listens for the clntcrtd action so it can return a created contact's id and finish.
 */
package ru.dalvetix.screens;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.storage.SalonUtils;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.adjust.sdk.Adjust;
import com.leeloostore.R;

import app.analytics.Analytics;
import app.salon.ui.BaseActivity;
import app.client.ui.ClientViewFragment;
import app.client.ui.CustomerCreateFragment;
import app.client.ui.CustomerEditFragment;
import app.client.ui.CustomerListFragment;
import app.salon.ui.fragments.CustomerNoteEditFragment;
import app.callbacks.SimpleCallback;

import ru.dalvetix.SalonApp;
import ru.dalvetix.model.Contact;
import ru.dalvetix.sync.offline.sync.contacts.ContactsHolder;

/**
 * The fragments get this activity as their click listener. As a SimpleCallback, its onEvent opens
 * a blank create form.
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener, SimpleCallback {
    public ActionBar actionBar;
    public FragmentManager fragmentManager;
    public ContactPage page;
    public CustomerNoteEditFragment noteFragment;
    /**
     * Registered in onResume and removed in onPause, so broadcasts sent while paused are missed.
     * If there are no extras it returns without finishing. Otherwise it finishes, setting
     * RESULT_OK with contact_id only when that key is present.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("clntcrtd")) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                if (extras.containsKey("contact_id")) {
                    // The launching intent itself is reused as the result, so the caller gets back
                    // its own extras along with the new contact_id.
                    Intent resultIntent = ContactActivity.this.getIntent();
                    resultIntent.putExtra("contact_id", extras.getInt("contact_id"));
                    ContactActivity.this.setResult(RESULT_OK, resultIntent);
                }
            }
            ContactActivity.this.finish();
        }
    };
    public Contact contact;

    /**
     * navigateBack closes the screen for every page except FRAGMENT_EDIT_CUSTOMER and
     * FRAGMENT_CHOOSE_MASTER, for which it returns false.
     */
    public enum ContactPage {
        FRAGMENT_CHOOSE_CLIENT,
        FRAGMENT_CHOOSE_MASTER,
        FRAGMENT_CREATE_CUSTOMER,
        FRAGMENT_VIEW_CUSTOMER,
        FRAGMENT_EDIT_CUSTOMER,
        FRAGMENT_NOTE,
        FRAGMENT_ADD_CUSTOMER,
        FRAGMENT_VIEW_MASTER,
        FRAGMENT_ADD_MASTER
    }

    /**
     * When navigateBack declines, back still calls finish, so back closes the activity on every
     * page.
     */
    public void onBackPressed() {
        if (!navigateBack()) {
            finish();
        }
    }

    /**
     * Without a focused view there is no window token to pass, so it returns early.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_client);
        this.actionBar = getActionBar();
        this.fragmentManager = getSupportFragmentManager();
        // Missing extras become an empty Bundle, so every key check fails and the create form is
        // shown.
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        if (arguments.containsKey("contact_id")) {
            int clientId = arguments.getInt("contact_id");
            // The contact is looked up for this activity, while the fragment gets only the id
            // through its arguments.
            this.contact = SalonUtils.getContact(clientId);
            ClientViewFragment clientFragment = new ClientViewFragment();
            clientFragment.clickListener = this;
            Bundle bundle = new Bundle();
            bundle.putInt("contact_id", clientId);
            clientFragment.setArguments(bundle);
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.replace(R.id.activity_contact_container, clientFragment, (String) null);
            transaction.commit();
            this.page = ContactPage.FRAGMENT_VIEW_CUSTOMER;
            setActionBarTitle(getResources().getString(R.string.view_client_title));
            Analytics.instance.trackEvent("CustomerViewFragment.start");
        } else if (arguments.containsKey("edit_contact_id")) {
            // copy() is called on the looked-up contact, so it must not be null for this id.
            // This page sets no action bar title and hands the fragment the action bar.
            this.contact = SalonUtils.getContact(arguments.getInt("edit_contact_id"));
            CustomerEditFragment customerEditFragment = new CustomerEditFragment();
            customerEditFragment.clickListener = this;
            customerEditFragment.actionBar = this.actionBar;
            customerEditFragment.contactsHolder = new ContactsHolder(customerEditFragment, this.contact);
            customerEditFragment.contact = this.contact.copy();
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.replace(R.id.activity_contact_container, customerEditFragment, (String) null);
            transaction.commit();
            this.page = ContactPage.FRAGMENT_EDIT_CUSTOMER;
            Analytics.instance.trackEvent("CustomerEditFragment.start");
        } else if (arguments.containsKey("note")) {
            String text = arguments.getString("note");
            this.noteFragment = new CustomerNoteEditFragment();
            this.noteFragment.clickListener = this;
            // The note text is set directly on the fragment rather than through arguments;
            // navigateBack later reads the edited text back from noteInput.
            this.noteFragment.noteText = text;
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.replace(R.id.activity_contact_container, this.noteFragment, (String) null);
            transaction.commit();
            this.page = ContactPage.FRAGMENT_NOTE;
            setActionBarTitle(getResources().getString(R.string.edit_note_title));
            Analytics.instance.trackEvent("CustomerNoteEditFragment.start");
        } else if (arguments.containsKey("choose")) {
            CustomerListFragment customerListFragment = new CustomerListFragment();
            customerListFragment.clickListener = this;
            customerListFragment.mode = 1;
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.replace(R.id.activity_contact_container, customerListFragment, (String) null);
            transaction.commit();
            this.page = ContactPage.FRAGMENT_CHOOSE_CLIENT;
            setActionBarTitle(getResources().getString(R.string.choose_customer_title));
            Analytics.instance.trackEvent("CustomerListFragment.start");
        } else {
            // Phone and name are passed on only when their keys exist, and openCreateCustomer also
            // drops empty strings.
            openCreateCustomer(arguments.containsKey("contact_phone") ? arguments.getString("contact_phone") : null, arguments.containsKey("contact_name") ? arguments.getString("contact_name") : null);
        }
    }

    /**
     * Replaces whatever page is showing with a blank create form and sets page to
     * FRAGMENT_CREATE_CUSTOMER.
     */
    @Override
    public void onEvent() {
        openCreateCustomer((String) null, (String) null);
    }

    /**
     * Each call builds a new fragment. For example, phone "" and name "x" give arguments that hold
     * only contact_name.
     */
    public void openCreateCustomer(String phone, String name) {
        CustomerCreateFragment customerCreateFragment = new CustomerCreateFragment();
        customerCreateFragment.clickListener = this;
        Bundle arguments = new Bundle();
        if (phone != null && !phone.isEmpty()) {
            arguments.putString("contact_phone", phone);
        }
        if (name != null && !name.isEmpty()) {
            arguments.putString("contact_name", name);
        }
        customerCreateFragment.setArguments(arguments);
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_contact_container, customerCreateFragment, (String) null);
        transaction.commit();
        this.page = ContactPage.FRAGMENT_CREATE_CUSTOMER;
        setActionBarTitle(getResources().getString(R.string.create_client_title));
        Analytics.instance.trackEvent("CustomerCreateFragment.start");
    }

    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Up hides the keyboard and then ignores navigateBack's result, so on the edit page up does
     * nothing more.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                hideKeyboard();
                navigateBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Closes the screen for the pages that allow it; the note page also returns its text
    public final boolean navigateBack() {
        // The note page needs noteFragment, which is set only in onCreate's note branch, the same
        // branch that sets this page.
        switch (this.page) {
            case FRAGMENT_NOTE:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("note", this.noteFragment.noteInput.getText().toString());
                // RESULT_OK: the card drops cancelled results, so the edited note must come back as OK.
                setResult(RESULT_OK, resultIntent);
                finish();
                return true;
            case FRAGMENT_CHOOSE_CLIENT:
            case FRAGMENT_CREATE_CUSTOMER:
            case FRAGMENT_VIEW_CUSTOMER:
            case FRAGMENT_ADD_CUSTOMER:
            case FRAGMENT_VIEW_MASTER:
            case FRAGMENT_ADD_MASTER:
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Pausing Adjust and unregistering the receiver mirror the calls in onResume, keeping the
     * registration balanced.
     */
    public void onPause() {
        super.onPause();
        Adjust.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    }

    public void onResume() {
        super.onResume();
        Adjust.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("clntcrtd"));
        runWhenLoggedIn(null);
    }

    public void onDestroy() {
        // Only for a master, and only when this activity is the root of its task. A null intent
        // from getParentActivityIntent starts nothing.
        if (SalonApp.instance.isMaster() && isTaskRoot()) {
            Intent parentActivityIntent = getParentActivityIntent();
            if (parentActivityIntent != null) {
                startActivity(parentActivityIntent);
            }
        }
        super.onDestroy();
    }
}
