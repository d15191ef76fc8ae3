/*
 * Copies an event fetched from the server into EventDetailsFragment: the event itself, its
 * comment, its received money and its images as portfolio pictures. A failed request only hides
 * the progress indicator.
 */
package app.client.ui;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.api.ApiProvider;
import app.api.callbacks.RequestManager;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.Photo;
import ru.dalvetix.screens.SessionActivity;

/**
 * Retrofit callback that fills EventDetailsFragment with a loaded event. It does nothing once the
 * fragment is detached.
 */
public class EventDetailsLoadCallback implements Callback {
	public final EventDetailsFragment owner;

	public EventDetailsLoadCallback(EventDetailsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void failure(RetrofitError e) {
		AppUtils.hideProgress(true);
	}

	@Override
	public void success(Object o, Response response) {
		Event e = (Event) o;
		if(owner.getActivity() != null) {
			// The event is replaced only when none was held or the new one is not equal. The
			// options menu is then rebuilt and SessionActivity's copy kept in step; an equal event
			// skips both.
			if (owner.event == null || !owner.event.equals(e)) {
				owner.event = e;
				owner.getActivity().invalidateOptionsMenu();
				((SessionActivity) owner.getActivity()).event = owner.event;
			}
			if (owner.event != null) {
				owner.commentInput.setText(owner.event.getTrimmedComment());
				// Money is shown only when above zero: 150.00 shows "150.00", while 0 leaves the
				// field empty.
				owner.moneyInput.setText(owner.event.getReceivedMoney().compareTo(BigDecimal.ZERO) > 0 ? String.valueOf(owner.event.getReceivedMoney()) : "");
				if (owner.event != null && owner.event.images != null && !owner.event.images.isEmpty()) {
					ArrayList<Photo> load = new ArrayList<>();
					// Each image id becomes a Photo whose url is the API base, "/images/", the id
					// and the current session key as a query parameter; id 7 gives
					// ".../images/7?session_key=...".
					for (Integer i : owner.event.images) {
						Photo p = new Photo();
						p.id = i;
						p.setPhoto(ApiProvider.getBaseUrl() + "/images/" + i + "?session_key=" + RequestManager.getInstance().getSessionKey());
						load.add(p);
					}
					owner.portfolio.setPicturesList(load);
					// The server images replace the portfolio list first, then the fragment's own
					// photos are appended at position -1. Both steps run only when the event has
					// images.
					for (Photo p : owner.photos) {
						owner.portfolio.addPicture(p, -1);
					}
				}
			}
		}
	}
}
