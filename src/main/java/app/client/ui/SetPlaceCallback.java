/*
 * Request callback that, on success, copies the chosen place and address into the profile
 * fragment's master and hides the progress indicator. Failure handling is inherited from
 * ErrorCallback.
 */
package app.client.ui;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.client.Response;

import ru.dalvetix.model.Master;
import ru.dalvetix.model.Place;

/**
 * This callback is triggered when the place is updated.
 */
public class SetPlaceCallback extends RequestManager.ErrorCallback<Object> {
    public final MasterProfileFragment.ProfileViewHolder owner;
    public final Place place;
    public final String address;

    public SetPlaceCallback(MasterProfileFragment.ProfileViewHolder owner, Place place, String address) {
        this.owner = owner;
        this.place = place;
        this.address = address;
    }

    @Override
    public void success(Object o, Response response) {
        Master data = owner.fragment.master;
        // The local master fields change only here, after the request has succeeded.
        data.place = this.place;
        data.address = this.address;
        AppUtils.hideProgress(false);
    }
}
