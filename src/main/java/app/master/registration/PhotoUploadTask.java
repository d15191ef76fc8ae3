/*
 * Runnable that holds a fragment and its temporary photo. When run, it uploads the photo's local
 * URI to the master gallery, and PhotoUploadCallback reads both fields back to update the
 * fragment.
 */
package app.master.registration;

import android.net.Uri;

import app.api.callbacks.RequestManager;

import ru.dalvetix.model.Photo;

public class PhotoUploadTask implements Runnable {
  public final MasterRegistrationStep6Fragment fragment;
  public final Photo photo;

  @Override
  public void run() {
    RequestManager.getInstance().postMasterGallery(Uri.parse(photo.photo), new PhotoUploadCallback(this));
  }

  public PhotoUploadTask(MasterRegistrationStep6Fragment fragment, Photo photo) {
    this.fragment = fragment;
    this.photo = photo;
  }
}
