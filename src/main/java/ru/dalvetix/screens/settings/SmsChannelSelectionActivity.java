/*
 * Lets the user choose the delivery channels, device SMS and WhatsApp, for the SmsSetting passed
 * by start(). onCreate builds one tappable row per channel. A shared click listener toggles
 * membership in selectedChannels and updates that row's icon. Adding WhatsApp is gated by
 * runIfOnline, a check that the app is installed, and an overlay-permission prompt. Save writes
 * both flags from selectedChannels and returns the setting, but only when at least one channel is
 * selected. After any returned activity result, onActivityResult may open the SMS service screen.
 */
package ru.dalvetix.screens.settings;

import app.storage.SalonUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leeloostore.R;

import java.util.ArrayList;

import app.sms2.SmsServiceManager;
import app.salon.ui.BaseActivity;
import app.ui.sms.settings.NoOpDialogListener;
import app.ui.sms.settings.OverlayPermissionListener;
import app.ui.sms.settings.ProVersionSpan;
import app.util.AppUtils;

import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.view.FontedTextView;

public class SmsChannelSelectionActivity extends BaseActivity {
    /**
     * EditNotificationActivity reads the result with this same string as a literal, so both must
     * stay identical.
     */
    private static final String EXTRA_SMS_SETTING = "SmsChannelSelectionActivity.EXTRA_SMS_SETTING";

    public LinearLayout channelContainer;

    /**
     * channels fixes the row order: device SMS first, then WhatsApp. selectedChannels holds the
     * same String instances.
     */
    public ArrayList<String> channels;
    public ArrayList<String> selectedChannels;

    public SmsSetting setting;

    public String smsDeviceChannel;

    public String whatsappChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setting = getIntent().getParcelableExtra(EXTRA_SMS_SETTING);

        setActionBarTitle(getString(R.string.marketing_channel_selection));

        setContentView(R.layout.activity_select_channel);

        channelContainer = findView(R.id.container);

        // The labels double as channel identifiers. Rows are tagged with these exact objects,
        // which is why the == comparisons below match.
        smsDeviceChannel = getString(R.string.marketing_channel_sms_device);
        whatsappChannel = getString(R.string.sms_channel_whatsapp);

        channels = new ArrayList<String>();
        channels.add(smsDeviceChannel);
        channels.add(whatsappChannel);

        // The initial selection mirrors the setting's flags, so unchanged saves write back the
        // same flags.
        selectedChannels = new ArrayList<String>();
        if (setting.is_send_sms_by_android) {
            selectedChannels.add(smsDeviceChannel);
        }
        // WhatsApp is preselected only when the flag is on and SalonUtils.isFeatureAvailable() also returns true.
        if (setting.is_send_whatsapp_by_android && SalonUtils.isFeatureAvailable()
        ) {
            selectedChannels.add(whatsappChannel);
        }

        final View.OnClickListener clickListener = v -> {
            // The tag is one of the String instances from channels, set in the row loop below.
            final String channel = (String) v.getTag();
            if (selectedChannels.contains(channel)) {
                selectedChannels.remove(channel);
            } else if (channel == whatsappChannel) {
                // WhatsApp is added only inside the runIfOnline callback, and only when the app is
                // installed. If it is not installed, a toast is shown and the selection is
                // unchanged.
                runIfOnline("reminders_via_messengers", () -> {
                    if (AppUtils.isWhatsappInstalled(this)) {
                        selectedChannels.add(channel);

                        // Settings.canDrawOverlays exists only from API 23. Below that the overlay
                        // prompt is skipped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(this)) {

                                new AlertDialog.Builder(this)
                                        .setTitle(getString(R.string.sms_channel_whatsapp))
                                        .setMessage(getString(R.string.whatsapp_notification_overlay))
                                        .setPositiveButton(R.string.alert_dialog_yes, new OverlayPermissionListener(this))
                                        .setNegativeButton(R.string.alert_dialog_no, new NoOpDialogListener(this))
                                        .show();
                            }
                        }
                    } else {
                        AppUtils.showToast(this, R.string.sms_channel_whatsapp_not_installed);
                    }
                });
            } else {
                selectedChannels.add(channel);
            }
            ((ImageView) v.findViewById(R.id.selected)).setImageResource(selectedChannels.contains(channel) ? R.drawable.ic_slot_enabled : R.drawable.ic_slot_disabled);
        };

        // Clearing first means the container holds only the rows built here.
        channelContainer.removeAllViews();
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (final String channel : channels) {
            final ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.list_item_channel, channelContainer, false);
            final TextView text = container.findViewById(R.id.text);
            final ImageView checked = container.findViewById(R.id.selected);
            text.setText(channel);
            checked.setImageResource(selectedChannels.contains(channel) ? R.drawable.ic_slot_enabled : R.drawable.ic_slot_disabled);
            container.setTag(channel);
            container.setOnClickListener(clickListener);

            // The WhatsApp item is preceded by a link to the pro version
            if (channel == whatsappChannel) {
                // The footer is added to the container before the WhatsApp row, so it sits between
                // the SMS row and the WhatsApp row.
                final TextView footer = new FontedTextView(this);

                SpannableString content = new SpannableString(getString(R.string.profile_pro_version));
                content.setSpan(new ProVersionSpan(this), 0, content.length(), 0);
                content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), 0, content.length(), 0);
                footer.setText(content);
                footer.setMovementMethod(LinkMovementMethod.getInstance());
                channelContainer.addView(footer);

                footer.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                footer.setPadding((int) AppUtils.dpToPx(16, getBaseContext()), (int) AppUtils.dpToPx(16, getBaseContext()), 0, 0);
                footer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                footer.setTextColor(getResources().getColor(R.color.main_green));
                footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                // With 16 dp as listPadding, the WhatsApp row's text gets 16 dp on the sides and
                // bottom and 8 dp on top.
                int listPadding = (int) AppUtils.dpToPx(16, getBaseContext());
                text.setPadding(listPadding, listPadding / 2, listPadding, listPadding);
            }
            channelContainer.addView(container);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs for every returned result, whatever the request code. If the SMS app is
        // compatible, it waits for the service connection and opens its screen when service
        // notifications are off.
        SmsServiceManager manager = SmsServiceManager.instance;
        if (manager.isSmsAppCompatible()) {
            manager.runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    if (manager.isConnected() &&
                            !manager.isServiceNotificationsEnabled()) {

                        manager.openSmsScreenFromActivity(SmsChannelSelectionActivity.this);
                    }
                }
            });
        }
    }

    public static void start(Activity activity, SmsSetting setting, int requestCode) {
        Intent intent = new Intent(activity, SmsChannelSelectionActivity.class);
        intent.putExtra(EXTRA_SMS_SETTING, setting);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_session, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                // With nothing selected, save does nothing and the screen stays open. This is why
                // the editor never gets back a setting with both flags cleared from here.
                if (!selectedChannels.isEmpty()) {
                    // Both flags are rebuilt from membership, so a deselected channel is turned
                    // off.
                    setting.is_send_sms_by_android = selectedChannels.contains(smsDeviceChannel);
                    setting.is_send_whatsapp_by_android = selectedChannels.contains(whatsappChannel);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SMS_SETTING, setting);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
