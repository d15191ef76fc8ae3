/*
 * Edits an SMS dispatch's name and body, then saves it, deletes it, moves on to recipient
 * selection, or shares the body through other apps. Connection callbacks enable the text fields
 * only while online. Send validates both fields and copies them into the dispatch. Online it saves
 * first and opens CustomerSelectionActivity with the dispatch the server returned; offline it
 * passes the local dispatch instead. Remove deletes the dispatch and returns with EXTRA_REMOVED
 * set. An OK coming back from recipient selection closes this screen with OK.
 */
package ru.dalvetix.screens.smsspam.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.leeloostore.R;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.api.callbacks.SmsDispatchCallback;
import app.salon.ui.BaseActivity;
import app.core.ui.dispatch.edit.SmsDispatchSaveCallback;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.screens.smsspam.contacts.CustomerSelectionActivity;

public class SmsDispatchEditActivity extends BaseActivity {
    private static final String EXTRA_SMS_DISPATCH = SmsDispatchEditActivity.class
            .getSimpleName() + ".EXTRA_SMS_DISPATCH";
    private static final int REQUEST_CODE_SELECT_CUSTOMERS = 8143;

    /**
     * Public so the caller can tell a deletion apart from other OK results.
     */
    public static final String EXTRA_REMOVED = SmsDispatchEditActivity.class
            .getSimpleName() + ".EXTRA_REMOVED";

    private EditText nameEdit, bodyEdit;
    private View bottomDivider, topDivider;
    private SmsDispatch dispatch;
    private View sendButton, removeButton, sendOtherWaysButton;


    @Override
    public void onConnected() {
        hideOfflineBanner();
        bodyEdit.setEnabled(true);
        nameEdit.setEnabled(true);
    }

