/*
 * Puts a newly received photo at the front of the master's galleries, then redraws the photo
 * screen if it is still open.
 */
package app.salon.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.Photo;
import ru.dalvetix.screens.ServicePhotosActivity;

/**
 * Adds the received photo to the master's galleries
 */
public class ServicePhotoCallback implements Callback<Photo> {

    public final ServicePhotosActivity activity;

    public ServicePhotoCallback(ServicePhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Photo photo, Response response) {
        // The gallery in GlobalData is updated even while the screen is closing. Only the redraw
        // is skipped in that case.
        GlobalData.getInstance().getMaster().getGalleries().add(0, photo);
        if (!activity.isFinishing()) {
            ServicePhotosActivity.refreshPhotos(activity);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }
}
