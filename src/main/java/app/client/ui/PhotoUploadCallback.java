/*
 * Handles the result of one photo upload in a batch run by PhotoUploadTask. On success or failure
 * it drops the local photo from the owner's list, updates the portfolio view and counts down the
 * task's latch. At zero the progress dialog is dismissed. Otherwise the dialog shows how many
 * remain and owner.uploadNextRunnable is posted, so uploads run one after another.
 */
package app.client.ui;

import com.leeloostore.R;

import app.analytics.Analytics;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Photo;

public class PhotoUploadCallback implements Callback {

    /**
     * The local photo for this upload; it is removed from the view on failure and replaced by the
     * server's copy on success.
     */
    public final Photo photo;
    public final PhotoUploadTask task;

    public PhotoUploadCallback(PhotoUploadTask task, Photo photo) {
        this.task = task;
        this.photo = photo;
    }

    @Override
    public void failure(RetrofitError error) {
        if (task.owner.photos != null) {
            task.owner.photos.remove(photo);
        }

        if (((MasterProfileFragment.ProfileViewHolder) task.owner.holder).portfolioView != null) {
            ((MasterProfileFragment.ProfileViewHolder) task.owner.holder).portfolioView.removePicture(photo);
        }

        if(error == null) {
            // getActivity is checked because the owner may already be detached when the request
            // ends.
            if (task.owner.getActivity() != null) {
                AppUtils.showAlert(task.owner.getActivity(), task.owner.getString(R.string.profile_error_loading_photo_title),
                        task.owner.getString(R.string.profile_error_loading_photo_desc));
            }
        }

        task.latch.countDown();

        if(task.latch.getCount() == 0) {
            task.dialog.dismiss();
        } else {
            task.dialog.setMessage(task.owner.getString(R.string.profile_photos_loading_remains, task.latch.getCount()));
            task.handler.post(task.owner.uploadNextRunnable);
        }

    }

    @Override
    public void success(Object o, Response response) {
        // The response body is cast to Photo and replaces the local photo in the portfolio view.
        Photo newPhoto = (Photo) o;

        if ((task.owner.photos != null) && !task.owner.photos.isEmpty()) {
            task.owner.photos.remove(photo);
        }

        if (((MasterProfileFragment.ProfileViewHolder) task.owner.holder).portfolioView != null) {
            ((MasterProfileFragment.ProfileViewHolder) task.owner.holder).portfolioView.replacePicture(photo, newPhoto);
        }

        task.latch.countDown();

        if(task.latch.getCount() == 0) {
            task.dialog.dismiss();
            // Sent only when the last upload of the batch ends in success.
            Analytics.AnalyticsEvent.BrowseAddPortfolio.sendEvent();
        } else {
            task.dialog.setMessage(task.owner.getString(R.string.profile_photos_loading_remains, task.latch.getCount()));
            task.handler.post(task.owner.uploadNextRunnable);
        }
    }
}
