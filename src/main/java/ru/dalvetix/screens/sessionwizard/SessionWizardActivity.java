/*
 * Walks through creating a new session from a chosen start date and slot. It first shows a
 * customer list. Once a contact is picked, either that contact's available services are used
 * directly or a service chooser is shown, and then SessionActivity opens with the date, slot,
 * contact and services before this screen finishes. Cancelling the contact pick opens
 * SessionActivity for a non-working entry instead. The flow's inputs live only in the intent
 * filled by start, and currentFragment tracks the visible step so back and home can return to the
 * customer list.
 */
package ru.dalvetix.screens.sessionwizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.analytics.Analytics;
import app.salon.ui.BaseActivity;
import app.client.ui.BaseFragment;
import app.client.ui.ClientListFragment;
import app.client.ui.CustomerListFragment;
import app.profession.ServicePickerResultHandler;
import app.ui.service.chooser.ServicesChooserFragment;
import app.util.AppUtils;
import app.util.CountryData;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.sync.offline.sync.contacts.ContactsHolder;

public class SessionWizardActivity extends BaseActivity implements ClientListFragment.ContactPickListener, ServicesChooserFragment.ServiceSelectedListener {
    public ContactsHolder contactsHolder;
    public BaseFragment currentFragment;

    public FragmentManager fragmentManager;
    public ServicePickerResultHandler serviceChooser;
    /**
     * Services handed to SessionActivity. The chooser appends to this list, while a contact with
     * available services replaces it outright.
     */
    public ArrayList<Service> services = new ArrayList<>();

    /**
     * The trailing space in the first two keys is part of the key. start and every reader use
     * these constants, so writes and reads stay in step.
     */
    public static final String SESSION_START_TIME_KEY = SessionWizardActivity.class.getName() + ".SESSION_START_TIME ";
    public static final String SESSION_START_SLOT_KEY = SessionWizardActivity.class.getName() + ".SESSION_START_SLOT ";
    public static final String SESSION_IS_TIME_FREE_KEY = SessionWizardActivity.class.getName() + ".SESSION_IS_TIME_FREE";

    public ServicePickerResultHandler.ServiceSelectionListener chooserListener = new ServicePickerResultHandler.ServiceSelectionListener() {
        @Override
        public void onCancelled() {
            // onContactPicked sets contactsHolder before this runs. An empty list means the
            // contact has no services to reuse, so one has to be chosen.
            ArrayList<Service> availableServices = Event.getAvailableServices(contactsHolder.getContact());

            if (availableServices.isEmpty()) {
                BaseFragment list = ServicesChooserFragment.newInstance(
                        new Date(getIntent().getLongExtra(SESSION_START_TIME_KEY, 0)),
                        (int) (getIntent().getFloatExtra(SESSION_START_SLOT_KEY, 0) / CountryData.ratio));

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // add, not replace, so the customer list stays in the container underneath the
                // chooser.
                transaction.add(R.id.activity_contact_container, list);
                transaction.commit();

                setActionBarTitle(getResources().getString(R.string.new_session_add_service));

                currentFragment = list;

                Analytics.instance.trackEvent("SessionWizardActivity.ServicesChooserFragment.start");
            } else {
                services = availableServices;
                openSessionActivity();

            }
        }

        @Override
        public void onServiceSelected(Service service) {
            SessionWizardActivity.this.onServiceSelected(service);
        }
    };

    @Override
    public void onContactPicked(Contact contact) {
        contactsHolder = new ContactsHolder(this, contact);
        // Calls onCancelled on the listener held by serviceChooser, which onCreate builds from
        // chooserListener. That path decides between showing the service chooser and opening the
        // session directly.
        serviceChooser.listener.onCancelled();
    }

