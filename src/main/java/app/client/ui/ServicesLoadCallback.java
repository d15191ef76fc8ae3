/*
 * Passes the locally stored master photos and the list a server call returns to
 * SalonUtils.deleteMissing, then has MasterProfileFragment redisplay its photos; a failed call
 * does neither.
 */
package app.client.ui;

import java.util.ArrayList;

import app.storage.SalonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;

public class ServicesLoadCallback implements Callback{
    public final MasterProfileFragment owner;

    public ServicesLoadCallback(MasterProfileFragment profileFragment) {
        owner = profileFragment;
    }

    @Override
    public void success(Object o, Response response) {
        SalonUtils.deleteMissing(SalonUtils.getMasterPhotos(GlobalData.getInstance().getMaster()), (ArrayList) o);
        owner.refreshPhotos();
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
