/*
 * For each employee received, records the host master id, saves the employee, and rebuilds its
 * service links from the services the employee carries. It saves those services and links, then
 * passes the employee list to the wrapped callback. Errors get the inherited handling first and
 * are then forwarded.
 */
package app.api.callbacks;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.storage.SalonUtils;
import app.util.AppUtils;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.ServiceToEmployee;

public class MasterServicesCallback extends RequestManager.SilentCallback<List<Master>> {

    public final Callback callback;
    public final int hostMasterId;

    public MasterServicesCallback(RequestManager owner, int hostMasterId, Callback callback) {
        super(null);
        this.hostMasterId = hostMasterId;
        this.callback = callback;
    }

    @Override
    public void success(List<Master> employees, Response response) {
        AppUtils.hideProgress(false);
        for (Master employe : employees) {
            employe.hostMasterId = hostMasterId;
            employe.save();
            List<ServiceToEmployee> links = new ArrayList<>();
            List<Service> services = new ArrayList<>();
            // Old links for this employee are deleted before the new ones are saved, so links the
            // server no longer lists are removed rather than kept.
            app.db.ActiveQuery.delete(ServiceToEmployee.class).where("MasterId=?", employe.id).execute();
            List<Service> fromEmployer = employe.getServicesFromEmployer();
            for (Service service : fromEmployer) {
                // Repeated services are dropped by equals within one employee, but the links list
                // is not deduplicated, so a service listed twice yields two links.
                if (!services.contains(service)) {
                    services.add(service);
                }
                ServiceToEmployee serviceLink = new ServiceToEmployee(employe.id, service.id);
                links.add(serviceLink);

            }
            SalonUtils.saveAll(services);
            SalonUtils.saveAll(links);
        }
        callback.success(employees, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        callback.failure(retrofitError);
    }
}
