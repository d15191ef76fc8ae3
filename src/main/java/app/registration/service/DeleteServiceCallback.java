/*
 * Wraps the callback of a delete request: on success it deletes the given Service locally and then
 * passes the result on, and on failure it only forwards the error.
 */
package app.registration.service;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Service;

public class DeleteServiceCallback implements Callback<Object> {
    public final Callback callback;
    public final Service service;

    public DeleteServiceCallback(ServiceItem flowListener, Service service, Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        callback.failure(retrofitError);
    }

    @Override
    public void success(Object o, Response response) {
        // The local delete runs before the wrapped callback, so anything that callback does
        // already follows the deletion.
        service.delete();
        callback.success(o, response);
    }
}
