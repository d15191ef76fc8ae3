/*
 * Walks the forgot-password path. The link on the login screen starts PasswordRecoverActivity,
 * which is built from that recorded intent, given the account's email and submitted. The test then
 * waits for the result alert rather than the progress dialog and checks that it shows the
 * recovery-sent message. Finally it expects the alert's neutral button to close the screen.
 */
package ru.dalvetix.screens.registration.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 10: recover a forgotten password. */
@RunWith(AppTestRunner.class)
public class PasswordRecoverActivityTest {

    @Test
    public void forgotPasswordSendsRecoveryAndShowsSentMessage() {
        String email = Accounts.master(true).email;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.frag_entr_tv_forgot_pass).performClick();
        Ui.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        PasswordRecoverActivity activity = Robolectric.buildActivity(PasswordRecoverActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.recover_button_recover).performClick();
        // The ProgressDialog check skips the loading dialog, which is itself an AlertDialog
        // subclass.
        Ui.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.welcome_password_recover_sucess), shadowOf(dialog).getMessage().toString());
        // Tapping the neutral button is what finishes the recovery screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Ui.idleUntil(activity::isFinishing);
    }
}
