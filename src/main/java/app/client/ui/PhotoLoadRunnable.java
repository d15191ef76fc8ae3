/*
 * Uploads one photo to the master gallery from its local uri and updates MasterProfileFragment
 * with the outcome. Either way the photo is taken out of fragment.photos. On success its portfolio
 * picture is replaced by the Photo the server returns; on failure it is removed from the
 * portfolio. fragment.holder must be a MasterProfileFragment.ProfileViewHolder, or the casts in
 * both callbacks throw ClassCastException.
 */
package app.client.ui;

import android.content.Context;
import android.net.Uri;

import com.leeloostore.R;

import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Photo;
import ru.dalvetix.view.PortfolioView;

public class PhotoLoadRunnable implements Runnable {
	public final MasterProfileFragment fragment;
	public final Photo photo;

	public PhotoLoadRunnable(MasterProfileFragment fragment, Photo photo) {
		this.fragment = fragment;
		this.photo = photo;
	}

	@Override
	public void run() {
		// photo.photo holds a uri string that is parsed here for the upload.
		RequestManager.getInstance().postMasterGallery(Uri.parse(photo.photo), new Callback() {
			@Override
			public void failure(RetrofitError error) {
				// photos may be null, so removal is skipped then; otherwise the photo no longer
				// counts among the fragment's photos.
				if (PhotoLoadRunnable.this.fragment.photos != null) {
					PhotoLoadRunnable.this.fragment.photos.remove(PhotoLoadRunnable.this.photo);
				}
				// holder must be a ProfileViewHolder. Its view may be null after the view is
				// destroyed.
				if (((MasterProfileFragment.ProfileViewHolder) PhotoLoadRunnable.this.fragment.holder).portfolioView != null) {
					((MasterProfileFragment.ProfileViewHolder) PhotoLoadRunnable.this.fragment.holder).portfolioView.removePicture(PhotoLoadRunnable.this.photo);
				}
				// No alert is shown once the fragment is detached, since getString and the dialog
				// both need an activity.
				if (error != null || PhotoLoadRunnable.this.fragment.getActivity() == null) {
					return;
				}
				AppUtils.showAlert((Context) PhotoLoadRunnable.this.fragment.getActivity(), (CharSequence) PhotoLoadRunnable.this.fragment.getString(R.string.profile_error_loading_photo_title), (CharSequence) PhotoLoadRunnable.this.fragment.getString(R.string.profile_error_loading_photo_desc));
			}

			@Override
			public void success(Object rresult, Response response) {
				Photo result = (Photo) rresult;
				if (PhotoLoadRunnable.this.fragment.photos != null) {
					PhotoLoadRunnable.this.fragment.photos.remove(PhotoLoadRunnable.this.photo);
				}
				// portfolioView is null once the view is gone, and then the swap is skipped.
				PortfolioView portfolioView = ((MasterProfileFragment.ProfileViewHolder) PhotoLoadRunnable.this.fragment.holder).portfolioView;
				if(portfolioView != null) {
					// Swaps the local photo shown in the portfolio for the Photo the server
					// returned.
					portfolioView.replacePicture(PhotoLoadRunnable.this.photo, result);
				}
			}
		});
	}
}
