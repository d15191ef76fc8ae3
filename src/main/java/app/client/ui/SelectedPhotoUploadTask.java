/*
 * Uploads one photo the master picked to the gallery, then settles its placeholder in the profile.
 * run sends photo.photo as a uri. A reply swaps the local picture for the server's photo, and a
 * failure removes the picture. Either way, the picked photo is taken out of owner.photos.
 */
package app.client.ui;

import android.net.Uri;

import com.leeloostore.R;

import app.analytics.Analytics;
import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Photo;

public class SelectedPhotoUploadTask implements Runnable {
    public final MasterProfileFragment owner;
    public final Photo photo;

    public SelectedPhotoUploadTask(MasterProfileFragment masterProfileFragment, Photo photo) {
        owner = masterProfileFragment;
        this.photo = photo;
    }

    @Override
    public void run() {
        RequestManager.getInstance().postMasterGallery(Uri.parse(photo.photo), new Callback() {
            @Override
            public void success(Object o, Response response) {
                // The raw Callback delivers an Object, so the reply is cast to Photo here.
                Photo result = (Photo) o;
                Analytics.AnalyticsEvent.BrowseAddPortfolio.sendEvent();
                if (owner.photos != null) {
                    owner.photos.remove(photo);
                }
                // The local picture is swapped for the returned photo only while the portfolio
                // view exists; otherwise only the list is updated.
                if (((MasterProfileFragment.ProfileViewHolder) owner.holder).portfolioView != null) {
                    ((MasterProfileFragment.ProfileViewHolder) owner.holder).portfolioView.replacePicture(photo, result);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed upload drops the picture from both the pending list and the portfolio
                // view, so it does not stay shown as if it had been uploaded.
                if (owner.photos != null) {
                    owner.photos.remove(photo);
                }
                if (((MasterProfileFragment.ProfileViewHolder) owner.holder).portfolioView != null) {
                    ((MasterProfileFragment.ProfileViewHolder) owner.holder).portfolioView.removePicture(photo);
                }
                if (error == null && owner.getActivity() != null) {
                    AppUtils.showAlert(owner.getActivity(),
                            owner.getString(R.string.profile_error_loading_photo_title),
                            owner.getString(R.string.profile_error_loading_photo_desc));
                }
            }
        });
    }
}
