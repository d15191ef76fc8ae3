package app.client.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Photo;

/**
 * Retrofit callback for one photo upload: on success the local entry is swapped for the returned
 * photo, on failure it is removed.
 */
public class PhotoUploadCallback implements Callback<Photo> {

    private final SessionEditFragment fragment;
    private final Photo photo;

    public PhotoUploadCallback(final SessionEditFragment fragment, final Photo photo) {
        this.fragment = fragment;
        this.photo = photo;
    }

    @Override
    public void success(final Photo newPhotoOrDeference, final Response response) {
        // No adapter means the photo list is gone, so nothing is updated.
        if (fragment.photoAdapter == null) {
            return;
        }

        if (fragment.photos != null && fragment.getActivity() != null) {
            final int index = fragment.photos.indexOf(photo);
            // The photo may already be gone from the list; the adapter is still told.
            if (index >= 0) {
                fragment.photos.set(index, newPhotoOrDeference);
            }

            fragment.photoAdapter.replacePhoto(photo, newPhotoOrDeference);
        }
    }

    @Override
    public void failure(final RetrofitError retrofitError) {
        if (fragment.photoAdapter == null) {
            return;
        }
        fragment.photos.remove(photo);
        fragment.photoAdapter.removePhoto(photo);
    }
}
