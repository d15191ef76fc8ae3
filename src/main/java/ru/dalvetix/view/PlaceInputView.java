/*
 * TextView that acts as a place field: tapping it opens PlaceChooserActivity, and the chosen place
 * comes back through processActivityResult. Two places are kept, one set by code with setPlace and
 * one picked by the user with setPlaceSelected; the picked one wins for both the shown text and
 * getPlace.
 */
package ru.dalvetix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.connection.ConnectionManager;

import rx.functions.Func1;

import ru.dalvetix.model.Place;
import ru.dalvetix.screens.PlaceChooserActivity;

public class PlaceInputView extends TextView implements View.OnClickListener {

	public interface PlaceSelectedListener {
		void onPlaceSelected(Place place);
	}

	public Place place, presetPlace;
	public Fragment fragment;
	public PlaceSelectedListener selectedListener;
	public boolean showPreset = false;

	public PlaceInputView(Context context) {
		super(context);
		initView();
	}

	public PlaceInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PlaceInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public void initView() {
		setTypeface(FontedTextView.loadTypeface(getContext()));
		setOnClickListener(this);
	}

	public View.OnClickListener clickDelegate;
	public Func1<View, Boolean> clickInterceptor;

	@Override
	public void onClick(View view) {
		// The delegate hears every tap, even ones the interceptor or the offline check then stop.
		if (clickDelegate != null) {
			clickDelegate.onClick(view);
		}
		// An interceptor returning true takes over the tap and no chooser opens.
		if (clickInterceptor != null && clickInterceptor.call(this)) {
			return;
		}
		if (!ConnectionManager.instance.isOnline()) {
			return;
		}
		// The context must be an Activity; the current place and showPreset go to the chooser,
		// which answers under request 1432.
		PlaceChooserActivity.startForResultFromFragment((Activity) getContext(), fragment, getPlace(), showPreset, 1432);
	}

	public Place getPlace() {
		return (presetPlace != null) ? presetPlace : place;
	}

	public void setClickDelegate(View.OnClickListener clickDelegate) {
		this.clickDelegate = clickDelegate;
	}

	public void setClickInterceptor(Func1<View, Boolean> clickInterceptor) {
		this.clickInterceptor = clickInterceptor;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setListener(PlaceSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	public void setPlace(Place place) {
		this.place = place;
		// Once the user has picked a place, a place set by code is stored but neither shown nor
		// returned by getPlace.
		if (presetPlace != null) {
			return;
		}
		setText(place == null ? "" : place.getName());
	}

	public void setPlaceSelected(Place place) {
		presetPlace = place;
		// A null pick clears the text and presetPlace, so a later setPlace is shown again.
		setText(place == null ? "" : place.getName());
		if (selectedListener == null) {
			return;
		}
		selectedListener.onPlaceSelected(place);
	}

	// The chooser started by onClick answers under 1432 with the place under extraPlaceKey.
	public void processActivityResult(int requestCode, int resultCode, Intent data) {
		// The host must forward its activity results here; other request codes and cancelled
		// results are ignored.
		if (requestCode == 1432 && resultCode == Activity.RESULT_OK) {
			setPlaceSelected((Place) data.getParcelableExtra(PlaceChooserActivity.extraPlaceKey));
		}
	}

	public void setShowPreset(boolean showPreset) {
		this.showPreset = showPreset;
	}
}
