/*
 * Tests the offline-mode settings screen with Robolectric against the ConnectionManager and
 * ConnectionStabilityMonitor singletons. The first test keeps a master unpaid and expects the
 * switch to revert and the subscription offer to open. The subscriber test turns offline mode on,
 * checks that both timeout labels show and that both fields take numbers, types values and pauses
 * the screen, which is when the values are saved. The last test types a value too large for a long
 * and expects the cached delay to stay at 60000.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.connection.ConnectionManager;
import app.connection.ConnectionStabilityMonitor;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 99: offline mode, a paid option, with its disconnect and ping timeouts. */
@RunWith(AppTestRunner.class)
public class SettingsOfflineModeActivityTest {

    @Test
    public void unpaidMasterIsOfferedTheSubscriptionInsteadOfOfflineMode() {
        Accounts.master(true);
        // Resets the singleton first so state left by an earlier test cannot make the switch start
        // on.
        ConnectionManager.instance.setOfflineModeEnabled(false);
        SettingsOfflineModeActivity activity = Robolectric.buildActivity(SettingsOfflineModeActivity.class).setup().get();
        assertFalse(activity.offlineSwitch.isChecked());
        activity.offlineSwitch.performClick();
        // The switch is checked again after the click: without a subscription it must fall back to
        // off.
        assertFalse(activity.offlineSwitch.isChecked());
        assertFalse(ConnectionManager.instance.isOfflineAllowed());
        assertEquals(SubscriptionDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscriberTurnsOfflineModeOnAndKeepsTimeouts() {
        Accounts.master(true);
        Accounts.subscribe();
        ConnectionManager.instance.setOfflineModeEnabled(false);
        ActivityController<SettingsOfflineModeActivity> controller = Robolectric.buildActivity(SettingsOfflineModeActivity.class).setup();
        SettingsOfflineModeActivity activity = controller.get();
        activity.offlineSwitch.performClick();
        assertTrue(ConnectionManager.instance.isOfflineAllowed());
        View screen = activity.getWindow().getDecorView();
        assertNotNull(Ui.find(screen, activity.getString(R.string.profile_offline_timeout)));
        assertNotNull(Ui.find(screen, activity.getString(R.string.profile_ping_timeout)));
        // Both fields must accept digits only, as TYPE_CLASS_NUMBER without extra flags.
        assertEquals(InputType.TYPE_CLASS_NUMBER, activity.offlineTimeoutText.getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, activity.pingTimeoutText.getInputType());
        activity.offlineTimeoutText.setText("30000");
        activity.pingTimeoutText.setText("500");
        // Pausing the screen is the step that writes the typed timeouts; nothing is checked before
        // it.
        controller.pause();
        ConnectionStabilityMonitor monitor = ConnectionStabilityMonitor.instance;
        // The offline timeout is read straight from the salon_preferences file under the monitor's
        // key, with 0 meaning it was never written.
        assertEquals(30000L, activity.getSharedPreferences("salon_preferences", 0).getLong(monitor.getTimeoutKey(), 0));
        // Clears the cached ping timeout so getPingTimeout has to read the saved value instead of
        // returning an earlier one.
        monitor.cachedPingTimeout = null;
        assertEquals(500L, monitor.getPingTimeout());
    }

    @Test
    public void timeoutTooLargeForALongKeepsTheStoredTimeout() {
        Accounts.master(true);
        ActivityController<SettingsOfflineModeActivity> controller = Robolectric.buildActivity(SettingsOfflineModeActivity.class).setup();
        // Twenty nines exceed Long.MAX_VALUE (about 9.22e18, nineteen digits), so the text cannot
        // be parsed as a long.
        controller.get().offlineTimeoutText.setText("99999999999999999999");
        controller.pause();
        // The cached delay must stay at 60000, the value held before the entry, rather than change
        // because of the overflowing text.
        assertEquals(60000L, (long) ConnectionStabilityMonitor.instance.cachedDelay);
    }
}
