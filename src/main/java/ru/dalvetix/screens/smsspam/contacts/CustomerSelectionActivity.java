/*
 * Lets the user pick recipients for an SMS dispatch from one of two lists, switched by a two-child
 * segment control, and passes their ids along with the dispatch to the confirm screen. The
 * dispatch arrives as an intent extra through startForResult. onContactsSelected is called by
 * ContactSelectionFragment as its listener and by the accept menu item, which reads from
 * currentFragment. When the confirm screen returns OK, this screen returns OK to its own caller
 * and finishes. While ConnectionManager reports an offline lock, no list fragment is shown.
 */
package ru.dalvetix.screens.smsspam.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.connection.ConnectionManager;
import app.salon.ui.BaseActivity;
import app.salon.ui.contacts.select.ContactSelectionFragment;
import app.contacts.select.ContactSelectionSource;
import app.contacts.select.CustomerSelectionListFragment;
import app.util.AppUtils;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.screens.smsspam.list.SmsDispatchConfirmActivity;

public class CustomerSelectionActivity extends BaseActivity implements
        ContactSelectionFragment.OnSelectionListener {
    private static final String EXTRA_SMS_DISPATCH = CustomerSelectionActivity.class
            .getSimpleName() + ".EXTRA_SMS_DISPATCH";
    private static final int REQUEST_CODE_SMS_CONFIRM = 2938;

    /**
     * The fragment most recently placed in the container. It stays null when the screen opened
     * offline, and then the accept item does nothing.
     */
    private ContactSelectionSource currentFragment;
    LinearLayout segmentControl;

    /**
     * The caller argument is ignored. An empty selection only shows a toast and keeps the screen
     * open.
     */
    @Override
    public void onContactsSelected(int caller, List<Contact> contacts) {

        if (contacts.isEmpty()) {
            AppUtils.showToast(CustomerSelectionActivity.this,
                    R.string.sms_dispatch_no_contacts_selected);
        } else {
            new Intent();
            final SmsDispatch dispatch = getIntent().getParcelableExtra(
                    EXTRA_SMS_DISPATCH);

            // Ids are copied in list order; contacts with ids 5 and 9 give [5, 9].
            ArrayList<Integer> contactIds = new ArrayList<>();

            for (int i = 0; i < contacts.size(); i += 1) {
                contactIds.add(contacts.get(i).id);
            }

            SmsDispatchConfirmActivity.startForResult(this, dispatch, contactIds,
                    REQUEST_CODE_SMS_CONFIRM);
        }
    }

    private void showSelectionFragment() {
        CustomerSelectionListFragment selectionFragment = new CustomerSelectionListFragment();
        currentFragment = selectionFragment;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace rather than add, so only one list is ever in the container.
        transaction.replace(R.id.container, selectionFragment, null);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();

        setContentView(R.layout.activity_customers_selection);
        setActionBarTitle(getString(R.string.sms_dispatch_select_customers));
        segmentControl = findView(R.id.segment_control_container);

        // The first segment starts selected, matching the customer list that showSelectionFragment
        // shows.
        segmentControl.getChildAt(0).setSelected(true);

        if (!ConnectionManager.instance.isOfflineLocked())
            showSelectionFragment();
        else
            AppUtils.showToast(CustomerSelectionActivity.this,
                    R.string.not_available_offline);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected child does nothing. Otherwise both children flip,
                // so with two children the selection moves to the tapped one, even offline, where
                // the list itself is not swapped.
                if (!v.isSelected()) {
                    segmentControl.getChildAt(0).setSelected(!segmentControl.getChildAt(0).isSelected());
                    segmentControl.getChildAt(1).setSelected(!segmentControl.getChildAt(1).isSelected());
                    if (!ConnectionManager.instance.isOfflineLocked()) {
                        if (segmentControl.getChildAt(0).isSelected()) {
                            showSelectionFragment();
                        } else {
                            ContactSelectionFragment contactFragment = new ContactSelectionFragment();
                            currentFragment = contactFragment;

                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.replace(R.id.container, contactFragment, null);
                            transaction.commit();
                        }
                    } else
                        AppUtils.showToast(CustomerSelectionActivity.this, R.string.not_available_offline);
                }
            }
        };

        segmentControl.getChildAt(0).setOnClickListener(listener);
        segmentControl.getChildAt(1).setOnClickListener(listener);

    }

    public static void startForResult(Activity activity, SmsDispatch dispatch, int requestCode) {

        Intent intent = new Intent(activity, CustomerSelectionActivity.class);
        intent.putExtra(EXTRA_SMS_DISPATCH, dispatch);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // An OK from the confirm screen is passed on, so the editor that opened this screen can
        // close as well.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_CODE_SMS_CONFIRM) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // This menu supplies the action_accept item handled below.
        getMenuInflater().inflate(R.menu.client_list_menu_multiple, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_accept:

                // Contacts are read from whichever list is current, and the 0 passed as caller is
                // not used by onContactsSelected.
                if (currentFragment != null) {
                    onContactsSelected(0, currentFragment.getSelectedContacts());
                }

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
