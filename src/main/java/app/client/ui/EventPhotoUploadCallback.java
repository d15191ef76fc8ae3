/*
 * Upload result for one temporary photo: on success the server's photo replaces it in the
 * fragment's photos list and portfolio; on failure it is removed from both.
 */
package app.client.ui;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Photo;
import ru.dalvetix.view.PortfolioView;

public class EventPhotoUploadCallback implements Callback {

	public final EventDetailsFragment owner;
	public final Photo photo;
	public EventPhotoUploadCallback(EventDetailsFragment fragment, Photo photo) {
		this.owner = fragment;
		this.photo = photo;
	}

	@Override
	public void success(Object result, Response response) {
		Photo photo = (Photo) result;
		if (photo != null) {
			int index = owner.photos.indexOf(this.photo);
			// indexOf uses equals, so a photo already removed from the list is not put back; the
			// portfolio replacement still runs.
			if(index >= 0)
				owner.photos.set(index, photo);
			PortfolioView portfolio = owner.portfolio;
			if(portfolio != null) {
				portfolio.replacePicture(this.photo, photo);
	        }
		}
	}

	@Override
	public void failure(RetrofitError error) {
		if(owner.portfolio != null && photo != null) {
			owner.photos.remove(this.photo);
			owner.portfolio.removePicture(this.photo);
	    }
	}
}
