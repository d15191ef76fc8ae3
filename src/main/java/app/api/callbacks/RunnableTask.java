/*
 * Runs a given Runnable on an AsyncTask background thread, but only while GlobalData has a current
 * user; otherwise the task does nothing.
 */
package app.api.callbacks;

import android.os.AsyncTask;

import ru.dalvetix.model.EmployeePaginationResult;
import ru.dalvetix.model.GlobalData;

public class RunnableTask extends AsyncTask<Void, Void, Void> {
    public final Runnable runnable;

    public RunnableTask(RequestManager.SilentCallback<EmployeePaginationResult> owner, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public Void doInBackground(Void... params) {
        if (GlobalData.getInstance().getCurrentUser() != null) {
            runnable.run();
        }
        return null;
    }
}
