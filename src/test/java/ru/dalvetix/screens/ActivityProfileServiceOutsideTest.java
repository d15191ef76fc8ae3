/*
 * Toggles the "work outside the salon" switch on the profile screen. When online, one click must
 * set the account flag and leave the switch on. While the shared ConnectionManager reports
 * OFFLINE, the click must leave both the switch and the account flag off.
 */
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
        assertFalse(activity.serviceOutsideSwitch.isChecked());
        activity.serviceOutsideSwitch.performClick();
        // The wait is on the saved account flag, not on the switch. The switch is then checked to
        // confirm it stayed on after the save.
        Ui.idleUntil(() -> Accounts.me().isServiceOutsideAllowed());
        assertTrue(activity.serviceOutsideSwitch.isChecked());
    }

    @Test
    public void offlineSwitchRevertsAndSendsNothing() {
        Accounts.master(true);
        ActivityProfileServiceOutside activity = Robolectric.buildActivity(ActivityProfileServiceOutside.class).setup().get();
        // The state is forced on the shared ConnectionManager instance. It is set back to ONLINE
        // right after the click, before any assertion can fail, so later tests do not start
        // offline.
        ConnectionManager.instance.state = ConnectionManager.ConnectionState.OFFLINE;
        activity.serviceOutsideSwitch.performClick();
        ConnectionManager.instance.state = ConnectionManager.ConnectionState.ONLINE;
        assertFalse(activity.serviceOutsideSwitch.isChecked());
        assertFalse(Accounts.me().isServiceOutsideAllowed());
    }
}
