/*
 * Onboarding step with id 7, judged by the current master's photos. launch restarts MainActivity
 * on settings and finishes the caller.
 */
package app.tasks.checks;

import android.app.Activity;
import android.content.Intent;

import app.storage.SalonUtils;

import rx.functions.Action1;

import app.onboarding.SetupTask;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.MainActivity;

public class MasterClientsTask extends SetupTask {
    @Override
    public int getTaskId() {
        return 7;
    }

    @Override
    public void launch(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_SETTINGS, "true");
        intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void check(Activity activity, Action1<Boolean> callback) {
        // Needs more than nine photos: nine gives false, ten gives true.
        callback.call(SalonUtils.getMasterPhotos(GlobalData.getInstance().getMaster()).size() > 9);
    }
}
