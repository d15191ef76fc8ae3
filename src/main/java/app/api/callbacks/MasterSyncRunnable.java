/*
 * Reconciles locally stored host masters with a page of employees from the server. Each received
 * employee is saved with its host id, its locally stored work slots and fresh service links. Any
 * stored master not in the page is deleted inside one transaction.
 */
package app.api.callbacks;

import android.database.sqlite.SQLiteConstraintException;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import app.storage.SalonUtils;
import ru.dalvetix.model.EmployeePaginationResult;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.ServiceToEmployee;

public class MasterSyncRunnable implements Runnable {
    public final EmployeePaginationResult result;

    public MasterSyncRunnable(RequestManager.SilentCallback<EmployeePaginationResult> owner, EmployeePaginationResult employeePaginationResult) {
        result = employeePaginationResult;
    }

    @Override
    public void run() {
		List<Master> existing = SalonUtils.getHostMasters();
		for (Master m : result.employees) {
            if (GlobalData.getInstance().getMaster() != null) {
                m.hostMasterId = GlobalData.getInstance().getMaster().id;
            }
            Master existingMaster = Master.findById(existing, m.id);
            if (existingMaster != null) {
                // Work slots are kept from the stored copy rather than taken from the server
                // result.
                m.workSlots = existingMaster.workSlots;
                m.public_work_slots = existingMaster.public_work_slots;
            }
			m.save();
			new Delete().from(ServiceToEmployee.class).where("MasterId=?", m.id).execute();
			for (Service s : m.getServicesFromEmployer()) {
				ServiceToEmployee ste = new ServiceToEmployee(m.id, s.id);
				ste.save();
			}
        }
		// removeAll matches entries with Master.equals; what remains are stored masters absent
		// from this result.
		existing.removeAll(result.employees);
		try {
			ActiveAndroid.beginTransaction();
			for (Master master : existing) {
				master.delete();
			}
			ActiveAndroid.setTransactionSuccessful();
		} catch (SQLiteConstraintException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
}
