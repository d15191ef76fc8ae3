/*
 * Onboarding step with id 9, satisfied by at least five done events belonging to the current
 * master or to the host masters from SalonUtils. check first counts local rows. When none are
 * found, it may ask the server once per process for events from three months back to one month
 * ahead, then counts the done ones. launch either restarts MainActivity or posts a sticky callback
 * that MainActivity runs to show the day calendar.
 */
package app.tasks.checks;

import android.app.Activity;
import android.content.Intent;

import app.db.ActiveQuery;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.api.callbacks.RequestManager;
import app.client.ui.CalendarFragment;
import app.onboarding.CourseManager;
import app.onboarding.SetupTask;
import app.storage.SalonUtils;
import app.util.AppUtils;

import rx.functions.Action1;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.screens.MainActivity;
import ru.dalvetix.screens.onboarding_course.OnboardingStageActivity;

public class CompletedEventsTask extends SetupTask {
    /**
     * Static, so it is shared by all instances. Once set, a later check with zero local events
     * answers false without a request until the process restarts.
     */
    public static boolean serverChecked;

    @Override
    public int getTaskId() {
        return 9;
    }

    @Override
    public void launch(Activity activity) {
        // Opened from help, MainActivity is restarted directly. Otherwise a sticky EventBus post
        // keeps the callback for a later MainActivity subscriber, which switches the calendar to
        // day mode.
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
        List<Integer> users = new ArrayList<>();
        // A current master is required, since its id is read without a null test.
        users.add(GlobalData.getInstance().getMaster().id);

        AppUtils.forEach(SalonUtils.getHostMasters(), (m -> users.add(m.id)));

        // A count above 4 means at least five matching done events.
        int count = new Select().from(Event.class)
                .where(ActiveQuery.builder("MasterId IN (")
                        .append(AppUtils.join(users))
                        .append(")").toString())
                .and("(State = ? )", Event.EventState.done)
                .orderBy("Date ASC")
                .limit(5).count();

        // For example, three local done events give false at once with no server call. Only a
        // count of zero can lead to the remote check.
        if (count > 4) {
            callback.call(true);
        } else if (count == 0) {
            if (!serverChecked) { // the server is asked only once
                serverChecked = true;
                if (activity instanceof OnboardingStageActivity) {
                    // Progress is hidden before the request only when the caller is
                    // OnboardingStageActivity.
                    AppUtils.hideProgress(false);
                }
                final Calendar c = Calendar.getInstance();
                final Calendar d = Calendar.getInstance();
                c.add(Calendar.MONTH, -3);
                d.add(Calendar.MONTH, 1);
                RequestManager.getInstance().getEvents(c.getTime(), d.getTime(), true, new Callback<ArrayList<Event>>() {
                    private boolean isDone(Event event) {
                        return event.state == Event.EventState.done;
                    }

                    @Override
                    public void success(ArrayList<Event> events, Response response) {
                        Action1<Boolean> result = callback;
                        // A null event list is treated as empty, so the callback gets false.
                        ArrayList<Event> filtered =  new ArrayList<Event>(!(events != null) ? 0 : events.size());
                        if (events != null)
                            for (Object item : events)
                                if (isDone((Event) item))
                                    filtered.add((Event) item);
                        result.call(filtered.size()>4);
                    }

                    // On failure the callback is not invoked. serverChecked stays true, so later
                    // checks with no local events answer false.
                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            } else {
                callback.call(false);
            }
        } else {
            callback.call(false);
        }
    }
}
