/*
 * Onboarding step with id 1, done when the contact list for the current user is non-empty. launch
 * restarts MainActivity on the client list, clearing activities above it and skipping the contact
 * request, then finishes the caller.
 */
package app.tasks.checks;

import android.app.Activity;
import android.content.Intent;

import rx.functions.Action1;

import app.onboarding.SetupTask;
import app.storage.SalonUtils;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.MainActivity;

public class ConsumableTask extends SetupTask {
    @Override
    public int getTaskId() {
        return 1;
    }

    @Override
    public void launch(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_CLIENTS_LIST, "true");
        intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void check(Activity activity, Action1<Boolean> callback) {
        callback.call(!SalonUtils.getContactList(GlobalData.getInstance().getCurrentUser()).isEmpty());
    }
}
