/*
 * Edits the text and delivery channels of one SmsSetting and returns it to the caller. The setting
 * arrives under EXTRA_SMS_SETTINGS, and the screen finishes at once if it is missing. The channel
 * label opens SmsChannelSelectionActivity with request code 2240, and onActivityResult replaces
 * the setting with the copy that screen returns before refreshing the label. Save, remove and
 * delete each copy the typed text into the setting, put it in RESULT_SELECTION and finish. Delete
 * also adds EXTRA_CAN_DELETE. Save first checks that the text is not empty, that a channel is
 * chosen, and that the template renders.
 */
package ru.dalvetix.screens.settings;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.leeloostore.R;

import app.sms2.SmsTemplateRenderer;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import ru.dalvetix.model.SmsSetting;

public class EditNotificationActivity extends BaseActivity {
    public final static String EXTRA_SMS_SETTINGS = EditNotificationActivity.class.getName() + ".EXTRA_SMS_SETTINGS";
    public final static String EXTRA_CAN_DELETE = EditNotificationActivity.class.getName() + ".EXTRA_CAN_DELETE";
    public final static String RESULT_SELECTION = EditNotificationActivity.class.getName() + ".RESULT_SELECTION";
    public final static String EXTRA_IS_NEW = EditNotificationActivity.class.getName() + ".EXTRA_IS_NEW";
    public final static String EXTRA_GLOBAL_SETTINGS = EditNotificationActivity.class.getName() + ".EXTRA_GLOBAL_SETTINGS";

    public SmsSetting setting;

    public EditText notificationText;

    /**
     * Only one of removeButton and deleteButton is meant to be visible. Which one depends on
     * whether the caller passed EXTRA_CAN_DELETE.
     */
    public View removeButton;
    public View deleteButton;

    public TextView channelsText;