    @Override
    public void onDisconnected() {
        showOfflineBanner();
        bodyEdit.setEnabled(false);
        nameEdit.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();

        setContentView(R.layout.activity_edit_sms_dispatch);

        dispatch = getIntent().getParcelableExtra(EXTRA_SMS_DISPATCH);

        if (dispatch.id <= 0 || TextUtils.isEmpty(dispatch.name))
            setActionBarTitle(getString(R.string.sms_dispatch_title));
        else
            setActionBarTitle(dispatch.name);

        nameEdit = findView(R.id.edit_service_name);
        bodyEdit = findView(R.id.notification_text);
        bottomDivider = findView(R.id.divider_service_name_bottom);
        topDivider = findView(R.id.divider_service_name_top);
        sendButton = findView(R.id.sms_send);
        removeButton = findView(R.id.sms_remove);
        sendOtherWaysButton = findView(R.id.sms_send_other_ways);

        setActionBarTitle(getString(R.string.sms_dispatch_title));

        if (!TextUtils.isEmpty(dispatch.name)) {
            nameEdit.setText(dispatch.name);
        }

        if (!TextUtils.isEmpty(dispatch.body)) {
            bodyEdit.setText(dispatch.body);
        }

        // An id of zero or below is treated as unsaved, so it cannot be removed. A saved dispatch
        // hides the name field, but that field still holds dispatch.name from above, which send
        // and save validate.
        if (dispatch.id <= 0) {
            removeButton.setVisibility(View.GONE);
        } else {
            nameEdit.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        }

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion is online only. The progress dialog is shown just before the request,
                // and a success returns the deleted dispatch with removed set to true.
                if (!isOnline()) {
                    Toast.makeText(SmsDispatchEditActivity.this, R.string.only_online_mode, Toast.LENGTH_LONG).show();
                } else {

                    RequestManager requestManager = RequestManager.getInstance();
                    Callback<SmsDispatch> callback = new Callback<SmsDispatch>() {
                        @Override
                        public void success(SmsDispatch smsDispatch, Response response) {
                            finishWithResult(SmsDispatchEditActivity.this, smsDispatch, true);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    };
                    AppUtils.showProgress(false);
                    ApiProvider.getApi().deleteSmsDispatch(dispatch.id, requestManager.getSessionKey(),
                            new SmsDispatchCallback(requestManager, callback));
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name and body are both required. They are copied into the dispatch before the
                // online check, so the offline branch also carries the edited text.
                if (TextUtils.isEmpty(nameEdit.getText())
                        || TextUtils.isEmpty(bodyEdit.getText())) {
                    AppUtils.showToast(SmsDispatchEditActivity.this, R.string.registration_toast_text_empty);
                } else {

                    dispatch.name = nameEdit.getText().toString();
                    dispatch.body = bodyEdit.getText().toString();

                    if (isOnline()) {
                        RequestManager.getInstance().saveSmsDispatch(
                                dispatch,
                                new Callback<SmsDispatch>() {
                                    @Override
                                    public void success(SmsDispatch smsDispatch, Response response) {
                                        // The dispatch returned by the save is passed on, not the
                                        // local copy.
                                        CustomerSelectionActivity.startForResult(SmsDispatchEditActivity.this,
                                                smsDispatch, REQUEST_CODE_SELECT_CUSTOMERS);

                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                }
                        );
                    } else {
                        CustomerSelectionActivity.startForResult(SmsDispatchEditActivity.this, dispatch, REQUEST_CODE_SELECT_CUSTOMERS);
                    }

                }


            }
        });

        sendOtherWaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing needs only the trimmed body; the name is neither checked nor sent, so a
                // body of only spaces counts as empty.
                String text = bodyEdit.getText().toString().trim();

                boolean condition = false;

                if (TextUtils.isEmpty(text)) {
                    condition = true;
                }

                if (condition) {
                    AppUtils.showToast(SmsDispatchEditActivity.this, getString(R.string.registration_toast_text_empty));
                } else {

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            text);

                    // Checked first because starting an intent that no app can handle would throw.
                    if (sendIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.sms_dispatch_other_ways)));
                    } else {
                        AppUtils.showToast(SmsDispatchEditActivity.this, getString(R.string.no_activity_for_intent));
                    }



                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                // Saving is online only, uses the same validation as send, and leaves the result
                // handling to SmsDispatchSaveCallback.
                if (!isOnline()) {
                    Toast.makeText(SmsDispatchEditActivity.this, R.string.only_online_mode, Toast.LENGTH_LONG).show();

                } else if (TextUtils.isEmpty(nameEdit.getText())
                        || TextUtils.isEmpty(bodyEdit.getText())) {
                        AppUtils.showToast(SmsDispatchEditActivity.this, R.string.registration_toast_text_empty);
                } else {
                    dispatch.name = nameEdit.getText().toString();
                    dispatch.body = bodyEdit.getText().toString();
                    RequestManager.getInstance().saveSmsDispatch(dispatch, new SmsDispatchSaveCallback(this));
                }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public static void startForResult(Activity activity, SmsDispatch dispatch,
                                      int requestCode) {

        Intent intent = new Intent(activity, SmsDispatchEditActivity.class);
        intent.putExtra(EXTRA_SMS_DISPATCH, dispatch);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Always returns RESULT_OK. The dispatch and the removed flag are added only when given, so
     * callers must check for their presence.
     */
    public static void finishWithResult(SmsDispatchEditActivity activity, SmsDispatch dispatch, boolean removed) {

        Intent resultIntent = new Intent();
        if (dispatch != null)
            resultIntent.putExtra(EXTRA_SMS_DISPATCH, dispatch);
        if (removed)
            resultIntent.putExtra(EXTRA_REMOVED, true);
        activity.setResult(RESULT_OK, resultIntent);
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CustomerSelectionActivity returns OK only after the confirm screen sent the dispatch, so
        // this screen closes with OK as well.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_CODE_SELECT_CUSTOMERS) {

            if (requestCode == 2058
                    || requestCode == REQUEST_CODE_SELECT_CUSTOMERS) {
                setResult(Activity.RESULT_OK);
                finish();

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // This menu supplies the action_save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.edit_session, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
