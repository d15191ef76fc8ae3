/*
 * Edits offline mode and two connection timeouts. The switch starts from
 * ConnectionManager.isOfflineAllowed. Turning it on goes through a subscription check and is
 * reverted if there is no subscription, while turning it off applies at once. The two timeout
 * fields are filled from ConnectionStabilityMonitor, and when the screen pauses they are written
 * back to its cached values and to "salon_preferences".
 */
package ru.dalvetix.screens;

import app.storage.SalonUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.leeloostore.R;

import app.analytics.Analytics;
import app.connection.ConnectionManager;
import app.connection.ConnectionStabilityMonitor;
import app.salon.ui.BaseActivity;
import app.util.AppUtils;

import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;

public class SettingsOfflineModeActivity extends BaseActivity {

    public Switch offlineSwitch;
    public TextView hintView;
    public EditText offlineTimeoutText;
    public EditText pingTimeoutText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenStart();
        setContentView(R.layout.activity_settings_offline_mode);
        setActionBarTitle(getString(R.string.profile_offline_mode));
        offlineSwitch = (Switch) findViewById(R.id.offline_mode_switch);
        hintView = (TextView) findViewById(R.id.offline_mode_hint);
        offlineTimeoutText = (EditText) findViewById(R.id.profile_offline_timeout_text);
        pingTimeoutText = (EditText) findViewById(R.id.profile_ping_timeout_text);
        ConnectionStabilityMonitor monitor = ConnectionStabilityMonitor.instance;
        // The timeout is read from preferences once, defaulting to one minute.
        if (monitor.cachedDelay == null) {
            // The loaded value is kept on the shared monitor, so onPause below and the monitor
            // read the same cachedDelay.
            monitor.cachedDelay = monitor.context.getSharedPreferences("salon_preferences", MODE_PRIVATE)
                    .getLong(monitor.getTimeoutKey(), 60000L);
        }
        // Shown as the raw stored number, with no unit conversion.
        offlineTimeoutText.setText(Long.toString(monitor.cachedDelay));
        pingTimeoutText.setText(Long.toString(ConnectionStabilityMonitor.instance.getPingTimeout()));
        offlineSwitch.setChecked(ConnectionManager.instance.isOfflineAllowed());
        // Reuses the web ordering screen's ToggleListener so the reset below doesn't re-enter
        // onToggled.
        offlineSwitch.setOnCheckedChangeListener(new SettingsMasterWebOrderingActivity.ToggleListener() {
            @Override
            public void onToggled(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SalonUtils.checkSubscription(available -> {
                        if (available) {
                            // isChecked is true in this branch, so this enables offline mode.
                            ConnectionManager.instance.setOfflineModeEnabled(isChecked);
                        } else {
                            // Inside this anonymous ToggleListener, enabled is the listener's own
                            // flag; clearing it keeps the reset to false from calling onToggled
                            // and switching the mode off again.
                            enabled = false;
                            offlineSwitch.setChecked(false);
                            enabled = true;
                            // The subscription dialog opens only when isOffline() is true;
                            // otherwise the switch simply returns to off.
                            if (isOffline())
                                SubscriptionDialogActivity.start(SettingsOfflineModeActivity.this, "offline_mode");
                        }
                    });
                } else {
                    ConnectionManager.instance.setOfflineModeEnabled(isChecked);
                }
            }
        });
        SpannableString rawMessage = new SpannableString(getString(R.string.profile_offline_mode_hint));
        // The last ten characters of the hint become a link that logs an analytics event and opens
        // the pro version.
        rawMessage.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Analytics.instance.trackEvent("SettingsOfflineModeActivity.Pro_version.start");
                AppUtils.openProVersion(SettingsOfflineModeActivity.this);
            }
        }, rawMessage.length() - 10, rawMessage.length(), 0);
        rawMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), rawMessage.length() - 10, rawMessage.length(), 0);
        hintView.setText(rawMessage);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
        // The hint is fully built but hidden.
        hintView.setVisibility(View.GONE);
    }

    public static void start(Activity activity) {
        app.db.ActiveQuery.startActivity(activity, SettingsOfflineModeActivity.class);
    }

    @Override
    public void onPause() {
        // An empty field, or text that isn't a whole number fitting a long, leaves the stored
        // timeout unchanged.
        if (offlineTimeoutText.getText().length() > 0) {
            ConnectionStabilityMonitor monitor = ConnectionStabilityMonitor.instance;
            try {
                // The parsed value is stored in cachedDelay first, then commit writes it
                // synchronously under getTimeoutKey.
                Long timeout = monitor.cachedDelay = Long.parseLong(offlineTimeoutText.getText().toString());
                monitor.context.getSharedPreferences("salon_preferences", MODE_PRIVATE).edit()
                        .putLong(monitor.getTimeoutKey(), timeout).commit();
            } catch (NumberFormatException ignored) {
            }
        }
        if (pingTimeoutText.getText().length() > 0) {
            ConnectionStabilityMonitor monitor = ConnectionStabilityMonitor.instance;
            try {
                // The ping field works the same way, through cachedPingTimeout and
                // getPingTimeoutKey.
                Long timeout = monitor.cachedPingTimeout = Long.parseLong(pingTimeoutText.getText().toString());
                monitor.context.getSharedPreferences("salon_preferences", MODE_PRIVATE).edit()
                        .putLong(monitor.getPingTimeoutKey(), timeout).commit();
            } catch (NumberFormatException ignored) {
            }
        }
        super.onPause();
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

}
