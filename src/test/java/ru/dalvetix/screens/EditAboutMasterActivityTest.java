/*
 * Edits the "about me" text starting from the marketplace block. The fix action
 * "about_info_presence" on NewClientsFragment opens EditAboutMasterActivity filled with the
 * current text. The test replaces the text, saves through the menu, hands the OK result back to
 * the host, and waits until the account holds the new text.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.leeloostore.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import app.profile.NewClientsFragment;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 56: edit "about me" from the marketplace block and save it to the server. */
@RunWith(AppTestRunner.class)
public class EditAboutMasterActivityTest {

    @Test
    public void savedTextReachesServer() {
        // The local about text is set before the host is built, so the editor opens showing "Old".
        Accounts.master(true).about = "Old";
        NewClientsActivity host = Robolectric.buildActivity(NewClientsActivity.class).setup().get();
        NewClientsFragment fragment = (NewClientsFragment) host.getSupportFragmentManager()
                .findFragmentByTag(host.getFragmentTag());
        NewClientsFragment.handleFixAction(fragment, "about_info_presence");
        Intent opened = shadowOf(host).getNextStartedActivity();
        EditAboutMasterActivity editor = Robolectric.buildActivity(EditAboutMasterActivity.class, opened).setup().get();
        assertEquals("Old", editor.aboutText.getText().toString());
        editor.aboutText.setText("Colorist, 10 years");
        // A RoboMenuItem carrying the save id stands in for tapping the toolbar action.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor and the host are built separately, so the result is delivered to the host by
        // hand before the test waits for the account to change.
        shadowOf(host).receiveResult(opened, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Ui.idleUntil(() -> "Colorist, 10 years".equals(Accounts.me().about));
    }
}
