/*
 * Onboarding step with id 3. Its completion comes only from the id list saved in shared
 * preferences, read with the application context. launch opens OperationTimeChooseActivity without
 * finishing the caller.
 */
package app.tasks.checks;

import android.app.Activity;

import app.db.ActiveQuery;

import rx.functions.Action1;

import app.onboarding.SetupTask;

import ru.dalvetix.SalonApp;
import ru.dalvetix.screens.OperationTimeChooseActivity;

public class OperationTimeTask extends SetupTask {
    @Override
    public int getTaskId() {
        return 3;
    }

    @Override
    public void check(Activity activity, Action1<Boolean> callback) {
        callback.call(isCompleted(SalonApp.instance));
    }

    @Override
    public void launch(Activity activity) {
        ActiveQuery.startActivity(activity, OperationTimeChooseActivity.class);
    }
}
