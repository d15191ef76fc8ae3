/*
 * Tests for the master's reminder screen, each checked against settings re-read from the backend.
 * The first opens the single reminder row, edits its text in EditReminderActivity and hands the
 * result back to the list screen by hand. It then waits until the server has the new text with the
 * push flag still set. The second clicks the off segment and checks that the server flag is
 * cleared and the reminder layout is hidden.
 */
package ru.dalvetix.screens.master_sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.leeloostore.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.model.SmsSettings;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 66: the master's "1 hour before" reminder is on by default, its text can be edited, and switching off clears it. */
@RunWith(AppTestRunner.class)
public class MasterRemindSettingsActivityTest {

    private static SmsSetting serverSetting() {
        // Fetches the settings synchronously through Ui.call and picks the master-targeted entry
        // for key 1. It runs again on every poll, so each wait sees fresh server state.
        return Ui.<SmsSettings>call(cb -> RequestManager.getInstance().getMasterSmsSettings(cb)).findSetting(1, SmsSetting.Target.master);
    }

    @Test
    public void editedReminderTextIsSaved() {
        Accounts.master(true);
        MasterRemindSettingsActivity activity = Robolectric.buildActivity(MasterRemindSettingsActivity.class).setup().get();
        // Index 1 of the switch is the on segment, so the reminder starts enabled; clicking child
        // 0 in the other test turns it off.
        assertEquals(1, activity.smsSwitch.getSelected());
        assertEquals(1, activity.templateList.getChildCount());
        activity.templateList.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        EditReminderActivity edit = Robolectric.buildActivity(EditReminderActivity.class, opened).setup().get();
        edit.textField.setText("Visit of %{client_name} on %{date} at %{start_time}");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Robolectric does not pass results between activities on its own, so the edit screen's
        // result intent is delivered to the list screen here.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // Saving reaches the server asynchronously, so the test polls until the new text arrives.
        Ui.idleUntil(() -> "Visit of %{client_name} on %{date} at %{start_time}".equals(serverSetting().push_text));
        assertTrue(serverSetting().is_send_push_by_android);
    }

    @Test
    public void switchingOffClearsPushOnServer() {
        Accounts.master(true);
        MasterRemindSettingsActivity activity = Robolectric.buildActivity(MasterRemindSettingsActivity.class).setup().get();
        activity.smsSwitch.getChildAt(0).performClick();
        Ui.idleUntil(() -> !MasterRemindSettingsActivity.isNotificationsEnabled());
        assertFalse(serverSetting().is_send_push_by_android);
        assertEquals(View.GONE, activity.notificationLayout.getVisibility());
    }
}
