package app.salon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.log.CrashLogger;
import app.sms2.SmsAppSettings;
import app.sms2.SmsServiceManager;

import ru.dalvetix.screens.CustomerQuickMenuActivity;
import ru.dalvetix.screens.MainActivity;

/**
 * Registered by MainActivity for phone state and outgoing calls. When a call with a number ends
 * while the call panel is on, the client quick menu opens with the number (add the client, add a
 * visit, open the calendar).
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    public final MainActivity activity;
    public String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    public String phoneNumber;

    public PhoneStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null) {
            return;
        }
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && !TelephonyManager.EXTRA_STATE_IDLE.equals(lastState)) {
            // A call has just ended.
            if (!TextUtils.isEmpty(phoneNumber) && !activity.isFinishing() && isCallPanelOn(context)) {
                CrashLogger.instance.log("PhoneStateReceiver", "call ended, quick menu");
                Intent menuIntent = new Intent(context, CustomerQuickMenuActivity.class);
                menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                menuIntent.putExtra("contact_phone", phoneNumber);
                context.startActivity(menuIntent);
            }
            phoneNumber = null;
        }
        lastState = state;
    }

    /**
     * The panel shows only while the call widget (a paid feature, switched on in
     * SettingsCallWidgetActivity) and its panel setting are on.
     */
    public static boolean isCallPanelOn(Context context) {
        return SmsServiceManager.instance != null && SmsServiceManager.instance.isRemoteSmsEnabled()
                && new SmsAppSettings(context).callPanelEnabled;
    }
}
