/*
 * Exercises email sign-in through LoginActivity for a finished master, an unfinished master and
 * rejected input. Each test creates an account through the test helpers and clears the stored
 * session, so the login screen has to authenticate for real. It then types into the screen through
 * signIn. Success is judged from the next started activity, the request manager's logged-in flag,
 * the global master and the saved auth type.
 */
package ru.dalvetix.screens.registration.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.callbacks.RequestManager;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.MainActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 9: sign in with email and password. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    /**
     * Builds a fresh LoginActivity on each call, so several attempts in one test each use their
     * own screen; the returned activity is used to inspect what it started.
     */
    private static LoginActivity signIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.frag_entr_ed_login)).setText(email);
        ((EditText) activity.findViewById(R.id.frag_entr_ed_password)).setText(password);
        activity.findViewById(R.id.fragm_entr_btn_enter).performClick();
        return activity;
    }

    @Test
    public void finishedMasterSignsInAndOpensMainScreen() {
        String email = Accounts.master(true).email;
        // Without clearing the session left by the account helper, the isLoggedIn check below
        // would pass whether or not this login worked.
        RequestManager.getInstance().clearSession();
        LoginActivity activity = signIn(email, Accounts.PASSWORD);
        Ui.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(RequestManager.getInstance().isLoggedIn());
        assertEquals(email, GlobalData.getInstance().getMaster().email);
        // The sign-in method is recorded under auth_type in the salon_preferences file.
        assertEquals("email", activity.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).getString("auth_type", null));
    }

    @Test
    public void unfinishedMasterIsSentBackToRegistration() {
        String email = Accounts.master(false).email;
        RequestManager.getInstance().clearSession();
        LoginActivity activity = signIn(email, Accounts.PASSWORD);
        Ui.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // An account whose registration is not finished goes to the registration flow instead of
        // the main screen.
        assertEquals(RegistrationFlowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badInputShowsToastAndWrongPasswordKeepsSignedOut() {
        String email = Accounts.master(true).email;
        RequestManager.getInstance().clearSession();
        // Empty fields and an address without an at sign are each rejected with their own toast
        // text.
        signIn("", "");
        assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast());
        signIn("anna.example.com", Accounts.PASSWORD);
        assertEquals("Enter a valid email address.", ShadowToast.getTextOfLatestToast());
        RequestManager.getInstance().errorDialog = null;
        LoginActivity activity = signIn(email, "wrong1");
        // ProgressDialog extends AlertDialog, so the loading spinner must be excluded to wait for
        // the actual error alert.
        Ui.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Wrong password.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(RequestManager.getInstance().isLoggedIn());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
