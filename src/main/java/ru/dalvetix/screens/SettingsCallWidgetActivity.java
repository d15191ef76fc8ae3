/*
 * Lets the user switch the call panel feature on and off, and choose whether calls show a panel, a
 * notification or both. The main switch goes through a subscription check first. If the SMS
 * service isn't connected or its notifications are off, the switch is reset and the user is sent
 * to install the module or to the permission screen instead. The panel and notification switches
 * are read from SmsAppSettings in onCreate and kept with at least one of them on. In onStop they
 * are written to "salon_preferences" before pushCallSettings is called on the shared
 * SmsServiceManager.
 */
package ru.dalvetix.screens;

import app.storage.SalonUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.leeloostore.R;

import app.sms2.SmsAppSettings;
import app.sms2.SmsServiceManager;
import app.salon.ui.BaseActivity;
import app.log.CrashLogger;

import ru.dalvetix.screens.settings.SmsModuleInstallActivity;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;

public class SettingsCallWidgetActivity extends BaseActivity {

    /**
     * The shared SmsServiceManager instance, bound when the activity is constructed and used for
     * the main switch's state.
     */
    public SmsServiceManager widgetSettings;
    public LinearLayout settingsLayout;
    public Switch callWidgetSwitch;
    /**
     * Kept in a field so the listener can be detached and put back around programmatic setChecked
     * calls.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener;
    public Switch callPanelSwitch;
    public Switch callNotificationSwitch;

    public SettingsCallWidgetActivity() {
        widgetSettings = SmsServiceManager.instance;
    }

    public static void start(Activity activity) {
        app.db.ActiveQuery.startActivity(activity, SettingsCallWidgetActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_call_widget);
        logScreenStart();
        setActionBarTitle(getString(R.string.settings_call_window));
        // When the SMS app is compatible but not yet connected, the main switch is set again from
        // isRemoteSmsEnabled once the connection is up.
        if (widgetSettings.isSmsAppCompatible() && !widgetSettings.isConnected()) {
            widgetSettings.runWhenConnected(() -> callWidgetSwitch.setChecked(widgetSettings.isRemoteSmsEnabled()));
        }

        callWidgetSwitch = (Switch) findViewById(R.id.call_widget_switch);
        settingsLayout = (LinearLayout) findView(R.id.settings_layout);
        callPanelSwitch = (Switch) findView(R.id.call_panel_switch);
        callNotificationSwitch = (Switch) findView(R.id.call_notification_switch);

        SmsAppSettings appSettings = new SmsAppSettings(this);
        callPanelSwitch.setChecked(appSettings.callPanelEnabled);
        callNotificationSwitch.setChecked(appSettings.callNotificationEnabled);

        // At least one of the panel and the notification stays switched on.
        callPanelSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Example: panel on and notification off; turning the panel off checks the
            // notification, whose own listener then sees isChecked true and changes nothing, so
            // the two listeners can't loop.
            if (!isChecked && !callNotificationSwitch.isChecked()) {
                callNotificationSwitch.setChecked(true);
            }
        });
        callNotificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked && !callPanelSwitch.isChecked()) {
                callPanelSwitch.setChecked(true);
            }
        });

        callWidgetSwitch.setChecked(widgetSettings.isRemoteSmsEnabled());
        // The extra settings are visible only while the main switch is on; the listener below
        // keeps this in step after each user change.
        settingsLayout.setVisibility(callWidgetSwitch.isChecked() ? View.VISIBLE : View.GONE);

        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Visibility follows the tap at once, before the asynchronous subscription check
                // answers.
                settingsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                if (isChecked) {
                    CrashLogger.instance.log("SettingsCallWidgetActivity", "switching on call panel...");
                    SalonUtils.checkSubscription(available -> {
                        if (available) {
                            CrashLogger.instance.log("SettingsCallWidgetActivity", "call panel feature available");
                            SmsServiceManager manager = SmsServiceManager.instance;
                            // Turning on needs a connected service with notifications enabled;
                            // without both, the switch goes back off and the user is sent to fix
                            // the cause first.
                            if (!manager.connected || !manager.isServiceNotificationsEnabled()) {
                                // Reset the switch without triggering this listener.
                                callWidgetSwitch.setOnCheckedChangeListener(null);
                                callWidgetSwitch.setChecked(false);
                                callWidgetSwitch.setOnCheckedChangeListener(checkedListener);

                                if (!SmsServiceManager.instance.isSmsAppCompatible()) {
                                    CrashLogger.instance.log("SettingsCallWidgetActivity", "starting module install");
                                    // Request code 123 identifies the module install result when
                                    // it comes back to this activity.
                                    SmsModuleInstallActivity.startForResult(SettingsCallWidgetActivity.this, 123);
                                } else {
                                    CrashLogger.instance.log("SettingsCallWidgetActivity", "starting permission activity");
                                    SmsServiceManager.instance.openSmsScreenFromActivity(SettingsCallWidgetActivity.this);
                                }
                            } else {
                                CrashLogger.instance.log("SettingsCallWidgetActivity", "call panel launch");
                                // Only this branch actually enables the feature, after both the
                                // subscription check and the service check have passed.
                                widgetSettings.setCallPanelEnabled(isChecked);
                            }
                        } else {
                            CrashLogger.instance.log("SettingsCallWidgetActivity", "call panel feature unavailable");
                            // Without a subscription the feature is disabled, the switch is reset
                            // the same silent way, and the subscription dialog opens with
                            // "call_panel" as its argument.
                            widgetSettings.setCallPanelEnabled(false);

                            callWidgetSwitch.setOnCheckedChangeListener(null);
                            callWidgetSwitch.setChecked(false);
                            callWidgetSwitch.setOnCheckedChangeListener(checkedListener);

                            SubscriptionDialogActivity.start(SettingsCallWidgetActivity.this, "call_panel");
                        }
                    });
                } else {
                    // Switching off needs no checks and is applied at once.
                    widgetSettings.setCallPanelEnabled(isChecked);
                }
            }
        };
        callWidgetSwitch.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        SmsAppSettings appSettings = new SmsAppSettings(this);
        // This SmsAppSettings object only carries the two switch values here; they are then
        // written directly under literal keys.
        appSettings.callPanelEnabled = callPanelSwitch.isChecked();
        appSettings.callNotificationEnabled = callNotificationSwitch.isChecked();
        // commit writes synchronously, so both values are stored before pushCallSettings runs
        // below.
        getSharedPreferences(
                "salon_preferences", Context.MODE_PRIVATE
        ).edit()
                .putBoolean(
                        "SmsAppSettings.KEY_IS_CALL_NOTIFICATION_ENABLED",
                        appSettings.callNotificationEnabled
                )
                .putBoolean(
                        "SmsAppSettings.KEY_IS_CALL_PANEL_ENABLED",
                        appSettings.callPanelEnabled
                )
                .commit();

        widgetSettings.pushCallSettings();
        super.onStop();
    }

}
