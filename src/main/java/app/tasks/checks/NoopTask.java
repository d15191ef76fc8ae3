/*
 * Placeholder step with id 0 that does nothing on launch and always reports itself complete.
 */
package app.tasks.checks;

import android.app.Activity;

import rx.functions.Action1;

import app.onboarding.SetupTask;

public class NoopTask extends SetupTask {
    @Override
    public int getTaskId() {
        return 0;
    }
    @Override
    public void launch(Activity activity) {
    }
    @Override
    public void check(Activity activity, Action1<Boolean> callback) {
        callback.call(true);
    }
}
