/*
 * Reads the two call-related flags from the shared preferences file once, at construction, so the
 * fields are a snapshot and do not follow later changes to the preferences.
 */
package app.sms2;

import android.content.Context;
import android.content.SharedPreferences;

public class SmsAppSettings {

    /**
     * These key strings are also used as Bundle keys when SmsServiceManager.pushCallSettings sends
     * the settings to the remote service.
     */
    static final String KEY_IS_CALL_PANEL_ENABLED = "SmsAppSettings.KEY_IS_CALL_PANEL_ENABLED";

    static final String KEY_IS_CALL_NOTIFICATION_ENABLED = "SmsAppSettings.KEY_IS_CALL_NOTIFICATION_ENABLED";

    // default true
    public boolean callPanelEnabled;

    // default false
    public boolean callNotificationEnabled;

    public SmsAppSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        callPanelEnabled = preferences.getBoolean(KEY_IS_CALL_PANEL_ENABLED, true);
        callNotificationEnabled = preferences.getBoolean(KEY_IS_CALL_NOTIFICATION_ENABLED, false);
    }
}