    @Override
    public void onPickCancelled() {
        // With no contact, the session opens as a new non-working entry at the same date and slot.
        // This screen then finishes, so back does not return to it.
        Intent intent = new Intent(this, SessionActivity.class);
        intent.putExtra("date", getIntent().getLongExtra(SESSION_START_TIME_KEY, 0));
        intent.putExtra("start_time", getIntent().getFloatExtra(SESSION_START_SLOT_KEY, 0));
        intent.putExtra("new_non_working", true);
        intent.putExtra("WIZARD", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, which the platform enforces with an
        // exception.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.activity_client);

        getActionBar();

        fragmentManager = getSupportFragmentManager();

        // showCustomerList reads the date and slot extras for the title, so this screen expects
        // the extras that start puts in; missing ones default to 0.
        showCustomerList();

        serviceChooser = new ServicePickerResultHandler(chooserListener);

        logScreenStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        serviceChooser.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this screen from showing an options menu.
        return false;
    }

    public final void showCustomerList() {
        ClientListFragment list = new CustomerListFragment();
        list.mode = 1;


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.activity_contact_container, list);
        transaction.commit();


        SimpleDateFormat format = new SimpleDateFormat("dd.MM", Locale.getDefault());
        String formatted = format.format(new Date(getIntent().getLongExtra(SESSION_START_TIME_KEY, 0)));

        setActionBarTitle(formatted + " " + getString(R.string.session_time_at) + " "
                + AppUtils.formatTime(getIntent().getFloatExtra(SESSION_START_SLOT_KEY, 0)));

        currentFragment = list;

        Analytics.instance.trackEvent("SessionWizardActivity.CustomerListFragment.start");

    }

    @Override
    public void onBackPressed() {
        boolean handled = false;

        // From the service chooser, back returns to the customer list instead of leaving; from the
        // customer list it closes the screen as usual.
        if (!(currentFragment instanceof CustomerListFragment)) {
            showCustomerList();

            handled = true;
        }

        if (!handled) {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View currentFocusedView = getCurrentFocus();

                if (currentFocusedView != null) {
                    inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Same logic as onBackPressed, except that an IllegalStateException is swallowed
                // and the home press still counts as handled.
                try {
                    boolean handled = false;

                    if (!(currentFragment instanceof CustomerListFragment)) {
                        showCustomerList();

                        handled = true;
                    }

                    if (!handled) {
                        super.onBackPressed();
                    }

                } catch (IllegalStateException ex) {

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void openSessionActivity() {
        // Without a contact only finish runs, so the flow ends without opening a session.
        if (contactsHolder != null && contactsHolder.getContact() != null) {
            Intent intent = new Intent(this, SessionActivity.class);
            intent.putExtra("date", getIntent().getLongExtra(SESSION_START_TIME_KEY, 0));
            intent.putExtra("start_time", getIntent().getFloatExtra(SESSION_START_SLOT_KEY, 0));
            intent.putExtra("contact_id", contactsHolder.getContact().id);
            // services is passed as a Serializable ArrayList under the key "service".
            intent.putExtra("service", services);
            intent.putExtra("WIZARD", true);
            startActivity(intent);
        }

        finish();
    }

    public static void start(long date, float startTime, boolean isTimeFree, Activity activity) {
        Intent intent = new Intent(activity, SessionWizardActivity.class);
        intent.putExtra(SESSION_START_TIME_KEY, date);
        intent.putExtra(SESSION_START_SLOT_KEY, startTime);
        intent.putExtra(SESSION_IS_TIME_FREE_KEY, isTimeFree);
        activity.startActivity(intent);
    }


    @Override
    public void onServiceSelected(Service service) {
        // A null choice is ignored and nothing opens.
        if (service != null) {
            services.add(service);
            openSessionActivity();
        }
    }

    @Override
    public boolean isPickEnabled() {
        // Picking is enabled only when the caller of start marked the time as free; a missing
        // extra means disabled.
        return getIntent().getBooleanExtra(SESSION_IS_TIME_FREE_KEY, false);
    }
}
