/*
 * Onboarding step with id 6, whose completion comes only from the id list saved in shared
 * preferences. launch restarts MainActivity on settings, starts ProfileMasterPersonalSiteActivity,
 * and finishes the caller.
 */
package app.tasks.checks;

import android.app.Activity;
import android.content.Intent;

import rx.functions.Action1;

import app.onboarding.SetupTask;

import ru.dalvetix.SalonApp;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.profile.ProfileMasterPersonalSiteActivity;

public class PersonalSiteTask extends SetupTask {

    @Override
    public int getTaskId() {
        return 6;
    }

    @Override
    public void check(Activity activity, Action1<Boolean> callback) {
        callback.call(isCompleted(SalonApp.instance));
    }

    @Override
    public void launch(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_SETTINGS, "true");
        intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        ProfileMasterPersonalSiteActivity.start(activity);
        activity.finish();
    }
}
