/*
 * Screen for completing an event: it collects the received money, comment and photos, and on the
 * do button or save menu item sends changes and then the DO action. onCreate reads the event from
 * local storage by the "event_id" argument and requests it from the server through
 * EventDetailsLoadCallback. New photos are cropped, shown at once with a temporary id and
 * uploaded, and EventPhotoUploadCallback later swaps or removes them in photos and portfolio.
 */
package app.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ListIterator;

import app.api.callbacks.RequestManager;
import app.api.callbacks.ImagePicker;
import app.util.AppUtils;
import app.input.filter.DecimalFilter;
import app.storage.SalonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.Photo;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.view.PortfolioView;

public class EventDetailsFragment extends BaseFragment implements View.OnClickListener,
 PortfolioView.OnAddPictureListener, PortfolioView.OnPictureRemovedListener {
	public EditText moneyInput;
	public EditText commentInput;
	public Button doButton;
	public Event event;
    /**
     * Photos added in this session; a non-empty list alone marks the session dirty in saveSession.
     */
    public ArrayList<Photo> photos = new ArrayList<Photo>();
	public PortfolioView portfolio;
	public SessionActivity sessionActivity;

	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data) {
		// A cancelled result of any request returns before ImagePicker.handleResult sees it.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		ImagePicker.handleResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request code 5 is the image pick started by onAddClicked; a missing Uri shows an
			// error toast only while the fragment is still added.
			case 5: 
				Uri intentData = (data == null ? null : data.getData());
				if (intentData == null) {
					if(!isAdded()){
						return;
					}
					Toast.makeText(getActivity(), R.string.choose_image_error, Toast.LENGTH_LONG).show();
					return;
				}
				ImagePicker.startCrop(this, intentData);
				ImagePicker.callback = image -> {
					Photo photo = new Photo  ();
					photo.event_id = event.id;
					photo.setPhoto(image.toString());
					// TEMPORARY_ID marks a photo not yet uploaded. saveSession leaves such ids out
					// of event.images, and EventPhotoUploadCallback swaps in the server's photo.
					photo.id = Photo.TEMPORARY_ID;
					portfolio.addPicture(photo, -1);
					photos.add(photo);
					RequestManager.getInstance().postImage(photo, new EventPhotoUploadCallback(EventDetailsFragment.this,photo));
				};
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			int eventId = args.getInt("event_id");
			// AppUtils.showProgress is called only when no event is held yet; the local copy is
			// then read, and the server request for the same id follows.
			if(event == null)
				AppUtils.showProgress(false);
			event = SalonUtils.getEventById(eventId);
			RequestManager.getInstance().getEvent(eventId, new EventDetailsLoadCallback(this));
		}
	}

	@Override
	public void onRemoved(int offset, int id, String photo) {
		// Only ids of zero or below are looked up here, and the first entry in photos with an
		// equal photo string is removed.
		if(id <= 0){
			for(int i = 0; i < photos.size(); ++i){
				if(photos.get(i).photo.equals(photo)){
					photos.remove(i);
					return;
				}
			}
		}
	}

	@Override
	public void onAddClicked() {
		AppUtils.pickImage(this, 5);
	}

	@Override
	public String getScreenName() {
		return "SessionDoFragment";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.do_session_do:
				saveSession();
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.do_session, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_do_session, container, false);
		commentInput = (EditText) view.findViewById(R.id.do_session_comment);
		moneyInput = (EditText) view.findViewById(R.id.do_session_money);
		moneyInput.setFilters(new InputFilter[] {new DecimalFilter()});
		doButton = (Button) view.findViewById(R.id.do_session_do);
		doButton.setOnClickListener(this);
		portfolio = (PortfolioView)view.findViewById(R.id.session_portfolio);
		portfolio.setOnAddPortfolioListener(this);
		portfolio.setOnRemoveFromPortfolioListener(this);
		portfolio.setType(2);
		portfolio.emptyView.setText(R.string.portfolio_empty);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// View references are dropped with the views; EventPhotoUploadCallback checks portfolio
		// for null so a late upload reply does not touch a destroyed view.
		commentInput = null;
		moneyInput = null;
		doButton = null;
        portfolio = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				saveSession();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onResume() {
        super.onResume();
		
    }

    public final void saveSession(){
		// The amount falls back to BigDecimal.ZERO, and compareTo treats 10 and 10.00 as equal, so
		// re-entering the same amount is no change. Any change in amount, comment, new photos or
		// deleted ids sends putEvent before the DO action.
		BigDecimal defaultSum = AppUtils.parseAmount(moneyInput.getText().toString(), BigDecimal.ZERO);
		BigDecimal eventSum = event.getReceivedMoney();
		boolean isDirty = defaultSum.compareTo(eventSum) != 0
				|| !commentInput.getText().toString().equals(event.getTrimmedComment()) || !photos.isEmpty() || !portfolio.getDeletedIds().isEmpty();
		if (isDirty) {
			String moneyStr = moneyInput.getText().toString();
			event.received_money = AppUtils.parseAmount(moneyStr, BigDecimal.ZERO);
			event.comment = commentInput.getText().toString();
			ArrayList<Integer> ids = portfolio.getIds();
			// Example: portfolio ids [12, TEMPORARY_ID, 15] become [12, 15]; the == check unboxes
			// each Integer, so it compares by value.
			ListIterator<Integer> iterator = ids.listIterator();
			while(iterator.hasNext()){
				if(iterator.next() == Photo.TEMPORARY_ID){
					iterator.remove();
				}
			}
			event.images = ids;
			AppUtils.showProgress(false);
			// submitEvent runs only after the server accepts the update, with the returned event
			// replacing the local one; on failure nothing follows and no DO action is sent.
			RequestManager.getInstance().putEvent(event, true, true, null, null , new Callback() {

				@Override
				public void success(Object result, Response response) {
					event = ((Event) result);
					submitEvent();
				}

				@Override
				public void failure(RetrofitError error) {
				}

			});
		}else{
			submitEvent();
		}
    }
    
    public final void submitEvent(){
		// Posts the DO action for the current event; EventLoadCallback handles the reply.
		RequestManager.getInstance().postEventAction(event, new EventLoadCallback(this),
				RequestManager.EventAction.DO);
    }
}
