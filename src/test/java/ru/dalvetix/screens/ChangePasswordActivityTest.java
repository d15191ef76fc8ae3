/*
 * Exercises the password change flow. settings() opens MainActivity on the settings page. login()
 * runs LoginRunnable directly on the test thread and waits until its callback stores a result. The
 * first test goes from the settings row to ChangePasswordActivity and submits the old and new
 * passwords. It then checks four things: the toast, a new session key, a failed login with the old
 * password and a successful one with the new password. The second test checks the toast for a
 * mismatched pair, and that the settings row is hidden once auth_type is "facebook".
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.leeloostore.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.api.callbacks.LoginRunnable;
import app.api.callbacks.RequestManager;
import app.client.ui.SettingsFragment;
import retrofit.RetrofitError;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Screens;
import testing.Ui;

/** Job 11: change the password from Settings. */
@RunWith(AppTestRunner.class)
public class ChangePasswordActivityTest {

    private static MainActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.page(main, MainActivity.FragmentType.FRAGMENT_SETTINGS, SettingsFragment.class);
        return main;
    }

    /**
     * The reference ends up holding whatever the callback delivers. The assertions below expect a
     * Master on success and a RetrofitError on failure. An AtomicReference is used so that the
     * lambda passed to the wait can read the value.
     */
    private static Object login(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        AtomicReference<Object> result = new AtomicReference<>();
        // run() is called directly instead of on a thread, and the wait then lets any posted
        // callback arrive.
        new LoginRunnable(RequestManager.getInstance(), params, Accounts.callback(result)).run();
        Ui.idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void newPasswordReplacesTheOldOneAndKeepsTheSession() {
        String email = Accounts.master(true).email;
        MainActivity main = settings();
        main.findViewById(R.id.profile_change_password).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, opened).setup().get();
        // The key is read before submitting, so the comparison afterwards shows that a new session
        // key was issued while the user stayed logged in.
        String oldKey = RequestManager.getInstance().getSessionKey();
        ((EditText) activity.findViewById(R.id.change_password_old_password)).setText(Accounts.PASSWORD);
        ((EditText) activity.findViewById(R.id.change_password_new_password)).setText("secret34");
        ((EditText) activity.findViewById(R.id.change_password_new_password_again)).setText("secret34");
        activity.findViewById(R.id.change_password_change).performClick();
        Ui.idleUntil(activity::isFinishing);
        assertEquals("The password has been changed", ShadowToast.getTextOfLatestToast());
        assertNotEquals(oldKey, RequestManager.getInstance().getSessionKey());
        // After the change, logging in with the old password must fail with a RetrofitError
        // instead of returning a Master.
        assertTrue(login(email, Accounts.PASSWORD) instanceof RetrofitError);
        assertEquals(email, ((ru.dalvetix.model.Master) login(email, "secret34")).email);
    }

    @Test
    public void mismatchStaysOnScreenAndRowHiddenForSocialSignIn() {
        Accounts.master(true);
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.change_password_old_password)).setText(Accounts.PASSWORD);
        ((EditText) activity.findViewById(R.id.change_password_new_password)).setText("secret34");
        ((EditText) activity.findViewById(R.id.change_password_new_password_again)).setText("secret43");
        // There is no wait after this click, so the mismatch toast is expected to appear
        // synchronously, before any network call.
        activity.findViewById(R.id.change_password_change).performClick();
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        // commit() writes synchronously, so the settings screen built on the next line already
        // reads auth_type as "facebook".
        activity.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE).edit().putString("auth_type", "facebook").commit();
        assertEquals(View.GONE, settings().findViewById(R.id.profile_change_password).getVisibility());
    }
}
