/*
 * Retrofit callback for posting a new Service: on success it hands the created service to the form
 * fragment's listener, and on failure it does nothing.
 */
package app.master.registration;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Service;

public class CreateServiceCallback implements Callback<Service> {

    public final CreateServiceFragment fragment;

    public CreateServiceCallback(CreateServiceFragment createServiceFragment) {
        super();
        fragment = createServiceFragment;
    }

    @Override
    public void success(Service service, Response response) {
        fragment.listener.onServicePicked(service);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }

}
