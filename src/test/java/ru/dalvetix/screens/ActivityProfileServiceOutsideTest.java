package ru.dalvetix.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.connection.ConnectionManager;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 58: switch "work outside the salon" on from the profile. */
@RunWith(AppTestRunner.class)
public class ActivityProfileServiceOutsideTest {

    @Test
    public void switchOnIsSaved() {
        Accounts.master(true);
        ActivityProfileServiceOutside activity = Robolectric.buildActivity(ActivityProfileServiceOutside.class).setup().get();
        assertFalse(activity.offlineModeSwitch.isChecked());
        activity.offlineModeSwitch.performClick();
        Ui.idleUntil(() -> Accounts.me().isServiceOutsideAllowed());
        assertTrue(activity.offlineModeSwitch.isChecked());
    }

    @Test
    public void offlineSwitchRevertsAndSendsNothing() {
        Accounts.master(true);
        ActivityProfileServiceOutside activity = Robolectric.buildActivity(ActivityProfileServiceOutside.class).setup().get();
        ConnectionManager.instance.state = ConnectionManager.ConnectionState.OFFLINE;
        activity.offlineModeSwitch.performClick();
        ConnectionManager.instance.state = ConnectionManager.ConnectionState.ONLINE;
        assertFalse(activity.offlineModeSwitch.isChecked());
        assertFalse(Accounts.me().isServiceOutsideAllowed());
    }
}
