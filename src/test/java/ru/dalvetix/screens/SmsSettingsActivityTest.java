/*
 * Tests the client SMS reminder settings screen and its two child screens with Robolectric, a
 * server fake and a fake SMS module. The switch turns reminders on, after which the template list
 * fills; a row opens the edit screen, whose result goes back to the settings screen, and the
 * server's setting for the 24-hour period is then read through serverSetting. One test wraps the
 * API in a counting proxy to check that turning the switch on sends the reminder setting exactly
 * once. Others check that an unknown template parameter keeps the edit screen open, and that
 * ignoring failed sends from the problems screen clears the warning.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import com.leeloostore.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import testing.FakeSmsModule;
import app.sms2.SmsServiceManager;
import app.ui.sms.settings.SmsSettingsFragment;
import ru.dalvetix.api.SalonsAPI;
import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.model.SmsSettings;
import ru.dalvetix.screens.settings.EditNotificationActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 64: switch client SMS reminders on, change the "24 h before" text, handle the SMS module's failed sends. */
@RunWith(AppTestRunner.class)
public class SmsSettingsActivityTest {

    /**
     * Fetches the master's SMS settings from the server and returns the customer-targeted entry
     * for the given period in hours.
     */
    private static SmsSetting serverSetting(int period) {
        return Ui.<SmsSettings>call(cb -> RequestManager.getInstance().getMasterSmsSettings(cb)).findSetting(period, SmsSetting.Target.customer);
    }

    @Test
    public void enableAndEditDayBeforeReminder() {
        Accounts.master(true);
        // Marks the SMS module as not installed, so these flows run without it.
        FakeSmsModule.absent();
        SmsSettingsActivity activity = Robolectric.buildActivity(SmsSettingsActivity.class).setup().get();
        SmsSettingsFragment fragment = (SmsSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getFragmentTag());
        // The notification block is hidden until reminders are switched on.
        assertEquals(View.GONE, fragment.notificationLayout.getVisibility());
        fragment.smsSwitch.performClick();
        // Waits both for the manager to report reminders on and for exactly one template row, the
        // one opened below.
        Ui.idleUntil(() -> SmsServiceManager.instance.isNotificationsEnabled() && fragment.templateList.getChildCount() == 1);
        assertEquals(View.VISIBLE, fragment.notificationLayout.getVisibility());
        fragment.templateList.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        EditNotificationActivity edit = Robolectric.buildActivity(EditNotificationActivity.class, opened).setup().get();
        // The one row holds the 24-hour setting, the reminder read back later with
        // serverSetting(24).
        assertEquals(24, edit.setting.period);
        // The text uses the %{client_name} and %{start_time} parameters, which the editor accepts,
        // unlike the one in the rejection test.
        edit.notificationText.setText("Hi %{client_name}, see you at %{start_time}");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Passes the editor's result back by hand, since Robolectric does not deliver it on its
        // own.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Ui.idleUntil(() -> "Hi %{client_name}, see you at %{start_time}".equals(serverSetting(24).sms_text));
        // The saved setting must also say the reminder is sent by Android.
        assertTrue(serverSetting(24).is_send_sms_by_android);
    }

    @Test
    public void switchingOnSendsTheReminderSettingOnce() {
        Accounts.master(true);
        FakeSmsModule.absent();
        SmsSettingsActivity activity = Robolectric.buildActivity(SmsSettingsActivity.class).setup().get();
        SmsSettingsFragment fragment = (SmsSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getFragmentTag());
        SalonsAPI server = ApiProvider.api;
        AtomicInteger puts = new AtomicInteger();
        // Wraps the real API in a dynamic proxy that counts putSmsNotificationSettings calls and
        // forwards every call unchanged to the saved instance.
        ApiProvider.api = (SalonsAPI) Proxy.newProxyInstance(SalonsAPI.class.getClassLoader(), new Class<?>[]{SalonsAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("putSmsNotificationSettings")) {
                puts.incrementAndGet();
            }
            // Forwarding through method.invoke keeps real server behaviour, so only the count is
            // added.
            return method.invoke(server, args);
        });
        try {
            fragment.smsSwitch.performClick();
            Ui.idleUntil(() -> SmsServiceManager.instance.isNotificationsEnabled());
            // Lets remaining queued work finish, so a second put sent after the switch settles
            // would still be counted.
            Ui.settle();
        } finally {
            // Restores the real API in finally so a failed wait cannot leave the proxy in place
            // for later tests.
            ApiProvider.api = server;
        }
        // Exactly one put: none would mean the setting was not sent, two would mean it was sent
        // twice.
        assertEquals(1, puts.get());
    }

    @Test
    public void unknownTemplateParameterIsRejected() {
        Accounts.master(true);
        SmsSetting setting = serverSetting(24);
        // The editor is fed a setting already marked as sent by Android, through its extra,
        // without going through the settings screen.
        setting.is_send_sms_by_android = true;
        Intent intent = new Intent().putExtra(EditNotificationActivity.EXTRA_SMS_SETTINGS, setting);
        EditNotificationActivity edit = Robolectric.buildActivity(EditNotificationActivity.class,
                intent.setClassName("com.leeloostore", EditNotificationActivity.class.getName())).setup().get();
        // %{client} is not one of the parameters used in the accepted template above.
        edit.notificationText.setText("Hi %{client}");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        // A rejected template leaves the result at RESULT_CANCELED and keeps the editor open for
        // correction.
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void moduleProblemsAreIgnoredFromTheProblemsScreen() {
        Accounts.master(true);
        FakeSmsModule module = FakeSmsModule.install();
        module.problems = true;
        // Asks the manager to connect, with no follow-up action, and waits until it is connected
        // so the problems flag is visible when the screen opens.
        SmsServiceManager.instance.runWhenConnected(null);
        Ui.idleUntil(() -> SmsServiceManager.instance.isConnected());
        SmsSettingsActivity activity = Robolectric.buildActivity(SmsSettingsActivity.class).setup().get();
        SmsSettingsFragment fragment = (SmsSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getFragmentTag());
        assertEquals(View.VISIBLE, fragment.problemsText.getVisibility());
        fragment.problemsText.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        SmsProblemsActivity problems = Robolectric.buildActivity(SmsProblemsActivity.class, opened).setup().get();
        problems.ignoreButton.performClick();
        assertTrue(module.ignoredFailed);
        // Only the problems screen's result code is returned; no data intent is needed for the
        // warning to be rechecked.
        shadowOf(activity).receiveResult(opened, shadowOf(problems).getResultCode(), null);
        // After the ignore, the warning text must be hidden.
        assertEquals(View.GONE, fragment.problemsText.getVisibility());
    }
}
