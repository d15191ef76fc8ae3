/*
 * AsyncTask that runs the employee sync work off the main thread. It runs only if a current user
 * is set when the task executes; otherwise the work is skipped without notice.
 */
package app.api.callbacks;

import android.os.AsyncTask;

import ru.dalvetix.model.GlobalData;

public class SlotCheckTask extends AsyncTask<Void, Void, Void> {

    public final Runnable runnable;

    public SlotCheckTask(EmployeeSyncCallback employeeSyncCallback, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public Void doInBackground(Void... unused) {
        if (GlobalData.getInstance().getCurrentUser() != null) {
            runnable.run();
        }
        return null;
    }

}
