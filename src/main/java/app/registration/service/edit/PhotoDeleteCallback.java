/*
 * Callback for a photo delete request: on success it removes the photo with the stored id through
 * SalonUtils.deletePhoto, and on failure nothing happens.
 */
package app.registration.service.edit;

import app.storage.SalonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhotoDeleteCallback implements Callback<Object> {
    public final int photoId;

    public PhotoDeleteCallback(RegServiceEditFragment fragment, int photoId) {
        this.photoId = photoId;
    }

    @Override
    public void success(Object o, Response response) {
        SalonUtils.deletePhoto(photoId);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }
}
