/*
 * Onboarding step with id 2, whose completion is read from the id list saved in shared
 * preferences. launch opens SmsSettingsActivity and leaves the calling activity open.
 */
package app.tasks.checks;

import android.app.Activity;

import rx.functions.Action1;

import app.onboarding.SetupTask;

import ru.dalvetix.SalonApp;
import ru.dalvetix.screens.SmsSettingsActivity;

public class SmsSettingsTask extends SetupTask {
    @Override
    public int getTaskId() {
        return 2;
    }

    @Override
    public void check(Activity activity, Action1<Boolean> callback) {
        callback.call(isCompleted(SalonApp.instance));
    }

    @Override
    public void launch(Activity activity) {
        SmsSettingsActivity.start(activity);
    }
}
