/*
 * Onboarding step with id 5, done when the local database has at least five events for the current
 * master in any state. Unlike the completed-events step, it filters on no state and makes no
 * server call. Its launch either restarts MainActivity or posts a sticky callback that opens the
 * day calendar.
 */
package app.tasks.checks;

import android.app.Activity;
import android.content.Intent;

import app.db.ActiveQuery;

import de.greenrobot.event.EventBus;

import app.client.ui.CalendarFragment;
import app.onboarding.CourseManager;
import app.onboarding.SetupTask;

import rx.functions.Action1;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.MainActivity;

public class MasterEventsTask extends SetupTask {
    @Override
    public int getTaskId() {
        return 5;
    }

    @Override
    public void launch(Activity activity) {
        if ("CourseManager.SOURCE_HELP".equals(CourseManager.instance.source)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_SKIP_CONTACT_REQUEST, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            EventBus.getDefault().postSticky(new MainActivity.PendingCallback(mainActivity -> {
                CalendarFragment.mode = CalendarFragment.CalendarMode.CALENDAR_DAY;
                mainActivity.showCalendarFragment();
            }));
        }
        activity.finish();
    }

    @Override
    public void check(Activity activity, Action1<Boolean> callback) {
        // A non-null current master is required. Four events yield false, five yield true.
        int count = ActiveQuery.from(Event.class)
                .where("MasterId = ?", GlobalData.getInstance().getMaster().id)
                .orderBy("Date ASC")
                .limit(5).count();
        callback.call(count > 4);
    }
}
