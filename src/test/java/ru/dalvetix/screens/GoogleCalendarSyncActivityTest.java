/*
 * Drives the calendar sync settings screen through its two switches. For a master without a
 * subscription, tapping sync starts the subscription dialog and leaves sync off. For a subscriber,
 * the same tap starts an account picker for a result. The whole-day switch keeps its last state in
 * a freshly built instance of the screen. Each test creates its master first, and the sync flag
 * can be set through the static setSyncOn before the screen is built.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;

/**
 * Job 100: Google Calendar sync is a paid option; a subscriber is taken to the Google account picker; the
 * whole-day switch (on: ignore them) keeps the state it is set to.
 */
@RunWith(AppTestRunner.class)
public class GoogleCalendarSyncActivityTest {

    @Test
    public void unpaidMasterIsOfferedTheSubscription() {
        Accounts.master(true);
        GoogleCalendarSyncActivity activity = Robolectric.buildActivity(GoogleCalendarSyncActivity.class).setup().get();
        // Without a subscription the tap must not turn sync on, neither on the switch nor in the
        // stored setting that isSyncOn reads.
        activity.syncSwitch.performClick();
        assertFalse(activity.syncSwitch.isChecked());
        assertFalse(GoogleCalendarSyncActivity.isSyncOn(activity));
        assertEquals(SubscriptionDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscriberChoosesAGoogleAccount() {
        Accounts.master(true);
        Accounts.subscribe();
        GoogleCalendarSyncActivity activity = Robolectric.buildActivity(GoogleCalendarSyncActivity.class).setup().get();
        activity.syncSwitch.performClick();
        // The picker must be started for a result, not plainly, and its intent limits the choice
        // to accounts of the com.google type.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, picker.requestCode);
        assertEquals("com.google", picker.intent.getStringArrayExtra("allowableAccountTypes")[0]);
    }

    @Test
    public void wholeDaySwitchTurnedBackOnStaysOn() {
        Accounts.master(true);
        // Sync is turned on in stored settings through the application context before the screen
        // is built, so the screen starts with sync enabled.
        GoogleCalendarSyncActivity.setSyncOn(RuntimeEnvironment.getApplication(), true);
        GoogleCalendarSyncActivity activity = Robolectric.buildActivity(GoogleCalendarSyncActivity.class).setup().get();
        assertEquals("Ignore whole-day events", activity.wholeDaySwitch.getText().toString());
        // Two clicks move the switch away and back. The assertion then builds a second activity,
        // so the checked state has to come from stored settings, not from the first activity's
        // view.
        activity.wholeDaySwitch.performClick();
        activity.wholeDaySwitch.performClick();
        assertTrue(Robolectric.buildActivity(GoogleCalendarSyncActivity.class).setup().get().wholeDaySwitch.isChecked());
    }
}
