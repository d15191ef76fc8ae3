/*
 * Handles the confirm button of a delete dialog for one service row. It closes the dialog, takes
 * the Service from the row tag of the clicked view and, for a service that has a server id, sends
 * a delete request carrying the session key. The response passes through ObjectRelayTwoCallback
 * and then DeleteServiceCallback, which removes the local record before the inner callback reloads
 * the page's list.
 */
package app.registration.service;

import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;

import app.api.ApiProvider;
import app.api.callbacks.ObjectRelayTwoCallback;
import app.api.callbacks.RequestManager;
import app.db.ActiveQuery;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Service;

public class DeleteServiceListener implements DialogInterface.OnClickListener {
    public final RegistrationServicesPage.ServicesAdapter holder;
    public final View view;

    public DeleteServiceListener(RegistrationServicesPage.ServicesAdapter holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Service service = ((RegistrationServicesPage.ServicesAdapter.ServiceRow) view.getTag()).service;
        // A service with an id of 0 or less has no server record, so nothing is sent and only the
        // dialog closes.
        if (service != null && service.id > 0) {
            ServiceItem flowListener = holder.page.flowListener;
            Callback callback = new Callback<Object>() {
                @Override
                public void success(Object ok, Response response) {
                    // The response can arrive after the fragment has left its activity, and in
                    // that case no refresh happens.
                    if (holder.page.fragment.getActivity() != null) {
                        holder.page.refreshServices();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            };
            RequestManager requestManager = RequestManager.getInstance();
            DeleteServiceCallback deleteCallback = new DeleteServiceCallback(flowListener, service, callback);
            HashMap map = ActiveQuery.newMap(false);
            map.put("session_key", requestManager.getSessionKey());
            ApiProvider.getApi().deleteServices(service.id, map, new ObjectRelayTwoCallback(requestManager, deleteCallback));
        }
    }
}
