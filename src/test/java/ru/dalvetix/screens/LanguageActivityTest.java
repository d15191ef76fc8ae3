/*
 * Checks language selection end to end. The first test clears the signed-in user and starts the
 * welcome screen from the package's launch intent. It opens the language list from there, picks
 * the sixth entry and confirms. The list's result is then handed back to the welcome screen by
 * hand. The welcome screen must finish and start a restart intent whose screen opens on the first
 * page with Portuguese text. The second test confirms the same choice directly and reads a string
 * through the application context.
 */
package ru.dalvetix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.onboarding2.OnboardingActivity2;
import testing.AppTestRunner;
import testing.Ui;

/** Job 15: choose the app language. */
@RunWith(AppTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void portugueseChosenOnWelcomePageRestartsInPortuguese() {
        // Emits null as the current user, so nobody is signed in when the welcome screen starts.
        GlobalData.getInstance().currentUser.onNext(null);
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent makes the welcome screen start as it would from the home screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        OnboardingActivity2 welcome = Robolectric.buildActivity(OnboardingActivity2.class, launch).setup().get();
        welcome.findViewById(R.id.profile_language_selection_layout).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(welcome).getNextStartedActivityForResult();
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, opened.intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // Position 5 must hold Portuguese for the click below to choose it; the click passes
        // position and id 5 with no view.
        assertEquals("Portuguese", list.getAdapter().getItem(5));
        list.performItemClick(null, 5, 5);
        // The choice takes effect only through the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(activity::isFinishing);
        // Robolectric does not pass results between activities on its own, so the language
        // screen's result code and intent are delivered to the welcome screen here.
        shadowOf(welcome).receiveResult(opened.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        Intent restart = shadowOf(welcome).getNextStartedActivity();
        assertTrue(welcome.isFinishing());
        OnboardingActivity2 restarted = Robolectric.buildActivity(OnboardingActivity2.class, restart).setup().get();
        // The restarted screen builds its pages asynchronously, so its title view may be missing
        // at first.
        Ui.idleUntil(() -> restarted.findViewById(R.id.title) != null);
        assertEquals(0, restarted.pager.getCurrentItem());
        assertEquals("Sua agenda", ((TextView) restarted.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void confirmedLanguageReachesAppResources() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.list_view)).performItemClick(null, 5, 5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(activity::isFinishing);
        // The string is read through the application, not the finished activity, so the chosen
        // locale must reach app-wide resources.
        assertEquals("Cancelar", RuntimeEnvironment.getApplication().getString(R.string.cancel));
    }
}
