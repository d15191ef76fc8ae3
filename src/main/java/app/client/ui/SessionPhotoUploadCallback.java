/*
 * Settles one photo added in the session editor once its upload ends. On success the server's
 * photo takes the local one's place in addedItems and in itemList; on failure the photo is dropped
 * from both. Nothing is touched once itemList is null.
 */
package app.client.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Photo;

public class SessionPhotoUploadCallback implements Callback<Photo> {

    private final SessionEditFragment fragment;
    private final Photo photo;

    public SessionPhotoUploadCallback(final SessionEditFragment fragment, final Photo photo) {
        this.fragment = fragment;
        this.photo = photo;
    }

    @Override
    public void success(final Photo newPhotoOrDeference, final Response response) {
        // No portfolio view means the photo list is gone, so nothing is updated.
        if (fragment.itemList == null) {
            return;
        }

        if (fragment.addedItems != null && fragment.getActivity() != null) {
            // indexOf goes by the photo's equals; a result of -1 leaves addedItems as it is, while
            // the view is still updated.
            final int index = fragment.addedItems.indexOf(photo);
            if (index >= 0) {
                fragment.addedItems.set(index, newPhotoOrDeference);
            }

            fragment.itemList.replacePicture(photo, newPhotoOrDeference);
        }
    }

    @Override
    public void failure(final RetrofitError retrofitError) {
        if (fragment.itemList == null) {
            return;
        }
        fragment.addedItems.remove(photo);
        fragment.itemList.removePicture(photo);
    }
}
