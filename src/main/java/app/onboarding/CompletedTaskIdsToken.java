package app.onboarding;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing keeps the full ArrayList<Integer> type of a task's stored done ids available to Gson
 * at runtime.
 */
public class CompletedTaskIdsToken extends TypeToken<ArrayList<Integer>> {
    public CompletedTaskIdsToken(SetupTask task) {
        super();
    }
}
