/*
 * Onboarding step with id 4, done when the current master has at least one service with a
 * non-empty description. launch opens ProfileServicesActivity and leaves the caller open.
 */
package app.tasks.checks;

import app.storage.SalonUtils;

import android.app.Activity;
import android.text.TextUtils;

import java.util.List;

import rx.functions.Action1;

import app.onboarding.SetupTask;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Service;
import ru.dalvetix.screens.profile.ProfileServicesActivity;

public class ServicesTask extends SetupTask  {
    @Override
    public int getTaskId() {
        return 4;
    }

    @Override
    public void check(Activity activity, Action1<Boolean> callback) {
        List<Service> services = SalonUtils.getServicesByMaster(GlobalData.getInstance().getMaster().id);
        Service res = null;
        // A null list counts as no services, so the callback gets false. The scan stops at the
        // first match.
        if (services != null) {
            for (Object item : services) {
                if (hasServiceName(((Service) item))) {
                    res = (Service) item;
                    break;
                }
            }
        }
        callback.call(res != null);
    }

    /**
     * Checks the description, not a name. A null or empty description fails.
     */
    public static boolean hasServiceName(Service ss) {
        return !TextUtils.isEmpty(ss.getDescription());
    }

    @Override
    public void launch(Activity activity) {
        ProfileServicesActivity.start(activity);
    }
}
