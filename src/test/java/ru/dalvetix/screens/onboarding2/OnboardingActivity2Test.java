package ru.dalvetix.screens.onboarding2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.leeloostore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.registration.activity.RegistrationFlowActivity;
import testing.Accounts;
import testing.AppTestRunner;
import testing.Ui;

/** Job 1: the launcher sends each user to the right first screen. */
@RunWith(AppTestRunner.class)
public class OnboardingActivity2Test {

    private OnboardingActivity2 launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(OnboardingActivity2.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OnboardingActivity2.class, intent).setup().get();
    }

    @Test
    public void freshStartShowsWelcomePageWithSignInAndSignUp() {
        OnboardingActivity2 activity = launch();
        assertEquals(4, activity.pager.getCurrentItem());
        View signUp = activity.findViewById(R.id.frag_wel_btn_registration);
        assertTrue(signUp.isShown());
        signUp.performClick();
        Ui.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RegistrationFlowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishedMasterLandsOnMainScreen() {
        Accounts.master(true);
        OnboardingActivity2 activity = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unfinishedMasterLandsOnRegistrationFlow() {
        Accounts.master(false);
        OnboardingActivity2 activity = launch();
        assertEquals(RegistrationFlowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