    /**
     * WhatsApp counts as a channel only when the setting's flag is on and SalonUtils.isFeatureAvailable() also returns
     * true.
     */
    public final boolean canSendWhatsapp() {
        return setting.is_send_whatsapp_by_android
                && SalonUtils.isFeatureAvailable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logScreenStart();

        setting = getIntent().getParcelableExtra(EXTRA_SMS_SETTINGS);

        if (setting == null) {
            finish();
            return;
        }

        setActionBarTitle(setting.title);

        setContentView(R.layout.activity_edit_notification);

        notificationText = findViewById(R.id.notification_text);

        notificationText.setText(setting.sms_text);

        removeButton = findViewById(R.id.sms_remove);

        deleteButton = findView(R.id.sms_delete);


        // channelsText lists the active channels and opens the channel picker when tapped.
        channelsText = findView(R.id.dispatch_channels);

        ((TextView) findViewById(R.id.template_hint)).setText(
                setting.period > 0 ? (app.db.ActiveQuery.isEmployer() ? R.string.profile_sms_text_format_hint_salon : R.string.profile_sms_text_format_hint)
                : (app.db.ActiveQuery.isEmployer() ? R.string.profile_sms_text_format_hint_after_session_salon : R.string.profile_sms_text_format_hint_after_session));

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove keeps the text but turns off both channel flags, so the returned setting
                // has no channel left to send through.
                setting.sms_text = notificationText.getText().toString();
                setting.is_send_sms_by_android = false;
                setting.is_send_whatsapp_by_android = false;
                Intent intent = new Intent();
                intent.putExtra(RESULT_SELECTION, setting);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete returns the setting with EXTRA_CAN_DELETE. AddSmsSettingActivity checks
                // for that key with hasExtra and passes it on.
                setting.sms_text = notificationText.getText().toString();
                Intent intent = new Intent();
                intent.putExtra(RESULT_SELECTION, setting);
                intent.putExtra(EXTRA_CAN_DELETE, true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // hasExtra only checks that the key is present. The start overload puts it only when
        // canDelete is true.
        if (getIntent().hasExtra(EXTRA_CAN_DELETE)) {
            deleteButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);
        }

        // The request code 2240 must match the check in onActivityResult.
        channelsText.setOnClickListener(v -> SmsChannelSelectionActivity.start(this, setting, 2240));

        updateChannelsText();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                // An empty text is refused with a toast and the screen stays open. Whitespace-only
                // text passes this check.
                if (notificationText.getText().toString().length() == 0) {
                    AppUtils.showToast(this, R.string.registration_toast_text_empty);
                } else {
                    // At least one channel must be usable. The WhatsApp flag counts only if
                    // canSendWhatsapp(), so a set flag on a build where the feature is unavailable
                    // is rejected here.
                    if (canSendWhatsapp() || setting.is_send_sms_by_android) {
                        try {
                            // The render result is discarded. The call only checks the template
                            // against empty date or service parameters, chosen by the same period
                            // > 0 rule as the hint.
                            new SmsTemplateRenderer().renderTemplate(
                                    this,
                                    notificationText.getText().toString(),
                                    setting.period > 0 ? SmsTemplateRenderer.TemplateParams.emptyForDates() : SmsTemplateRenderer.TemplateParams.emptyForServices());
                        } catch (SmsTemplateRenderer.TemplateException exception) {
                            AppUtils.showAlert(
                                    this,
                                    getString(R.string.profile_sms_notifications),
                                    exception.message);
                            // On a template error the alert explains why, and the screen stays
                            // open with the text unchanged.
                            return super.onOptionsItemSelected(item);
                        }
                        // The text is copied from the field only here and in the two button
                        // handlers. Replacing setting after channel selection therefore keeps what
                        // the user typed.
                        setting.sms_text = notificationText.getText().toString();
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_SELECTION, setting);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        AppUtils.showToast(this, R.string.notification_select_channel);
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * There are three start overloads. The Activity ones deliver the result to the activity, the
     * Fragment one to the fragment, and only the boolean one can add EXTRA_CAN_DELETE.
     */
    public static void start(Activity activity, SmsSetting setting, int requestCode) {
        Intent intent = new Intent(activity, EditNotificationActivity.class);
        intent.putExtra(EXTRA_SMS_SETTINGS, setting);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, boolean canDelete, SmsSetting setting, int requestCode) {
        Intent intent = new Intent(activity, EditNotificationActivity.class);
        intent.putExtra(EXTRA_SMS_SETTINGS, setting);
        if (canDelete) {
            intent.putExtra(EXTRA_CAN_DELETE, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Fragment fragment, SmsSetting setting, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), EditNotificationActivity.class);
        intent.putExtra(EXTRA_SMS_SETTINGS, setting);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 2240) {
            // This literal key matches the private EXTRA_SMS_SETTING of
            // SmsChannelSelectionActivity. The whole setting is replaced, including the channel
            // flags the picker set.
            setting = data.getParcelableExtra("SmsChannelSelectionActivity.EXTRA_SMS_SETTING");
            updateChannelsText();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_session, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a heading followed by one line per channel, or only the heading if none is active.
     * For example, with SMS on and canSendWhatsapp() true the text is heading, ":\n", SMS label,
     * "\n", WhatsApp label.
     */
    public final void updateChannelsText() {
        if (setting.is_send_sms_by_android || canSendWhatsapp()) {
            final StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.marketing_channels));
            builder.append(":\n");
            if (setting.is_send_sms_by_android) {
                builder.append(getString(R.string.marketing_channel_sms_device));
                if (canSendWhatsapp()) {
                    builder.append("\n");
                    builder.append(getString(R.string.sms_channel_whatsapp));
                }
            } else if (canSendWhatsapp()) {
                builder.append(getString(R.string.sms_channel_whatsapp));
            }
            channelsText.setText(builder.toString());
        } else {
            channelsText.setText(R.string.marketing_channels);
        }
    }
}
