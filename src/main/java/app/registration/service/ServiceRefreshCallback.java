/*
 * Request callback that reloads the owning page's service list after a successful save, but only
 * while the page's fragment is still attached to an activity; a failure changes nothing.
 */
package app.registration.service;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Service;

public class ServiceRefreshCallback implements Callback {
    public final RegistrationServicesPage owner;

    public ServiceRefreshCallback(RegistrationServicesPage owner) {
        this.owner = owner;
    }

    @Override
    public void success(Object o, Response response) {
        Service service = (Service) o;
        if (owner.fragment.getActivity() != null) {
            owner.refreshServices();
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }
}
