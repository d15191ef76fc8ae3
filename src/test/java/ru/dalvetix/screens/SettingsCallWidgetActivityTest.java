/*
 * Checks the call widget setting with Robolectric and a fake SMS module. openFromSettings goes
 * through the main screen's settings page to the widget screen, asserts it was the one started,
 * and returns its controller so a test can pause and stop it. call sends a phone-state broadcast
 * to the application, which the tests use to simulate a ringing call and its end. With a
 * subscription the switch turns on the module's auto-send and, once the screen stops, its call
 * panel flag; after a call ends, a client quick menu starts, whose add action fills in the
 * caller's number. Without a subscription the switch stays off and the subscription offer opens.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.client.ui.CustomerCreateFragment;
import app.client.ui.SettingsFragment;
import ru.dalvetix.screens.subscription.SubscriptionDialogActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.FakeSmsModule;
import testing.Screens;
import testing.Ui;

/** Job 69: the call widget (paid feature call_panel) switches the module's call panel on; calls then open the client menu. */
@RunWith(AppTestRunner.class)
public class SettingsCallWidgetActivityTest {

    /**
     * Kept as a field so the main screen built in openFromSettings stays referenced while the
     * widget screen built from its intent is used.
     */
    private MainActivity main;

    private ActivityController<SettingsCallWidgetActivity> openFromSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_SETTINGS, SettingsFragment.class);
        main.findViewById(R.id.profile_call_widget_settings).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsCallWidgetActivity.class.getName(), opened.getComponent().getClassName());
        // Returns the controller after setup, not the activity, so tests can drive pause and stop
        // themselves.
        return Robolectric.buildActivity(SettingsCallWidgetActivity.class, opened).setup();
    }

    /**
     * Builds a PHONE_STATE broadcast with the call state and number extras and idles once so
     * receivers run before the next step.
     */
    private void call(String state, String number) {
        Intent intent = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Ui.idleUntil(() -> true);
    }

    @Test
    public void subscribedMasterSwitchesCallPanelOn() {
        Accounts.master(true);
        Accounts.subscribe();
        // Installs the fake module the widget screen talks to; autoSend and config are read from
        // it to see what the screen did.
        FakeSmsModule module = FakeSmsModule.install();
        ActivityController<SettingsCallWidgetActivity> controller = openFromSettings();
        SettingsCallWidgetActivity widget = controller.get();
        // The switch starts off, so the click that follows turns it on rather than off.
        assertFalse(widget.callWidgetSwitch.isChecked());
        widget.callWidgetSwitch.performClick();
        assertTrue(module.autoSend);
        assertEquals(View.VISIBLE, widget.settingsLayout.getVisibility());
        // The call panel flag is checked only after pause and stop, so the screen's lifecycle
        // calls are where this test expects it to be written.
        controller.pause().stop();
        assertTrue(module.config.getBoolean("SmsAppSettings.KEY_IS_CALL_PANEL_ENABLED"));
        call(TelephonyManager.EXTRA_STATE_RINGING, "+5511988887777");
        // The idle broadcast carries a null number, so the menu opened next depends on the number
        // from the ringing broadcast.
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The quick menu is started from the application context, not from an activity, so it is
        // read from the application's shadow.
        Intent menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomerQuickMenuActivity.class.getName(), menu.getComponent().getClassName());
    }

    @Test
    public void endedCallOffersToAddTheCallerWithTheNumberPrefilled() {
        Accounts.master(true);
        Accounts.subscribe();
        FakeSmsModule.install();
        ActivityController<SettingsCallWidgetActivity> controller = openFromSettings();
        controller.get().callWidgetSwitch.performClick();
        controller.pause().stop();
        call(TelephonyManager.EXTRA_STATE_RINGING, "+5511988887777");
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CustomerQuickMenuActivity quick = Robolectric.buildActivity(CustomerQuickMenuActivity.class, menu).setup().get();
        quick.findViewById(R.id.ll_add_master).performClick();
        // The add action starts the contact screen, and its create fragment sits in the
        // activity_contact_container slot.
        ContactActivity add = Robolectric.buildActivity(ContactActivity.class, shadowOf(quick).getNextStartedActivity()).setup().get();
        CustomerCreateFragment form = (CustomerCreateFragment) add.getSupportFragmentManager().findFragmentById(R.id.activity_contact_container);
        // The number from the ringing broadcast must arrive in the phone field unchanged.
        assertEquals("+5511988887777", form.phoneView.getFullPhone().number);
    }

    @Test
    public void withoutSubscriptionSwitchFallsBackAndOffersSubscription() {
        Accounts.master(true);
        FakeSmsModule module = FakeSmsModule.install();
        SettingsCallWidgetActivity widget = openFromSettings().get();
        widget.callWidgetSwitch.performClick();
        // Without a subscription the switch must snap back to off and leave auto-send untouched.
        assertFalse(widget.callWidgetSwitch.isChecked());
        assertFalse(module.autoSend);
        Intent offer = shadowOf(widget).getNextStartedActivity();
        assertEquals(SubscriptionDialogActivity.class.getName(), offer.getComponent().getClassName());
        // The offer names call_panel in the feature extra, matching the gated feature.
        assertEquals("call_panel", offer.getStringExtra("SubscriptionDialogActivity.EXTRA_FEATURE"));
    }
}
