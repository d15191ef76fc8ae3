/*
 * Handles the result of uploading one picked photo. Either way it takes the temporary photo out of
 * the fragment's pending list. On success it swaps the placeholder in the portfolio for the
 * server's Photo. On failure it removes the placeholder and redraws the portfolio from the stored
 * photos.
 */
package app.master.registration;

import com.leeloostore.R;

import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Photo;

public class PhotoUploadCallback implements Callback<Photo> {
  public final PhotoUploadTask task;

  @Override
  public void success(Photo photo, Response response) {
    if (task.fragment.photos != null) {
      task.fragment.photos.remove(task.photo);
    }

    if (task.fragment.portfolioView != null) {
      task.fragment.portfolioView.replacePicture(task.photo, photo);
    }
  }

  @Override
  public void failure(RetrofitError error) {
    if (task.fragment.photos != null) {
      task.fragment.photos.remove(task.photo);
    }
    if (task.fragment.portfolioView != null) {
      task.fragment.portfolioView.removePicture(task.photo);
    }
    MasterRegistrationStep6Fragment.reloadPhotos(task.fragment);

    // The alert needs a null error and an attached fragment, so failures that carry a
    // RetrofitError end without an alert.
    if (error == null && task.fragment.getActivity() != null)
      AppUtils.showAlert(task.fragment.getActivity(), task.fragment.getString(R.string.profile_error_loading_photo_title), task.fragment.getString(R.string.profile_error_loading_photo_desc));
  }

  public PhotoUploadCallback(PhotoUploadTask task) {
    this.task = task;
  }
}
