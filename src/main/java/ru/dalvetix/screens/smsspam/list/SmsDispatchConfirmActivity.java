/*
 * Shows a dispatch's body and recipients, lets the user choose a send time, and sends the dispatch
 * through the bound SMS service. The dispatch and contact ids come from startForResult, and the
 * ids are resolved to contacts through SalonUtils.getContact. sendTime holds the chosen moment,
 * where epoch zero means send right now. The time view either opens ThreeDaysTimeSelectionActivity
 * directly or first offers a popup, and onActivityResult stores the picked date. A successful send
 * returns OK, which CustomerSelectionActivity passes on to its caller.
 */
package ru.dalvetix.screens.smsspam.list;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.leeloostore.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.ui.adapter.ContactAdapter;
import app.sms2.SmsServiceManager;
import app.salon.ui.BaseActivity;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.screens.smsspam.list.time.ThreeDaysTimeSelectionActivity;

public class SmsDispatchConfirmActivity extends BaseActivity {
    private static final String EXTRA_DISPATCH = SmsDispatchConfirmActivity.class
            .getSimpleName() + ".EXTRA_DISPATCH";
    private static final String EXTRA_CONTACT_IDS = SmsDispatchConfirmActivity.class
            .getSimpleName() + ".EXTRA_CONTACT_IDS";

    private TextView bodyView;
    private ListView contactList;
    private View sendButton;
    private TextView timeView;

    private SmsDispatch dispatch;
    private ArrayList<Contact> contacts;

    private static final int REQUEST_CODE_THREE_DAYS = 3928;

    /**
     * Epoch zero is the "right now" marker: updateTimeText checks for it and sendDispatch receives
     * 0 in that case.
     */
    private Date sendTime = new Date(0);

    private void updateTimeText() {

        if (sendTime.getTime() == 0) {
            timeView.setText(getString(R.string.sms_dispatch_send_time_right_now));
        } else {
            // Day, full month name, the literal "в", hour without a leading zero and minutes, in
            // the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM в H:mm", Locale.getDefault());
            timeView.setText(dateFormat.format(sendTime));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();

        dispatch = getIntent().getParcelableExtra(EXTRA_DISPATCH);
        ArrayList<Integer> contactIds = getIntent().getIntegerArrayListExtra(EXTRA_CONTACT_IDS);

        // Ids for which SalonUtils.getContact gives null are skipped, so the list can be shorter than the ids
        // received.
        contacts = new ArrayList<Contact>();
        for (Integer id : contactIds) {
            // getContact is called twice for each id: once to test for null and once to add the
            // contact.
            if (SalonUtils.getContact(id) != null) {
                contacts.add(SalonUtils.getContact(id));
            }
        }

        setActionBarTitle(getString(R.string.sms_dispatch_confirm_title));
        setContentView(R.layout.activity_confirm_sms_dispatch);

        bodyView = findView(R.id.notification_text);
        contactList = findView(R.id.list);
        sendButton = findView(R.id.sms_send);
        timeView = findView(R.id.notification_time);

        updateTimeText();

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viw) {
                // With no time chosen yet the picker opens straight away; once a time is set, a
                // popup offers "send now" or choosing again.
                if (sendTime.getTime() == 0) {

                    ThreeDaysTimeSelectionActivity.start(SmsDispatchConfirmActivity.this, REQUEST_CODE_THREE_DAYS);

                } else {
                    PopupMenu popup = new PopupMenu(SmsDispatchConfirmActivity.this, timeView);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_dispatch_time, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_send_now:

                                    // Going back to epoch zero restores the "right now" text and
                                    // sends immediately.
                                    sendTime = new Date(0);
                                    updateTimeText();

                                    return true;
                                case R.id.action_choose_time:
                                    ThreeDaysTimeSelectionActivity
                                            .start(SmsDispatchConfirmActivity.this, REQUEST_CODE_THREE_DAYS);

                                    return true;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });

                    popup.show();
                }

            }
        });

        // The dispatch extra must be present, since its body is read here with no null check.
        bodyView.setText(dispatch.body);
        ContactAdapter adapter = new ContactAdapter(this, contacts, 1);

        contactList.setAdapter(adapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no resolved contacts the send button does nothing and shows no message.
                if (!contacts.isEmpty()) {

                    SmsServiceManager manager = SmsServiceManager.instance;
                    boolean sent = false;
                    // A send counts only if the service is connected, has a non-null service
                    // object and throws no RemoteException.
                    if (manager.isConnected()) {
                        try {
                            if (manager.service != null) {
                                manager.service.sendDispatch(dispatch, contacts, sendTime.getTime());
                                sent = true;
                            }
                        } catch (RemoteException e) {
                        }
                    }
                    // A dispatch that did not reach the service is reported, and the screen stays open.
                    if (!sent) {
                        Toast.makeText(SmsDispatchConfirmActivity.this,
                                R.string.sms_error_generic_failure, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    Toast.makeText(SmsDispatchConfirmActivity.this,
                            R.string.sms_dispatch_success, Toast.LENGTH_SHORT)
                            .show();

                    // CustomerSelectionActivity treats this OK as the signal to close itself too.
                    setResult(Activity.RESULT_OK);
                    finish();

                }

            }
        });
    }

    public static void startForResult(Activity activity, SmsDispatch dispatch, ArrayList<Integer> contactIds, int requestCode) {
        Intent intent = new Intent(activity, SmsDispatchConfirmActivity.class);

        // Ids travel as an Integer list and are read back with getIntegerArrayListExtra.
        intent.putExtra(EXTRA_CONTACT_IDS, contactIds);
        intent.putExtra(EXTRA_DISPATCH, dispatch);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker leaves the previous send time unchanged.
        if (requestCode == REQUEST_CODE_THREE_DAYS && resultCode == Activity.RESULT_OK) {
            sendTime = ThreeDaysTimeSelectionActivity.getSelectedDate(data);
            updateTimeText();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
