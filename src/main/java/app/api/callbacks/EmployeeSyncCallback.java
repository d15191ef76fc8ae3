/*
 * Takes a page of employees, hands the caller a copy of the list at once, then mirrors the page
 * into the local database. Each returned master keeps its locally stored slot data, has its
 * service links rebuilt and gets fresh slot requests. Local host masters missing from the page are
 * deleted in one transaction. The mirroring runs on a thread-pool AsyncTask when background is
 * true, otherwise on the calling thread.
 */
package app.api.callbacks;

import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.util.AppUtils;

import ru.dalvetix.model.EmployeePaginationResult;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.ServiceToEmployee;

import app.storage.SalonUtils;

public class EmployeeSyncCallback extends RequestManager.SilentCallback<EmployeePaginationResult> {

    public final Callback<ArrayList<Master>> callback;
    /**
     * When true, the sync goes through SlotCheckTask, which skips it entirely if no user is logged
     * in.
     */
    public final boolean background;

    public EmployeeSyncCallback(RequestManager requestManager, Callback<ArrayList<Master>> callback, boolean background) {
        super(null);
        this.callback = callback;
        this.background = background;
    }

    @Override
    public void success(EmployeePaginationResult employees, Response response) {
        AppUtils.hideProgress(false);
        // The caller is told before any database work starts, so it cannot rely on the local
        // tables being updated yet.
        ArrayList<Master> list = new ArrayList<>(employees.employees);
        callback.success(list, response);

        Runnable runnable =  () -> {
            // Snapshot of the locally stored masters taken before the sync; after the loop it
            // becomes the deletion list.
            List<Master> currentHostMasters = SalonUtils.getHostMasters();
            for (Master master : employees.employees) {
                if (GlobalData.getInstance().getMaster() != null) {
                    master.hostMasterId = GlobalData.getInstance().getMaster().id;
                }

                // Keeps the locally held workSlots and public_work_slots instead of whatever the
                // response carried for them.
                Master local = Master.findById(currentHostMasters, master.id);
                if (local != null) {
                    master.workSlots = local.workSlots;
                    master.public_work_slots = local.public_work_slots;
                }

                master.save();

                // Deleting every link first and then re-inserting from the response replaces the
                // master's service set, so services dropped on the server vanish locally.
                new Delete().from(ServiceToEmployee.class).where("MasterId=?", master.id).execute();

                for (Service service : master.getServicesFromEmployer()) {
                    new ServiceToEmployee(master.id, service.id).save();
                }

                RequestManager.getInstance().getWorkSlots(master, new EmptyWorkSlotsCallback(this));
                RequestManager.getInstance().getFixedSlots(master, new FixedSlotsCallback(this));
            }

            // Masters that the server no longer returns are removed locally
            currentHostMasters.removeAll(employees.employees);

            try {
                ActiveAndroid.beginTransaction();
                for (Master m : currentHostMasters) {
                    m.delete();
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (SQLiteConstraintException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                ActiveAndroid.endTransaction();
            }
        };

        if(background){
            new SlotCheckTask(this, runnable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            runnable.run();
        }

    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        callback.failure(error);
    }
}
