/*
 * Defines one onboarding step. Each subclass supplies a numeric id, a way to open the screen where
 * the step is done, and a check that reports completion through a callback. Completion can also be
 * recorded as a JSON list of task ids in the "salon_preferences" shared preferences, under a key
 * tied to the current master. isCompleted reads that list.
 */
package app.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.db.ActiveQuery;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.net.convert.GsonFactory;

import rx.functions.Action1;

import ru.dalvetix.model.GlobalData;

public abstract class SetupTask {

    public abstract int getTaskId();

    public abstract void launch(Activity activity);
    public abstract void check(Activity activity, Action1<Boolean> callback);

    public boolean shouldSkip() {
        return false;
    }

    /**
     * The stored value is parsed as a list of task ids. If parsing gives null, as it can for the
     * empty default, the task counts as not completed.
     */
    public boolean isCompleted(Context context) {
        SharedPreferences sp = context.getSharedPreferences("salon_preferences", Context.MODE_PRIVATE);
        ArrayList<Integer> arr = GsonFactory.getGson().fromJson(sp.getString(buildKey(), ""),
                new TypeToken<ArrayList<Integer>>() {}.getType());
        return arr != null ? arr.contains(getTaskId()) : false;

    }

    /**
     * When a master is set, the master's id is appended to the base key, so each master keeps a
     * separate list. With no master, the bare base key is used.
     */
    public final String buildKey() {
        if (GlobalData.getInstance().getMaster() != null)
            return ActiveQuery.builder("TaskExecution.KEY_TASK_COMPLETENCE")
                    .append(GlobalData.getInstance().getMaster().id).toString();
        else return "TaskExecution.KEY_TASK_COMPLETENCE";
    }
}
